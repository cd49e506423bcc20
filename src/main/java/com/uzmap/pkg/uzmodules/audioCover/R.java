package com.uzmap.pkg.uzmodules.audioCover;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int mo_audiocover_next = 2131232640;
        public static final int mo_audiocover_pause = 2131232641;
        public static final int mo_audiocover_play = 2131232642;
        public static final int mo_audiocover_previous = 2131232643;
    }

    public static final class id {

        public static final int audio_progress_layout = 2131296406;
        public static final int author_album_tv = 2131296408;
        public static final int author_name_tv = 2131296409;
        public static final int coverImage = 2131296523;
        public static final int cover_bg_layout = 2131296524;
        public static final int cover_layout = 2131296525;
        public static final int lrc_show_text = 2131296687;
        public static final int next_btn = 2131296963;
        public static final int pause_btn = 2131296976;
        public static final int previous_btn = 2131296984;
        public static final int progress_seekbar = 2131296989;
        public static final int progress_show_tv = 2131296990;
        public static final int total_progress_show_tv = 2131297207;

        private id() {}
    }

    public static final class layout {
        public static final int mo_audiocover_activity_layout=2131427474;

        private layout() {}
    }
}
