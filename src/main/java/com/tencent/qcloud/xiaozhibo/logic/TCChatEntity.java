/*
 * Mutable holder for one chat list entry: sender name, text, type code, colors, a background
 * picture and a rank number. Setters fill it and the chat adapter reads it when binding a row.
 * Equality looks only at type, sender name and text.
 */
package com.tencent.qcloud.xiaozhibo.logic;

/**
 * 每条评论内容
 */

public class TCChatEntity {
    private String userid;
    private String context;//评论
    private String grpSendName;
    private String messageColor;
    private String sendNameColor;
    private String backgroundPic;
    /**
     * Rank number; the adapter shows a rank image and indents the text only for values 1 to 128.
     */
    private int startnum;
    private int type;

    public String getBackgroundPic() {
        return backgroundPic;
    }
    public void setBackgroundPic(String mBackgroundPic) {
        this.backgroundPic = mBackgroundPic;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getSenderName() {
        return grpSendName;
    }

    public void setSenderName(String senderName) {
        this.grpSendName = senderName;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessageColor() {
        return messageColor;
    }
    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public String getSendNameColor() {
        return sendNameColor;
    }
    public void setSendNameColor(String sendNameColor) {
        this.sendNameColor = sendNameColor;
    }

    public int getStartnum() {
        return startnum;
    }
    public void setStartnum(int startnum) {
        this.startnum = startnum;
    }

    /**
     * Two entries with the same type, sender name and text are equal even if their user id,
     * colors, picture or rank differ. A null name or text matches only null.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj instanceof TCChatEntity) {
            TCChatEntity cce = (TCChatEntity)obj;
            if(this.getType() == cce.getType()
                    && (grpSendName != null ? grpSendName.equals(cce.grpSendName) : cce.grpSendName == null)
                    && (getContext() != null ? getContext().equals(cce.getContext()) : cce.getContext() == null))
                {return true;}
        }
        return false;
    }

    /**
     * Built from the same three fields as equals, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        int result = grpSendName != null ? grpSendName.hashCode() : 0;
        result = 31 * result + (getContext() != null ? getContext().hashCode() : 0);
        result = 31 * result + getType();
        return result;
    }
}
