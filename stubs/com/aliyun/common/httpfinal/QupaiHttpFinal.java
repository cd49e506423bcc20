/*
 * Stand-in for the short-video recorder SDK's HTTP client set-up (the SDK can't be had). The
 * stand-in recorder fetches nothing, so setting up only marks the client ready.
 */
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    private boolean ready;

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
        ready = true;
    }
}
