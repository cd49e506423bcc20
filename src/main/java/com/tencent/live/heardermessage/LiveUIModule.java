/*
 * Builds and drives an overlay for a live room: a header with the host's avatar, rank icon, name
 * and member count, a horizontal list of viewer avatars, a danmaku layer, a scrolling chat list,
 * and two one-line banners for arrivals and system notices. The web layer calls the jsmethod_
 * methods, and openLiveUI must come first: it inflates the overlay, fills both lists and starts
 * two banner ticks, while every other method goes through publicCheck and fails until the overlay
 * exists. Arrival and system notices wait in FIFO queues that a self-reposting 4-second tick
 * drains one at a time, stopping when a queue is empty and restarting when something is queued.
 * Clicks go back through the static context saved by openLiveUI, and stopModule tears everything
 * down on close, on clean and before each reopen.
 */
package com.tencent.live.heardermessage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.xiaozhibo.base.TCConstants;
import com.tencent.qcloud.xiaozhibo.base.TCUtils;
import com.tencent.qcloud.xiaozhibo.logic.TCChatEntity;
import com.tencent.qcloud.xiaozhibo.logic.TCChatMessageListAdapter;
import com.tencent.qcloud.xiaozhibo.logic.TCDanmuMgr;
import com.tencent.qcloud.xiaozhibo.logic.TCSimpleUserInfo;
import com.tencent.qcloud.xiaozhibo.logic.TCUserAvatarListAdapter;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.LinkedList;
import java.util.Locale;

