/*
 * Stand-in for the danmaku library's view interface (DanmakuFlameMaster, not served on Maven
 * Central): only what the live room's danmaku manager and module call. ui.widget.DanmakuView is
 * the plain renderer that implements it.
 */
package master.flame.danmaku.controller;

public interface IDanmakuView {

    /** Sends one item across the view, right to left. */
    void addDanmaku(CharSequence text);

    /** Makes the view visible and lets its items move on. */
    void show();

    /** Hides the view; its items wait where they are. */
    void hide();

    /** Drops every item and stops drawing. */
    void release();

    void setVisibility(int visibility);
}
