package com.dorrobex.floatbutton.zhaofei;

import java.io.File;

/**
 * The options of one openButton call, as FloatService reads them: the rect in dp, the outline
 * colour as given (FloatService parses it), whether the page is immersive, and the button's
 * picture as a local file (null keeps the layout's own image).
 */
public class FloatConfig {
    private int viewX;
    private int viewY;
    private int viewW;
    private int viewH;
    private String lineColor;
    private boolean inImmerseState;
    private File btnPic;

    public int getViewX() {
        return viewX;
    }

    public void setViewX(int viewX) {
        this.viewX = viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public void setViewY(int viewY) {
        this.viewY = viewY;
    }

    public int getViewW() {
        return viewW;
    }

    public void setViewW(int viewW) {
        this.viewW = viewW;
    }

    public int getViewH() {
        return viewH;
    }

    public void setViewH(int viewH) {
        this.viewH = viewH;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isInImmerseState() {
        return inImmerseState;
    }

    public void setInImmerseState(boolean inImmerseState) {
        this.inImmerseState = inImmerseState;
    }

    public File getBtnPic() {
        return btnPic;
    }

    public void setBtnPic(File btnPic) {
        this.btnPic = btnPic;
    }
}
