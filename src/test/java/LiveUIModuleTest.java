/*
 * Drives the live overlay module through a test host that records each answer as a line of the
 * form "LiveUIModule.method status json". Each test checks that recorded line and the overlay's
 * views, which it finds on the host activity. setUp starts a fresh host and tearDown cleans it.
 * Most tests call open first, because every other method answers an error until the overlay is
 * open. Timed effects such as the join banner, the system message and image downloads are advanced
 * by idling Robolectric's main looper. The last two tests use the chat and avatar adapters
 * directly, without the module.
 */
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.live.heardermessage.LiveUIModule;
import com.tencent.live.heardermessage.R;
import com.tencent.qcloud.xiaozhibo.logic.TCChatEntity;
import com.tencent.qcloud.xiaozhibo.logic.TCChatMessageListAdapter;
import com.tencent.qcloud.xiaozhibo.logic.TCSimpleUserInfo;
import com.tencent.qcloud.xiaozhibo.logic.TCUserAvatarListAdapter;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUIModuleTest {
    /**
     * Used both to route calls and as the prefix of every expected line, so a rename here changes
     * every assertion.
     */
    private static final String M = "LiveUIModule";
    private ModuleHost host;

    @Before public void setUp() throws Exception { host = new ModuleHost().start(); }

    @After public void tearDown() throws Exception { host.clean(); }

    /**
     * Throws IndexOutOfBoundsException when nothing has been recorded yet, because size() - 1 is
     * then -1.
     */
    private String last() { return host.lines.get(host.lines.size() - 1); }

    /**
     * Returns the newest recorded line, so assertions compare the method name and the success or
     * error word as well as the JSON.
     */
    private String call(String method, String json) throws Exception {
        host.call(M, method, json);
        return last();
    }

    /**
     * Always opens as anchor uid "host" with 5 members, and `more` is spliced before the closing
     * brace, so it must start with a comma: open(",\"isDanmu\":false") sends
     * {"uid":"host","memberCounts":5,"isDanmu":false}.
     */
    private void open(String more) throws Exception {
        call("openLiveUI", "{\"uid\":\"host\",\"memberCounts\":5" + more + "}");
    }

    /**
     * Returns null once the overlay's views are gone, which the close test relies on.
     */
    private <T extends View> T view(int id) { return host.activity.findViewById(id); }

    /**
     * Reads the adapter's item count rather than the child views, so it reflects the data even
     * before the list is laid out.
     */
    private int count(int listId) { return ((RecyclerView) view(listId)).getAdapter().getItemCount(); }

    private String members() { return ((TextView) view(R.id.tv_member_counts)).getText().toString(); }

    @Test public void everyCallNeedsAnOpenOverlay() throws Exception {
        String none = "error {\"msg\":\"请先调用openLiveUI接口\"}";
        // All 13 methods get the same payload, and each must answer the same not-open error before
        // openLiveUI has run.
        for (String m : Arrays.asList("addUserInfo", "addUserInfoList", "delUserInfo", "setMemberCounts", "showMessage",
                "showMessageList", "clearMessage", "showSystemMessage", "showDanmu", "hiddenLiveUI", "showLiveUI",
                "closeLiveUI", "isShowGuanZhuBtn")) {
            assertEquals(M + "." + m + " " + none, call(m, "{\"uid\":\"u1\",\"nickname\":\"Ann\",\"message\":\"hi\"}"));
        }
        // After closeLiveUI the module counts as not open again, and its views are no longer found
        // on the activity.
        open("");
        assertEquals(M + ".closeLiveUI success {\"status\":true}", call("closeLiveUI", "{}"));
        assertEquals(M + ".showMessage " + none, call("showMessage", "{\"uid\":\"u1\",\"nickname\":\"Ann\",\"message\":\"hi\"}"));
        assertEquals(null, view(R.id.tv_member_counts));
    }

    @Test public void openNeedsUidAndFillsListsFromValidEntries() throws Exception {
        assertEquals(M + ".openLiveUI error {\"msg\":\"主播用户id不能为空\"}", call("openLiveUI", "{\"name\":\"x\"}"));
        // Only one user entry has both uid and nickname, so one avatar results. Of the four
        // messages, the second lacks a message and the third lacks a uid, leaving two.
        // memberCounts stays 5 because userList does not add to it.
        open(",\"name\":\"Evening\",\"userList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\"},{\"uid\":\"u2\"},{\"nickname\":\"Bo\"}],"
                + "\"messageList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\",\"message\":\"hi\",\"startnum\":3},"
                + "{\"uid\":\"u1\",\"nickname\":\"Ann\"},{\"nickname\":\"Bo\",\"message\":\"x\"},{\"uid\":\"u2\",\"nickname\":\"Bo\",\"message\":\"yo\"}]");
        // A successful open answers with eventType "show", and later click events arrive on this
        // same context.
        assertEquals(M + ".openLiveUI success {\"status\":true,\"eventType\":\"show\"}", last());
        assertEquals(1, count(R.id.rv_user_avatar));
        assertEquals(2, count(R.id.im_msg_listview));
        assertEquals("5", members());
        assertEquals("Evening", ((TextView) view(R.id.tv_broadcasting_time)).getText().toString());
        // With a name given, the name fills tv_broadcasting_time and the room text is hidden.
        assertEquals(View.GONE, view(R.id.tv_room_text).getVisibility());
    }

    /**
     * The test takes -1 to mean the drawable was decoded from a file or a download, not built from
     * a resource id.
     */
    private int resOf(int id) { return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId(); }

    @Test public void headPicturesComeFromFilesOrHttpElseTheDefault() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("example/img/red.png"));
        // Port 0 lets the system pick a free local port, which is then read back for the headpic
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", ex -> { ex.sendResponseHeaders(200, png.length); ex.getResponseBody().write(png); ex.close(); });
        server.start();
        try {
            open(",\"headpic\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/red.png\",\"starpic\":\"example/img/none.png\"");
            // Polls up to 50 times at 100 ms each, about five seconds, for the download to land;
            // idling the main looper applies results posted back from the loader.
            for (int i = 0; i < 50 && resOf(R.id.iv_head_icon) != -1; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so a failed wait does not leave the server bound.
            server.stop(0);
        }
        assertEquals(-1, resOf(R.id.iv_head_icon));
        // The star file does not exist, so the star icon falls back to its bundled resource.
        assertEquals(R.drawable.icon_live_toolbar_send_star, resOf(R.id.iv_head_star));
        // Nothing is expected to answer on local port 1, so the head icon keeps the default face,
        // while the existing yellow.png is loaded from the file.
        open(",\"headpic\":\"http://127.0.0.1:1/none.png\",\"starpic\":\"example/img/yellow.png\"");
        assertEquals(R.drawable.live_head_message_defaule_face, resOf(R.id.iv_head_icon));
        assertEquals(-1, resOf(R.id.iv_head_star));
    }

    @Test public void addUserInfoCountsUpAndRejectsRepeatsAndTheAnchor() throws Exception {
        open("");
        // Success echoes the uid, and the member count goes from 5 to 6.
        assertEquals(M + ".addUserInfo success {\"status\":true,\"uid\":\"u1\"}", call("addUserInfo", "{\"uid\":\"u1\",\"nickname\":\"Ann\"}"));
        assertEquals("6", members());
        String exists = M + ".addUserInfo error {\"msg\":\"已经存在当前用户\"}";
        assertEquals(exists, call("addUserInfo", "{\"uid\":\"u1\",\"nickname\":\"Ann\"}"));
        // The anchor's own uid is rejected with the same "already exists" message as a repeated
        // user.
        assertEquals(exists, call("addUserInfo", "{\"uid\":\"host\",\"nickname\":\"Me\"}"));
        // A missing nickname is rejected, and the count and the avatar list stay unchanged.
        assertEquals(M + ".addUserInfo error {\"msg\":\"别名不能为空\"}", call("addUserInfo", "{\"uid\":\"u9\"}"));
        assertEquals("6", members());
        assertEquals(1, count(R.id.rv_user_avatar));
        // The repeated u1 is skipped and u2 is added, giving two avatars, yet members stays 6
        // because the batch call does not change the count.
        call("addUserInfoList", "{\"userList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\"},{\"uid\":\"u2\",\"nickname\":\"Bo\"}]}");
        assertEquals(2, count(R.id.rv_user_avatar));
        assertEquals("6", members());
        assertEquals(M + ".addUserInfoList error {\"msg\":\"数据不能为空!\"}", call("addUserInfoList", "{\"userList\":[]}"));
    }

    @Test public void joinBannerShowsOnTheNextTickThenHides() throws Exception {
        open("");
        LiveUIModule live = (LiveUIModule) host.module(M);
        // Called directly with its own context, so the recorded line is only the return JSON,
        // without the method prefix.
        live.jsmethod_addUserInfo(new UZModuleContext(new JSONObject("{\"uid\":\"u1\",\"nickname\":\"Ann\",\"startnum\":7,\"isJoinView\":false}"),
                "", (ok, ret, err, keep) -> host.lines.add(String.valueOf(ret))));
        assertEquals("{\"status\":true,\"uid\":\"u1\"}", last());
        View banner = view(R.id.im_msg_listview_jion);
        // The banner is still hidden right after the call; it appears only on a later tick.
        assertEquals(View.GONE, banner.getVisibility());
        // After 1100 ms the banner is shown. With startnum given, the text carries a prefix before
        // the nickname and the star view is visible, unlike the plain "N0进入" form used further
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("首缩进Ann进入", ((TextView) view(R.id.jionText)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.jionStart).getVisibility());
        // Another 4000 ms hides the banner again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, banner.getVisibility());
        call("addUserInfo", "{\"uid\":\"u2\",\"nickname\":\"Bo\"}");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test public void joinBannerNameTakesTheDefaultColourForAnEmptyOrUnreadableKey() throws Exception {
        open("");
        // An empty value and a three-digit hex value both fall back to the default name colour.
        // Color.parseColor accepts only the six- and eight-digit forms.
        String[] colours = {"", "#FFF"};
        for (int i = 0; i < colours.length; i++) {
            call("addUserInfo", "{\"uid\":\"u" + i + "\",\"nickname\":\"N" + i + "\",\"isJoinView\":false,\"nicknameColor\":\"" + colours[i] + "\"}");
            Spanned text = (Spanned) ((TextView) view(R.id.jionText)).getText();
            assertEquals("N" + i + "进入", text.toString());
            // Reads the span on the first character, which covers the nickname.
            assertEquals(Color.parseColor("#D08600"), text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        }
    }

    @Test public void systemMessageNeedsTitleAndMessageAndShowsOnATick() throws Exception {
        open("");
        // A missing title gives the same message as a missing nickname, and a missing message
        // gives its own.
        assertEquals(M + ".showSystemMessage error {\"msg\":\"别名不能为空\"}", call("showSystemMessage", "{\"message\":\"m\"}"));
        assertEquals(M + ".showSystemMessage error {\"msg\":\"消息不能为空\"}", call("showSystemMessage", "{\"title\":\"t\"}"));
        LiveUIModule live = (LiveUIModule) host.module(M);
        // The answer is ignored here; only the delayed display is checked.
        live.jsmethod_showSystemMessage(new UZModuleContext(new JSONObject("{\"title\":\"System\",\"message\":\"Be kind\"}"),
                "", (ok, ret, err, keep) -> { }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, view(R.id.im_msg_listview_system).getVisibility());
        assertEquals("Be kind", ((TextView) view(R.id.systemText)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Unlike the join banner, the system banner ends INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.im_msg_listview_system).getVisibility());
    }

    @Test public void unreadableColoursAndABatchWithNothingValidDoNotCrash() throws Exception {
        open("");
        // A batch whose only entry has an empty message still answers success but adds nothing, so
        // the single item counted below comes from showMessage.
        assertEquals(M + ".showMessageList success {\"status\":true}", call("showMessageList", "{\"messageList\":[{\"uid\":\"u\",\"nickname\":\"A\",\"message\":\"\"}]}"));
        // Each of these calls passes unparseable three-digit colours and must not throw.
        call("showMessage", "{\"uid\":\"u\",\"nickname\":\"A\",\"message\":\"m\",\"nicknameColor\":\"#FFF\",\"messageColor\":\"#FFF\"}");
        call("showSystemMessage", "{\"title\":\"t\",\"message\":\"m\",\"titleColor\":\"#FFF\",\"messageColor\":\"#FFF\"}");
        call("addUserInfo", "{\"uid\":\"u1\",\"nickname\":\"Ann\",\"isJoinView\":false,\"messageColor\":\"#FFF\"}");
        assertEquals(1, count(R.id.im_msg_listview));
        assertEquals("m", ((TextView) view(R.id.systemText)).getText().toString());
        TextView join = view(R.id.jionText);
        assertEquals("Ann进入", join.getText().toString());
        // When messageColor cannot be parsed, the join text keeps the white colour resource.
        assertEquals(host.activity.getResources().getColor(R.color.mo_heardermessage_colorTextWhite), join.getCurrentTextColor());
    }

    @Test public void delUserInfoCountsDownButNeverBelowZero() throws Exception {
        open(",\"userList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\"},{\"uid\":\"u2\",\"nickname\":\"Bo\"}]");
        // Deleting u1 drops the count from 5 to 4.
        assertEquals(M + ".delUserInfo success {\"status\":true}", call("delUserInfo", "{\"uid\":\"u1\"}"));
        assertEquals("4", members());
        // A uid already removed gives "not found", and an absent uid gives "empty".
        assertEquals(M + ".delUserInfo error {\"msg\":\"用户ID不存在\"}", call("delUserInfo", "{\"uid\":\"u1\"}"));
        assertEquals(M + ".delUserInfo error {\"msg\":\"用户ID不能为空\"}", call("delUserInfo", "{}"));
        // With the count forced to 0, deleting the last user leaves "0" rather than going
        // negative.
        call("setMemberCounts", "{\"memberCounts\":0}");
        call("delUserInfo", "{\"uid\":\"u2\"}");
        assertEquals("0", members());
        assertEquals(0, count(R.id.rv_user_avatar));
    }

    @Test public void showMessageValidatesAndAppends() throws Exception {
        open("");
        // Each payload lacks exactly one field, which shows the checks run in the order uid,
        // nickname, message.
        assertEquals(M + ".showMessage error {\"msg\":\"userId不能为空\"}", call("showMessage", "{\"nickname\":\"A\",\"message\":\"m\"}"));
        assertEquals(M + ".showMessage error {\"msg\":\"nickname不能为空\"}", call("showMessage", "{\"uid\":\"u\",\"message\":\"m\"}"));
        assertEquals(M + ".showMessage error {\"msg\":\"message不能为空\"}", call("showMessage", "{\"uid\":\"u\",\"nickname\":\"A\"}"));
        assertEquals(M + ".showMessage success {\"status\":true}", call("showMessage", "{\"uid\":\"u\",\"nickname\":\"A\",\"message\":\"m\"}"));
        // The second entry lacks nickname and message and is dropped, so the total is 1 + 1 = 2.
        call("showMessageList", "{\"messageList\":[{\"uid\":\"u\",\"nickname\":\"B\",\"message\":\"n\"},{\"uid\":\"u\"}]}");
        assertEquals(2, count(R.id.im_msg_listview));
        call("clearMessage", "{}");
        assertEquals(0, count(R.id.im_msg_listview));
    }

    @Test public void showDanmuNeedsDanmakuOnAndNameAndMessage() throws Exception {
        // Opening with isDanmu false hides the danmaku view, and showDanmu is then refused.
        open(",\"isDanmu\":false");
        assertEquals(View.GONE, view(R.id.danmakuView).getVisibility());
        assertEquals(M + ".showDanmu error {\"msg\":\"弹幕未开启\"}", call("showDanmu", "{\"nickname\":\"A\",\"message\":\"m\"}"));
        // Opening again without isDanmu turns danmaku back on, so the name and message checks are
        // reached.
        open("");
        assertEquals(M + ".showDanmu error {\"msg\":\"别名不能为空\"}", call("showDanmu", "{\"message\":\"m\"}"));
        assertEquals(M + ".showDanmu error {\"msg\":\"消息不能为空\"}", call("showDanmu", "{\"nickname\":\"A\"}"));
        assertEquals(M + ".showDanmu success {\"status\":true}", call("showDanmu", "{\"nickname\":\"A\",\"message\":\"m\",\"headpic\":\"example/img/red.png\"}"));
    }

    @Test public void clicksReportTheirEventsOnTheOpenContext() throws Exception {
        // Click events are answered on openLiveUI's context, so each line begins with the open's
        // success prefix, and the key order differs by event.
        open(",\"userList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\"}],\"messageList\":[{\"uid\":\"u2\",\"nickname\":\"Bo\",\"message\":\"hi\"}]");
        String ev = M + ".openLiveUI success {\"status\":true,";
        ((RecyclerView) view(R.id.rv_user_avatar)).getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(ev + "\"eventType\":\"onClickUserList\",\"uid\":\"u1\",\"nickname\":\"Ann\"}", last());
        ((RecyclerView) view(R.id.im_msg_listview)).getChildAt(0).findViewById(R.id.sendcontext).performClick();
        assertEquals(ev + "\"uid\":\"u2\",\"eventType\":\"onClickMessage\"}", last());
        view(R.id.iv_head_icon).performClick();
        assertEquals(ev + "\"uid\":\"host\",\"eventType\":\"onClickHeadIcon\"}", last());
        view(R.id.iv_head_guanzhu).performClick();
        assertEquals(ev + "\"uid\":\"host\",\"eventType\":\"onClickGuanZhu\"}", last());
    }

    @Test public void aTapAfterAChangeBeforeTheNextLayoutIsIgnored() throws Exception {
        open(",\"userList\":[{\"uid\":\"u1\",\"nickname\":\"Ann\"}],\"messageList\":[{\"uid\":\"u2\",\"nickname\":\"Bo\",\"message\":\"hi\"}]");
        // Holds the child views taken before the data change.
        View avatar = ((RecyclerView) view(R.id.rv_user_avatar)).getChildAt(0).findViewById(R.id.iv_avatar);
        View message = ((RecyclerView) view(R.id.im_msg_listview)).getChildAt(0).findViewById(R.id.sendcontext);
        LiveUIModule live = (LiveUIModule) host.module(M);
        // Both calls change the lists, and no layout runs before the clicks below.
        live.jsmethod_addUserInfo(new UZModuleContext(new JSONObject("{\"uid\":\"u3\",\"nickname\":\"Cy\"}"), "", (ok, ret, err, keep) -> { }));
        live.jsmethod_showMessage(new UZModuleContext(new JSONObject("{\"uid\":\"u3\",\"nickname\":\"Cy\",\"message\":\"yo\"}"),
                "", (ok, ret, err, keep) -> { }));
        int seen = host.lines.size();
        avatar.performClick();
        message.performClick();
        // Taps on the stale child views between the change and the next layout produce no recorded
        // event.
        assertEquals(seen, host.lines.size());
    }

    @Test public void hideShowAndFollowButtonToggle() throws Exception {
        // With the follow button hidden, the info panel width is 90; showing the button widens it
        // to 120.
        open(",\"isShowGuanZhuBtn\":false");
        View info = view(R.id.layout_live_pusher_info);
        assertEquals(View.GONE, view(R.id.iv_head_guanzhu).getVisibility());
        assertEquals(90, info.getLayoutParams().width);
        call("isShowGuanZhuBtn", "{\"isShowGuanZhuBtn\":true}");
        assertEquals(View.VISIBLE, view(R.id.iv_head_guanzhu).getVisibility());
        assertEquals(120, info.getLayoutParams().width);
        // Reads the module's root overlay view directly, because hiddenLiveUI and showLiveUI only
        // toggle its visibility.
        View overlay = ((LiveUIModule) host.module(M)).mLiveHeardermessageMain;
        call("hiddenLiveUI", "{}");
        assertEquals(View.GONE, overlay.getVisibility());
        call("showLiveUI", "{}");
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test public void chatListDropsItsOldest100Past999() {
        LinkedList<TCChatEntity> list = new LinkedList<>();
        for (int i = 0; i < 1000; i++) {
            TCChatEntity e = new TCChatEntity();
            e.setContext("m" + i);
            list.add(e);
        }
        // The adapter works on the passed list itself, so list.getFirst() below sees the trimming.
        TCChatMessageListAdapter adapter = new TCChatMessageListAdapter(host.activity, list, null);
        // Adding to 1000 entries goes past 999, so the oldest 100 are dropped: 1000 + 1 - 100 =
        // 901, and "m100" becomes first.
        adapter.addItem(new TCChatEntity());
        assertEquals(901, adapter.getItemCount());
        assertEquals("m100", list.getFirst().getContext());
        // Back under the limit, the next add only appends.
        adapter.addItem(new TCChatEntity());
        assertEquals(902, adapter.getItemCount());
    }

    @Test public void avatarListKeepsUidsUniqueAndLeavesTheAnchorOut() {
        LinkedList<TCSimpleUserInfo> list = new LinkedList<>();
        // "host" is the anchor uid, which the adapter refuses to list.
        TCUserAvatarListAdapter adapter = new TCUserAvatarListAdapter(host.activity, "host", list, null);
        assertTrue(adapter.addItem(new TCSimpleUserInfo("a", "A", null, null)));
        assertFalse(adapter.addItem(new TCSimpleUserInfo("a", "A2", null, null)));
        // Of b, a, host and b, only the first b is new; a repeats, host is the anchor and the
        // second b repeats, so the list becomes [a, b].
        adapter.addItemList(new LinkedList<>(Arrays.asList(new TCSimpleUserInfo("b", "B", null, null),
                new TCSimpleUserInfo("a", "A", null, null), new TCSimpleUserInfo("host", "H", null, null),
                new TCSimpleUserInfo("b", "B", null, null))));
        assertEquals(2, list.size());
        // Removing an absent uid returns false, and b is left first.
        assertTrue(adapter.removeItem("a"));
        assertFalse(adapter.removeItem("a"));
        assertEquals("b", list.getFirst().userid);
    }
}