import master.flame.danmaku.controller.IDanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveUIModule extends UZModule implements TCUserAvatarListAdapter.OnClickTCSimpleUserInfo, TCChatMessageListAdapter.OnClickTCSimpleMessage {

    /**
     * Static, so it is shared by every instance: it holds the context of the latest openLiveUI
     * call and carries the show, head icon, follow button, avatar and message click events. It is
     * cleared only by stopModule(true).
     */
    private static UZModuleContext moduleOpenLiveUIContext;
    public View mLiveHeardermessageMain;

    private RecyclerView mListViewMsg;
    private TCChatMessageListAdapter mChatMsgListAdapter;

    private String mUserId;
    private RecyclerView mUserAvatarList;
    private TCUserAvatarListAdapter mAvatarListAdapter;

    private TCDanmuMgr mDanmuMgr;

    private TextView mMemberCount;
    /**
     * Shown member count. openLiveUI and setMemberCounts set it, a successful addUserInfo adds
     * one, and delUserInfo takes one away but never below zero.
     */
    private long lMemberCount = 0;
    private TextView tvRoomText;

    private TextView ivHeadGuanzhu;
    private RelativeLayout layoutLivePusherInfo;

    //进场
    private LinearLayout listviewJion;
    private ImageView jionStart;
    private TextView jionText;
    /**
     * Drives the arrival banner. Its pending joinRunnable is what stops the tick chain when
     * removed.
     */
    private Handler joinHandler = new Handler();

    //系统消息
    private LinearLayout listviewSystem;
    private TextView systemName;
    private TextView systemText;
    /**
     * Drives the system banner in the same way that joinHandler drives the arrival banner.
     */
    private Handler systemHandler = new Handler();

    /**
     * Set once per openLiveUI (default true). showDanmu refuses and showLiveUI keeps the danmaku
     * layer hidden while it is false.
     */
    private boolean isDanmu;


    public LiveUIModule(UZWebView webView) {
        super(webView);
    }

    /**
     * FIFO of pending arrival notices: addUserInfo appends, joinMessageTimer shows and removes the
     * head, and stopModule clears it.
     */
    private LinkedList<TCChatEntity> joinArray = new LinkedList<TCChatEntity>();
    /**
     * The repost to 4 s is made before joinMessageTimer runs, so when the queue is empty the
     * removeCallbacks there cancels this very repost and the chain ends. Example: three notices
     * queued into an empty queue start the chain 1 s later, and are shown at 1 s, 5 s and 9 s; at
     * 13 s the banner is hidden and the tick stops.
     */
    Runnable joinRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    joinHandler.postDelayed(joinRunnable, 4*1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            joinMessageTimer();
                        }
                    });
                }
            });
        }
    };

    /**
     * One tick of the arrival banner: it hides the banner when nothing is queued, and otherwise
     * renders the oldest entry with a slide-in animation and drops it from the queue.
     */
    public void joinMessageTimer() {
        if (joinArray.size() <= 0) {
            listviewJion.setVisibility(View.GONE);
            joinHandler.removeCallbacks(joinRunnable);
        } else {
            // Peeks the head and removes it only at the end, after all views have been updated.
            TCChatEntity message = joinArray.get(0);

            if (!TextUtils.isEmpty(message.getBackgroundPic())) {
                TCUtils.showBackgroundPicWithUrl(context(), listviewJion, message.getBackgroundPic(), R.drawable.listview_messgage_jion_background);
            }

            String userName;
            // Ranks 1 to 128 get an icon whose drawable name is "rank_" plus the rank, e.g. 5
            // gives "rank_5"; 0, negatives and values above 128 show no icon.
            if (message.getStartnum() > 0 && message.getStartnum() <= 128) {
                jionStart.setVisibility(View.VISIBLE);
                // The three-character prefix reserves room in the text for the icon. Its length
                // matches the 3 used by the transparent span below.
                userName = "首缩进" + message.getSenderName();
                TCUtils.showPicWithUrl(context(), jionStart, null, UZResourcesIDFinder.getResDrawableID("rank_" + message.getStartnum()));
            } else {
                userName = message.getSenderName();
                jionStart.setVisibility(View.GONE);
            }

            // Name and message share one string. Example: a name "Tom" with message "进入" and rank
            // 0 gives "Tom进入", and the name colour covers indices 0 to 3; with rank 5 the prefixed
            // name is six characters long, so the name span covers 0 to 6.
            SpannableStringBuilder builder = new SpannableStringBuilder(userName + message.getContext());
            // parseColor throws on an empty or malformed colour. addUserInfo supplies "#D08600"
            // when none is passed or it can't be read.
            ForegroundColorSpan userNameSpan = new ForegroundColorSpan(Color.parseColor(message.getSendNameColor()));
            builder.setSpan(userNameSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Values that are empty, do not start with '#' or can't be read fall back to the white
            // resource instead of reaching parseColor.
            if (TextUtils.isEmpty(message.getMessageColor()) || !message.getMessageColor().startsWith("#") || !TCUtils.isColor(message.getMessageColor())) {
                jionText.setTextColor(context().getResources().getColor(R.color.mo_heardermessage_colorTextWhite));
            } else {
                jionText.setTextColor(Color.parseColor(message.getMessageColor()));
            }

            // Repeats the rank range test from above so the transparent span is only applied when
            // the prefix was actually added.
            if (message.getStartnum() > 0 && message.getStartnum() <= 128) {
                // 前三个占位字符透明，给等级图标留出位置
                ForegroundColorSpan span = new android.text.style.ForegroundColorSpan(Color.TRANSPARENT);
                builder.setSpan(span, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            jionText.setText(builder);

            Animation animation = AnimationUtils.loadAnimation(context(), R.anim.view_right_from_left);
            listviewJion.startAnimation(animation);
            listviewJion.setVisibility(View.VISIBLE);

            // Removes the entry that was just shown, so the next tick moves on to the following
            // arrival.
            joinArray.remove(0);
        }
    }

    /**
     * FIFO of pending system notices, filled by showSystemMessage and drained by
     * systemMessageTimer.
     */
    private LinkedList<TCChatEntity> systemArray = new LinkedList<TCChatEntity>();
    /**
     * Same reposting scheme as joinRunnable: the repost comes first, so an empty queue cancels it
     * and ends the chain.
     */
    Runnable systemRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    systemHandler.postDelayed(systemRunnable, 4*1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            systemMessageTimer();
                        }
                    });
                }
            });
        }
    };

    /**
     * One tick of the system banner: it shows the oldest notice's title and text with a slide-in,
     * or hides the banner and stops the tick once the queue is empty.
     */
    public void systemMessageTimer() {
        if (systemArray.size() <= 0) {
            // Uses INVISIBLE, not GONE, so the banner keeps its place in the layout while empty,
            // unlike the arrival banner.
            listviewSystem.setVisibility(View.INVISIBLE);
            systemHandler.removeCallbacks(systemRunnable);
        } else {
            TCChatEntity message = systemArray.get(0);

            systemName.setText(message.getSenderName());
            // Colours are applied only when they can be read. An empty or unreadable colour leaves
            // the colour from the previous message in place.
            if (TCUtils.isColor(message.getSendNameColor())) {
                systemName.setTextColor(Color.parseColor(message.getSendNameColor()));
            }
            systemText.setText(message.getContext());
            if (TCUtils.isColor(message.getMessageColor())) {
                systemText.setTextColor(Color.parseColor(message.getMessageColor()));
            }

            Animation animation = AnimationUtils.loadAnimation(context(), R.anim.view_right_from_left);
            listviewSystem.startAnimation(animation);
            listviewSystem.setVisibility(View.VISIBLE);

            // The head is removed after rendering, so each notice is shown for exactly one tick.
            systemArray.remove(0);
        }
    }

    /**
     * 打开直播界面
     *
     */
    @SuppressLint("NewApi")
    public void jsmethod_openLiveUI(final UZModuleContext moduleContext){
        // Stored before stopModule(false) runs. That call keeps the static context, so this
        // reopen's events still reach the new caller.
        moduleOpenLiveUIContext = moduleContext;
        String uid = moduleContext.optString("uid");
        String name = moduleContext.optString("name", "直播");
        String headpic = moduleContext.optString("headpic");
        String starpic = moduleContext.optString("starpic");
        // A missing memberCounts starts the count at 0. The value is only shown on screen further
        // down, once the header views exist.
        lMemberCount = moduleContext.optLong("memberCounts", 0);
        int mX = moduleContext.optInt("x", 0);
        int mY = moduleContext.optInt("y", 0);
        String roomName = moduleContext.optString("roomName");
        // Both flags default to true when the caller leaves them out.
        isDanmu = moduleContext.optBoolean("isDanmu", true);

        boolean isShowGuanZhuBtn = moduleContext.optBoolean("isShowGuanZhuBtn", true);

        // The overlay is sized to the full display, with both dimensions converted from pixels to
        // dip.
        DisplayMetrics metric = new DisplayMetrics();
        activity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowWidth = metric.widthPixels;
        int mW = UZCoreUtil.pixToDip(windowWidth);
        int mH = UZCoreUtil.pixToDip(metric.heightPixels);

        JSONArray userList = moduleContext.optJSONArray("userList");
        JSONArray messageList = moduleContext.optJSONArray("messageList");

        String mFixedOn = moduleContext.optString("fixedOn");
        Boolean mFixed = moduleContext.optBoolean("fixed", true);

        // The host uid is the only required field. Without it nothing is built and any earlier
        // overlay stays as it was.
        if (TextUtils.isEmpty(uid)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "主播用户id不能为空");
            } catch (Exception e) {
            }
            if (moduleOpenLiveUIContext != null) {
                moduleOpenLiveUIContext.error(ret, err, true);
            }
        } else {

            // Releases any overlay from an earlier open first, so repeated calls replace it rather
            // than stacking views and timers.
            stopModule(false);
            mLiveHeardermessageMain = View.inflate(context(), R.layout.mo_live_heardermessage_main, null);

            ImageView ivHeadIcon = (ImageView) mLiveHeardermessageMain.findViewById(R.id.iv_head_icon);
            ImageView ivHeadStar = (ImageView) mLiveHeardermessageMain.findViewById(R.id.iv_head_star);
            TextView tvBroadcastingTime = (TextView) mLiveHeardermessageMain.findViewById(R.id.tv_broadcasting_time);
            ivHeadGuanzhu = (TextView) mLiveHeardermessageMain.findViewById(R.id.iv_head_guanzhu);
            mMemberCount = (TextView) mLiveHeardermessageMain.findViewById(R.id.tv_member_counts);

            layoutLivePusherInfo = (RelativeLayout) mLiveHeardermessageMain.findViewById(R.id.layout_live_pusher_info);

            // With the follow button shown, the host info box is widened to 120 dip to make room;
            // without it, the box is 90 dip.
            if (isShowGuanZhuBtn) {
                ivHeadGuanzhu.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) layoutLivePusherInfo.getLayoutParams(); //取控件layout当前的布局参数
                linearParams.width = UZCoreUtil.dipToPix(120);// 控件的宽强制设成120
                layoutLivePusherInfo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 layout
            } else {
                ivHeadGuanzhu.setVisibility(View.GONE);

                RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) layoutLivePusherInfo.getLayoutParams(); //取控件layout当前的布局参数
                linearParams.width = UZCoreUtil.dipToPix(90);// 控件的宽强制设成90
                layoutLivePusherInfo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 layout
            }

            // Entries without a uid or a nickname are skipped; image paths are resolved through
            // makeRealPath before the adapter gets them.
            LinkedList<TCSimpleUserInfo> userAvatarList = new LinkedList<>();
            if (userList != null) {
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject itemDataObj = userList.optJSONObject(i);
                    String _userId = itemDataObj.optString("uid");
                    String _nickname = itemDataObj.optString("nickname");
                    String _headpic = itemDataObj.optString("headpic");
                    String _starpic = itemDataObj.optString("starpic");


                    if (!TextUtils.isEmpty(_userId) && !TextUtils.isEmpty(_nickname)) {
                        if (!TextUtils.isEmpty(_headpic)) {
                            _headpic = makeRealPath(_headpic);
                        }
                        if (!TextUtils.isEmpty(_starpic)) {
                            _starpic = makeRealPath(_starpic);
                        }
                        TCSimpleUserInfo info = new TCSimpleUserInfo(_userId, _nickname, _headpic, _starpic);
                        userAvatarList.add(info);
                    }
                }
            }
            mUserAvatarList = (RecyclerView)mLiveHeardermessageMain.findViewById(R.id.rv_user_avatar);
            // Avatars are laid out horizontally with zero spacing. The adapter also gets the host
            // uid and this class as its click listener.
            mUserAvatarList.addItemDecoration(new SpacesItemDecoration(0));
            mAvatarListAdapter = new TCUserAvatarListAdapter(context(), uid, userAvatarList, this);
            mUserAvatarList.setAdapter(mAvatarListAdapter);
            LinearLayoutManager avatarLayout = new LinearLayoutManager(context());
            avatarLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            mUserAvatarList.setLayoutManager(avatarLayout);

            // 弹幕
            IDanmakuView danmakuView = (IDanmakuView)mLiveHeardermessageMain.findViewById(R.id.danmakuView);
            // The manager is created even when danmaku is off; only the view's visibility follows
            // isDanmu.
            mDanmuMgr = new TCDanmuMgr(context());
            mDanmuMgr.setDanmakuView(danmakuView);
            if (isDanmu) {
                danmakuView.setVisibility(View.VISIBLE);
            } else {
                danmakuView.setVisibility(View.GONE);
            }

            //房间名
            tvRoomText = (TextView)mLiveHeardermessageMain.findViewById(R.id.tv_room_text);

            // 聊天消息
            mListViewMsg = (RecyclerView)mLiveHeardermessageMain.findViewById(R.id.im_msg_listview);

            mListViewMsg.setItemAnimator(new DefaultItemAnimator());

            // The initial chat history goes through the same filtering and type mapping as
            // showMessageList.
            LinkedList<TCChatEntity> mArrayListChatEntity = new LinkedList<TCChatEntity>();
            if (messageList != null) {
                // Caps processing at the first 1000 indices. Skipped entries still use up indices,
                // so with 1200 entries of which 10 in the first 1000 are invalid, 990 messages are
                // kept.
                for (int i = 0; i < messageList.length() && i < 1000; i++) {
                    JSONObject itemDataObj = messageList.optJSONObject(i);
                    String _userId = itemDataObj.optString("uid");
                    int _startnum = itemDataObj.optInt("startnum", 0);
                    String _nickname = itemDataObj.optString("nickname");
                    String _nicknameColor = itemDataObj.optString("nicknameColor", "#D08600");
                    String _message = itemDataObj.optString("message");
                    int _type = itemDataObj.optInt("messageType", 0);
                    String _messageColor = itemDataObj.optString("messageColor", "#FE1E4D");


                    // A message needs a uid, a nickname and text. Missing colours fall back to
                    // "#D08600" for the name and "#FE1E4D" for the text.
                    if (!TextUtils.isEmpty(_userId) && !TextUtils.isEmpty(_nickname) && !TextUtils.isEmpty(_message)) {
                        TCChatEntity entity = new TCChatEntity();
                        entity.setUserid(_userId);
                        entity.setSenderName(_nickname);
                        entity.setSendNameColor(_nicknameColor);
                        entity.setContext(_message);
                        entity.setMessageColor(_messageColor);

                        // Any messageType other than the enter, exit and praise constants is
                        // treated as plain text.
                        if (_type == TCConstants.MEMBER_ENTER) {
                            entity.setType(TCConstants.MEMBER_ENTER);
                        } else if (_type == TCConstants.MEMBER_EXIT) {
                            entity.setType(TCConstants.MEMBER_EXIT);
                        } else if (_type == TCConstants.PRAISE) {
                            entity.setType(TCConstants.PRAISE);
                        } else {
                            entity.setType(TCConstants.TEXT_TYPE);
                        }
                        entity.setStartnum(_startnum);
                        mArrayListChatEntity.add(entity);
                    }
                }
            }

            mChatMsgListAdapter = new TCChatMessageListAdapter(context(), mArrayListChatEntity, this);
            mListViewMsg.setAdapter(mChatMsgListAdapter);
            TCChatMessageListLinearLayoutManger messageLayout = new TCChatMessageListLinearLayoutManger(context());
            messageLayout.setOrientation(LinearLayoutManager.VERTICAL);
            // Stacking from the end keeps the newest messages at the bottom edge of the list.
            messageLayout.setStackFromEnd(true);
            mListViewMsg.setLayoutManager(messageLayout);

            //进场显示
            listviewJion = (LinearLayout) mLiveHeardermessageMain.findViewById(R.id.im_msg_listview_jion);
            // Both banners start hidden and only appear when their first tick finds something
            // queued.
            listviewJion.setVisibility(View.GONE);
            jionStart = (ImageView) mLiveHeardermessageMain.findViewById(R.id.jionStart);
            jionText  = (TextView) mLiveHeardermessageMain.findViewById(R.id.jionText);

            //系统提示
            listviewSystem = (LinearLayout) mLiveHeardermessageMain.findViewById(R.id.im_msg_listview_system);
            listviewSystem.setVisibility(View.INVISIBLE);
            systemName = (TextView) mLiveHeardermessageMain.findViewById(R.id.systemName);
            systemText = (TextView) mLiveHeardermessageMain.findViewById(R.id.systemText);



            // Reads mUserId when the click happens, so it reports the uid assigned further down in
            // this method.
            ivHeadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("uid", mUserId);
                        ret.put("eventType", "onClickHeadIcon");
                    } catch (Exception e) {
                    }
                    if (moduleOpenLiveUIContext != null) {
                        moduleOpenLiveUIContext.success(ret, false);
                    }
                }
            });

            // Reports the same host uid as the head icon, under the onClickGuanZhu event type.
            ivHeadGuanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("uid", mUserId);
                        ret.put("eventType", "onClickGuanZhu");
                    } catch (Exception e) {
                    }
                    moduleOpenLiveUIContext.success(ret, false);
                }
            });

            // The room label is hidden for an empty name; otherwise it can only grow beyond its
            // layout width, never shrink.
            if (TextUtils.isEmpty(roomName)) {
                //房间名为空不显示
                tvRoomText.setVisibility(View.GONE);
            } else {
                tvRoomText.setText(roomName);
                ViewGroup.LayoutParams params = tvRoomText.getLayoutParams();

                // getCharacterWidth adds two extra characters to the measured text. Example: a
                // measured width of 200 px at scaleX 1 is above 180, so the width becomes 200; a
                // width of 150 keeps the layout width.
                float width = getCharacterWidth(roomName, tvRoomText.getTextSize());

                int allW = (int)(width * tvRoomText.getScaleX());
                if (allW > 180) {
                    params.width = allW;
                    tvRoomText.setLayoutParams(params);
                }
            }

            if (!TextUtils.isEmpty(headpic)) {
                headpic = makeRealPath(headpic);
            }
            if (!TextUtils.isEmpty(starpic)) {
                starpic = makeRealPath(starpic);
            }

            tvBroadcastingTime.setText(name);
            // The count is formatted as a plain decimal with Locale.CHINA, the same as everywhere
            // else in this class.
            mMemberCount.setText(String.format(Locale.CHINA, "%d",lMemberCount));
            // Assigned only after the click listeners have been installed; they read it when
            // clicked.
            mUserId = uid;

            if (TextUtils.isEmpty(headpic)) {
                ivHeadIcon.setImageResource(R.drawable.live_head_message_defaule_face);
            } else {
                TCUtils.showPicWithUrl(context(), ivHeadIcon, headpic, R.drawable.live_head_message_defaule_face);
            }

            if (TextUtils.isEmpty(starpic)) {
                ivHeadStar.setVisibility(View.GONE);
            } else {
                TCUtils.showPicWithUrl(context(), ivHeadStar, starpic, R.drawable.icon_live_toolbar_send_star);
            }

            // The x and y inputs become the left and top margins of the full-screen overlay.
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(mW, mH);
            rlp1.leftMargin = mX;
            rlp1.topMargin = mY;
            // With no fixedOn the overlay goes into the current window; otherwise it is attached
            // to the named target, using the fixed flag.
            if (TextUtils.isEmpty(mFixedOn)) {
                insertViewToCurWindow(mLiveHeardermessageMain, rlp1);
            } else {
                insertViewToCurWindow(mLiveHeardermessageMain, rlp1, mFixedOn, mFixed);
            }

            // The first ticks come 4 s after opening. If nothing has been queued by then, each
            // tick hides its banner and stops until something is queued.
            joinHandler.postDelayed(joinRunnable, 4*1000);
            systemHandler.postDelayed(systemRunnable, 4*1000);

            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("eventType", "show");
            } catch (Exception e) {
            }
            // Reports a "show" event through the stored context once the overlay has been
            // inserted.
            moduleOpenLiveUIContext.success(ret, false);
        }
    }

    /**
     * Adds a viewer to the avatar list, bumps the member count and, when isJoinView is false,
     * queues an arrival notice for the banner.
     */
    public void jsmethod_addUserInfo(final UZModuleContext moduleContext) {
        if (publicCheck(moduleContext)) {
            return;
        }
        String userId = moduleContext.optString("uid");
        String nickname = moduleContext.optString("nickname");
        String headpic = moduleContext.optString("headpic");
        String starpic = moduleContext.optString("starpic");
        int startnum = moduleContext.optInt("startnum", 0);
        String nicknameColor = moduleContext.optString("nicknameColor", "#D08600");
        // An unreadable nickname colour falls back to the default here, so joinMessageTimer's
        // parseColor on the name gets a readable value.
        if (!TCUtils.isColor(nicknameColor)) {
            nicknameColor = "#D08600";
        }
        // The message text defaults to "进入" and is shown after the name in the arrival banner.
        String message = moduleContext.optString("message", "进入");
        String messageColor = moduleContext.optString("messageColor", "#FE1E4D");

        // When true (the default), no arrival notice is queued; only the avatar and the count
        // change.
        boolean isJoinView = moduleContext.optBoolean("isJoinView", true);
        String backgroundPic = moduleContext.optString("backgroundPic");
        if (TextUtils.isEmpty(userId)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "用户主键不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else if (TextUtils.isEmpty(nickname)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "别名不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else {
            if (!TextUtils.isEmpty(headpic)) {
                headpic = makeRealPath(headpic);
            }
            if (!TextUtils.isEmpty(starpic)) {
                starpic = makeRealPath(starpic);
            }
            if (!TextUtils.isEmpty(backgroundPic)) {
                backgroundPic = makeRealPath(backgroundPic);
            }
            TCSimpleUserInfo info = new TCSimpleUserInfo(userId, nickname, headpic, starpic);

            // The adapter's addItem returning false is treated as a duplicate user. In that case
            // neither the count nor the arrival queue changes.
            if(!mAvatarListAdapter.addItem(info)){
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("msg", "已经存在当前用户");
                } catch (Exception e) {
                }
                moduleContext.error(ret, err, false);
            }else{
                // The count only goes up for a newly added avatar.
                lMemberCount += 1;
                mMemberCount.setText(String.format(Locale.CHINA, "%d", lMemberCount));

                // When true, success is returned here; only the false branch below queues a banner
                // entry.
                if (isJoinView) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("uid", userId);
                    } catch (Exception e) {
                    }
                    moduleContext.success(ret, true);
                } else {
                    // 队列为空时重新启动进场提示的定时器
                    if (joinArray.size() <= 0) {
                        joinHandler.removeCallbacks(joinRunnable);
                        joinHandler.postDelayed(joinRunnable, 1*1000);
                    }

                    // Queued notices carry the name, colours, rank and background image, but no
                    // user id.
                    TCChatEntity entity = new TCChatEntity();
                    entity.setStartnum(startnum);
                    entity.setSenderName(nickname);
                    entity.setSendNameColor(nicknameColor);
                    entity.setContext(message);
                    entity.setMessageColor(messageColor);
                    entity.setBackgroundPic(backgroundPic);
                    joinArray.add(entity);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("uid", userId);
                    } catch (Exception e) {
                    }
                    moduleContext.success(ret, true);
                }
            }
        }
    }

    /**
     * Removes a viewer's avatar by uid and lowers the member count. An unknown uid reports an
     * error and leaves the count unchanged.
     */
    public void jsmethod_delUserInfo(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        String userId = moduleContext.optString("uid");
        if(TextUtils.isEmpty(userId)){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "用户ID不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        }else{
            if(!mAvatarListAdapter.removeItem(userId)){
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("msg", "用户ID不存在");
                } catch (Exception e) {
                }
                moduleContext.error(ret, err, false);
            }else{
                // Keeps the count from going negative when removals outnumber the count, e.g.
                // after setMemberCounts lowered it.
                if (lMemberCount > 0) {
                    lMemberCount -= 1;
                } else {
                    Log.d("", "接受多次退出请求，目前人数为负数");
                }
                mMemberCount.setText(String.format(Locale.CHINA, "%d",lMemberCount));
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (Exception e) {
                }
                moduleContext.success(ret, true);
            }
        }
    }

    /**
     * Sends one danmaku item with the sender's avatar, rank image, name and message, each with its
     * own colour.
     */
    public void jsmethod_showDanmu(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        // Fails when danmaku was turned off at open. mDanmuMgr is also null between a close and
        // the next open.
        if (mDanmuMgr == null || !isDanmu) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "弹幕未开启");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else {
            String nickname = moduleContext.optString("nickname");
            String nicknameColor = moduleContext.optString("nicknameColor", "#D08600");
            String headpic = moduleContext.optString("headpic");
            String starpic = moduleContext.optString("starpic");
            String message = moduleContext.optString("message");
            String messageColor = moduleContext.optString("messageColor", "#FE1E4D");

            // Checks the nickname before the message, so a call missing both reports the nickname
            // error.
            if (TextUtils.isEmpty(nickname)) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("msg", "别名不能为空");
                } catch (Exception e) {
                }
                moduleContext.error(ret, err, false);
            } else {
                if (!TextUtils.isEmpty(headpic)) {
                    headpic = makeRealPath(headpic);
                }
                if (TextUtils.isEmpty(message)) {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "消息不能为空");
                    } catch (Exception e) {
                    }
                    moduleContext.error(ret, err, false);
                } else {
                    if (!TextUtils.isEmpty(starpic)) {
                        starpic = makeRealPath(starpic);
                    }
                    // Danmaku colours are passed through as given, with only the defaults applied
                    // when they are missing.
                    mDanmuMgr.addDanmu(headpic,starpic,nickname,nicknameColor,message,messageColor);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                    } catch (Exception e) {
                    }
                    moduleContext.success(ret, true);
                }
            }
        }
    }

    /**
     * Appends one chat message and scrolls to it; uid, nickname and message are required, in that
     * order.
     */
    public void jsmethod_showMessage(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        String userId = moduleContext.optString("uid");
        int startnum = moduleContext.optInt("startnum", 0);
        String nickname = moduleContext.optString("nickname");
        String nicknameColor = moduleContext.optString("nicknameColor", "#D08600");
        String message = moduleContext.optString("message");

        // Unknown or missing types become plain text through the mapping below.
        int type = moduleContext.optInt("messageType", 0);
        String messageColor = moduleContext.optString("messageColor", "#FE1E4D");


        if(TextUtils.isEmpty(userId)){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "userId不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        }else if(TextUtils.isEmpty(nickname)){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "nickname不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        }else if(TextUtils.isEmpty(message)){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "message不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        }else{
            TCChatEntity entity = new TCChatEntity();
            entity.setUserid(userId);
            entity.setSenderName(nickname);
            entity.setSendNameColor(nicknameColor);
            entity.setContext(message);
            entity.setMessageColor(messageColor);

            if (type == TCConstants.MEMBER_ENTER) {
                entity.setType(TCConstants.MEMBER_ENTER);
            } else if (type == TCConstants.MEMBER_EXIT) {
                entity.setType(TCConstants.MEMBER_EXIT);
            } else if (type == TCConstants.PRAISE) {
                entity.setType(TCConstants.PRAISE);
            } else {
                entity.setType(TCConstants.TEXT_TYPE);
            }

            entity.setStartnum(startnum);
            // The adapter's list grows by one before the scroll target is read, so the count minus
            // one is the new last item.
            mChatMsgListAdapter.addItem(entity);
            // smoothScrollToPosition animates the list down to the message that was just added.
            mListViewMsg.smoothScrollToPosition(mChatMsgListAdapter.getItemCount() - 1);

            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (Exception e) {
            }
            moduleContext.success(ret, true);
        }
    }

    /**
     * Queues a system notice whose title and message are both required. The banner shows it on a
     * later tick, not right away.
     */
    public void jsmethod_showSystemMessage(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }

        String title = moduleContext.optString("title");
        String titleColor = moduleContext.optString("titleColor", "#D08600");
        String message = moduleContext.optString("message");
        String messageColor = moduleContext.optString("messageColor", "#FE1E4D");

        if (TextUtils.isEmpty(title)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "别名不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else if (TextUtils.isEmpty(message)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "消息不能为空");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else {
            // Restarts the tick at 1 s only when the queue was empty, i.e. when the chain had
            // stopped itself.
            if (systemArray.size() <= 0) {
                systemHandler.removeCallbacks(systemRunnable);
                systemHandler.postDelayed(systemRunnable, 1*1000);
            }

            TCChatEntity entity = new TCChatEntity();
            entity.setSenderName(title);
            entity.setSendNameColor(titleColor);
            entity.setContext(message);
            entity.setMessageColor(messageColor);

            // Appended at the tail, so notices appear in the order they were sent, one every 4 s.
            systemArray.add(entity);

            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (Exception e) {
            }
            moduleContext.success(ret, true);
        }
    }

    /**
     * Empties only the chat list; queued arrival and system notices are kept.
     */
    public void jsmethod_clearMessage(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        // Clears the adapter's items; avatars and the member count are untouched.
        mChatMsgListAdapter.clearItem();
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Hides the whole overlay and the danmaku layer without releasing anything, so showLiveUI can
     * bring both back.
     */
    public void jsmethod_hiddenLiveUI(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        // Queues and timers keep running while hidden, so banner ticks still consume their
        // entries.
        mLiveHeardermessageMain.setVisibility(View.GONE);
        if (mDanmuMgr != null) {
            mDanmuMgr.hide();
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Makes the overlay visible again; it fails through publicCheck after a close.
     */
    public void jsmethod_showLiveUI(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        mLiveHeardermessageMain.setVisibility(View.VISIBLE);
        // Danmaku reappears only if it was enabled when the overlay was opened.
        if (mDanmuMgr != null && isDanmu) {
            mDanmuMgr.show();
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Full teardown: later calls fail publicCheck until openLiveUI is called again, and click
     * events are no longer forwarded.
     */
    public void jsmethod_closeLiveUI(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        // The true flag also drops the static context, the member count and the host uid.
        stopModule(true);
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Toggles the follow button after opening, using the same 120 dip and 90 dip widths as
     * openLiveUI.
     */
    public void jsmethod_isShowGuanZhuBtn(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        boolean isShowGuanZhuBtn = moduleContext.optBoolean("isShowGuanZhuBtn", true);
        // A missing flag counts as true and shows the button.
        if (isShowGuanZhuBtn) {
            ivHeadGuanzhu.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) layoutLivePusherInfo.getLayoutParams(); //取控件layout当前的布局参数
            linearParams.width = UZCoreUtil.dipToPix(120);// 控件的宽强制设成120
            layoutLivePusherInfo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 layout
        } else {
            ivHeadGuanzhu.setVisibility(View.GONE);

            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) layoutLivePusherInfo.getLayoutParams(); //取控件layout当前的布局参数
            linearParams.width = UZCoreUtil.dipToPix(90);// 控件的宽强制设成90
            layoutLivePusherInfo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 layout
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Adds a batch of viewers to the avatar list; the member count is not changed by this call.
     */
    public void jsmethod_addUserInfoList(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        JSONArray userList = moduleContext.optJSONArray("userList");

        // A missing or empty array is reported as an error and nothing is added.
        if (userList == null || userList.length() <= 0) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "数据不能为空!");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else {
            LinkedList<TCSimpleUserInfo> userAvatarList = new LinkedList<>();
            // Entries without a uid or a nickname are dropped quietly while the others are still
            // added.
            for (int i = 0; i < userList.length(); i++) {
                JSONObject itemDataObj = userList.optJSONObject(i);
                String _userId = itemDataObj.optString("uid");
                String _nickname = itemDataObj.optString("nickname");
                String _headpic = itemDataObj.optString("headpic");
                String _starpic = itemDataObj.optString("starpic");


                if (!TextUtils.isEmpty(_userId) && !TextUtils.isEmpty(_nickname)) {
                    if (!TextUtils.isEmpty(_headpic)) {
                        _headpic = makeRealPath(_headpic);
                    }
                    if (!TextUtils.isEmpty(_starpic)) {
                        _starpic = makeRealPath(_starpic);
                    }
                    TCSimpleUserInfo info = new TCSimpleUserInfo(_userId, _nickname, _headpic, _starpic);
                    userAvatarList.add(info);
                }
            }
            // Added in one batch through the adapter rather than one item at a time.
            mAvatarListAdapter.addItemList(userAvatarList);
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (Exception e) {
            }
            moduleContext.success(ret, true);
        }
    }

    /**
     * Appends a batch of chat messages using the same rules as the history loaded at open.
     */
    public void jsmethod_showMessageList(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        JSONArray messageList = moduleContext.optJSONArray("messageList");

        if (messageList == null || messageList.length() <= 0) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "数据不能为空!");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
        } else {
            LinkedList<TCChatEntity> mArrayListChatEntity = new LinkedList<TCChatEntity>();
            // Same 1000-index cap as at open, counted within this call only.
            for (int i = 0; i < messageList.length() && i < 1000; i++) {
                JSONObject itemDataObj = messageList.optJSONObject(i);
                String _userId = itemDataObj.optString("uid");
                int _startnum = itemDataObj.optInt("startnum", 0);
                String _nickname = itemDataObj.optString("nickname");
                String _nicknameColor = itemDataObj.optString("nicknameColor", "#D08600");
                String _message = itemDataObj.optString("message");
                int _type = itemDataObj.optInt("messageType", 0);
                String _messageColor = itemDataObj.optString("messageColor", "#FE1E4D");


                if (!TextUtils.isEmpty(_userId) && !TextUtils.isEmpty(_nickname) && !TextUtils.isEmpty(_message)) {
                    TCChatEntity entity = new TCChatEntity();
                    entity.setUserid(_userId);
                    entity.setSenderName(_nickname);
                    entity.setSendNameColor(_nicknameColor);
                    entity.setContext(_message);
                    entity.setMessageColor(_messageColor);

                    if (_type == TCConstants.MEMBER_ENTER) {
                        entity.setType(TCConstants.MEMBER_ENTER);
                    } else if (_type == TCConstants.MEMBER_EXIT) {
                        entity.setType(TCConstants.MEMBER_EXIT);
                    } else if (_type == TCConstants.PRAISE) {
                        entity.setType(TCConstants.PRAISE);
                    } else {
                        entity.setType(TCConstants.TEXT_TYPE);
                    }
                    entity.setStartnum(_startnum);
                    mArrayListChatEntity.add(entity);
                }
            }

            // The whole batch goes into the adapter in one call, before any scrolling.
            mChatMsgListAdapter.addItemList(mArrayListChatEntity);
            // Scrolls to the last item after the batch has been added, if there is one.
            if (mChatMsgListAdapter.getItemCount() > 0) {
                mListViewMsg.smoothScrollToPosition(mChatMsgListAdapter.getItemCount() - 1);
            }

            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (Exception e) {
            }
            moduleContext.success(ret, true);
        }
    }

    /**
     * Replaces the member count outright; a missing value sets it to 0.
     */
    public void jsmethod_setMemberCounts(final UZModuleContext moduleContext){
        if (publicCheck(moduleContext)) {
            return;
        }
        // Later addUserInfo and delUserInfo calls count up or down from this value.
        lMemberCount = moduleContext.optLong("memberCounts", 0);
        mMemberCount.setText(String.format(Locale.CHINA, "%d",lMemberCount));
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Called from the avatar adapter; forwards the clicked viewer's uid and nickname through the
     * open context.
     */
    @Override
    public void clickUserInfo(TCSimpleUserInfo userInfo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("eventType", "onClickUserList");
            ret.put("uid", userInfo.userid);
            ret.put("nickname", userInfo.nickname);
        } catch (Exception e) {
        }
        if (moduleOpenLiveUIContext != null) {
            moduleOpenLiveUIContext.success(ret, false);
        }
    }

    /**
     * Called from the chat adapter; forwards the sender's uid of the clicked message.
     */
    @Override
    public void clickMessage(TCChatEntity message) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("uid", message.getUserid());
            ret.put("eventType", "onClickMessage");
        } catch (Exception e) {
        }
        if (moduleOpenLiveUIContext != null) {
            moduleOpenLiveUIContext.success(ret, false);
        }
    }

    /**
     * 模块管理(onClean)
     */
    @Override
    protected void onClean() {
        // Uses the full teardown, the same one that closeLiveUI uses.
        super.onClean();
        stopModule(true);
    }

    /**
     * flag=false is used when reopening: it releases views, adapters, banner ticks and queues but
     * keeps the static context, count and user id. flag=true clears those as well. Fields set to
     * null here make publicCheck reject later calls.
     */
    private void stopModule(boolean flag) {
        // The danmaku manager is destroyed before its reference is dropped below.
        if (mDanmuMgr != null) {
            mDanmuMgr.destroy();
        }
        // Pending delayed ticks are removed before the queues and views are released.
        joinHandler.removeCallbacks(joinRunnable);
        systemHandler.removeCallbacks(systemRunnable);
        joinArray.clear();
        systemArray.clear();
        // The adapters are created together with the overlay, so they are only cleared when an
        // overlay exists.
        if (mLiveHeardermessageMain != null) {
            mAvatarListAdapter.clearItem();
            mChatMsgListAdapter.clearItem();
            removeViewFromCurWindow(mLiveHeardermessageMain);
        }
        // A null overlay here is what makes publicCheck reject calls from now on.
        mLiveHeardermessageMain = null;
        mChatMsgListAdapter = null;
        mAvatarListAdapter = null;
        mUserAvatarList = null;
        mDanmuMgr = null;
        mListViewMsg = null;
        mMemberCount = null;
        if (flag) {
            moduleOpenLiveUIContext = null;
            lMemberCount = 0;
            mUserId = null;
        }
    }

    /**
     * Returns true after reporting an error when no overlay exists; every caller returns at once
     * in that case.
     */
    private boolean publicCheck(final UZModuleContext moduleContext) {
        if (mLiveHeardermessageMain == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先调用openLiveUI接口");
            } catch (Exception e) {
            }
            moduleContext.error(ret, err, false);
            return true;
        }
        return false;
    }

    /**
     * Measures the text plus two extra characters with a new Paint that only has the text size
     * set. It returns 0 for null or empty input.
     */
    public float getCharacterWidth(String text, float fontSize) {
        if (null == text || "".equals(text)) return 0;
        float width = 0;
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        // The two added characters widen the result, which gives the label some slack beyond the
        // text itself.
        text = text + "AB";
        width = paint.measureText(text);// 得到总体长度
        return width;
    }
}
