package com.dorrobex.audio.zhaofei;

public final class R {
    private R() {}

    public static final class attr {
        public static final int fineness = 2130968773;
        public static final int lineSpeed = 2130968862;
        public static final int maxVolume = 2130968880;
        public static final int middleLine = 2130968882;
        public static final int middleLineHeight = 2130968883;
        public static final int rectInitHeight = 2130969010;
        public static final int rectSpace = 2130969011;
        public static final int rectWidth = 2130969012;
        public static final int sensibility = 2130969025;
        public static final int viewMode = 2130969109;
        public static final int voiceLine = 2130969111;

        private attr() {}
    }

    public static final class id {
        public static final int five = 2131296579;
        public static final int four = 2131296590;
        public static final int line = 2131296667;
        public static final int one = 2131296971;
        public static final int rect = 2131297054;
        public static final int three = 2131297185;
        public static final int two = 2131297235;
        public static final int voiceLineactivity = 2131297269;

        private id() {}
    }

    public static final class layout {
        public static final int mo_voiceline_view = 2131427486;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131558621;

        private string() {}
    }

    public static final class styleable {
        public static final int voiceView_fineness = 0;
        public static final int voiceView_lineSpeed = 1;
        public static final int voiceView_maxVolume = 2;
        public static final int voiceView_middleLine = 3;
        public static final int voiceView_middleLineHeight = 4;
        public static final int voiceView_rectInitHeight = 5;
        public static final int voiceView_rectSpace = 6;
        public static final int voiceView_rectWidth = 7;
        public static final int voiceView_sensibility = 8;
        public static final int voiceView_viewMode = 9;
        public static final int voiceView_voiceLine = 10;
        public static final int[] voiceView = new int[]{
            R.attr.fineness, R.attr.lineSpeed, R.attr.maxVolume, R.attr.middleLine,
            R.attr.middleLineHeight, R.attr.rectInitHeight, R.attr.rectSpace, R.attr.rectWidth,
            R.attr.sensibility, R.attr.viewMode, R.attr.voiceLine
        };

        private styleable() {}
    }
}
