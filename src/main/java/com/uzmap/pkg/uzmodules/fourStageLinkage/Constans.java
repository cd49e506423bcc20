/*
 * Static wheel styling values; only dividerColor has a non-zero default.
 */
package com.uzmap.pkg.uzmodules.fourStageLinkage;

public class Constans {
    public static int color;
    public static int colorActive;
    public static int dividerColor = 0xffeeeeee;    // 分割线颜色，默认#FFEEEEEE
    public static int itemHeight;
    public static int size;
    public static int sizeActive;
}
