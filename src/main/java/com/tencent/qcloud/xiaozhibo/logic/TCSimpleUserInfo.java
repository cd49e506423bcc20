package com.tencent.qcloud.xiaozhibo.logic;

/**
 * One viewer in the avatar list: id and name, with the head and star picture paths.
 */
public class TCSimpleUserInfo {
    public String userid;
    public String nickname;
    private String headpic;
    private String starpic;

    public TCSimpleUserInfo(String userId, String nickname, String headpic, String starpic) {
        this.userid = userId;
        this.nickname = nickname;
        this.headpic = headpic;
        this.starpic = starpic;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getStarpic() {
        return starpic;
    }
}
