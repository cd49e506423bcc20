/*
 * Integer type codes for chat entries; the chat adapter styles every code except TEXT_TYPE as a
 * notice.
 */
package com.tencent.qcloud.xiaozhibo.base;

/**
 * 直播用到的一些常量
 */
public class TCConstants {
    public static final int TEXT_TYPE = 0; //普通消息
    public static final int MEMBER_ENTER = 1; //用户加入直播
    public static final int MEMBER_EXIT = 2; //用户退出直播
    public static final int PRAISE = 3;       //点赞
}
