/*
 * Linear layout manager for the chat list whose smooth-scroll speed is chosen each time a scroll
 * starts. Each smooth scroll builds a scroller whose time per pixel depends on two things: the
 * chat adapter's static showPosition flag and the MILLISECONDS_PER_INCH field, which setSpeedSlow
 * and setSpeedFast change.
 */
package com.tencent.live.heardermessage;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.tencent.qcloud.xiaozhibo.logic.TCChatMessageListAdapter;

public class TCChatMessageListLinearLayoutManger extends LinearLayoutManager{
    private float MILLISECONDS_PER_INCH = 1f;
    private Context contxt;

    public TCChatMessageListLinearLayoutManger(Context c) {
        super(c);
        contxt = c;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,RecyclerView.State state, final int position){
        LinearSmoothScroller linearsmoothscroller  = new LinearSmoothScroller(recyclerView.getContext()){
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return TCChatMessageListLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. With showPosition false (the adapter last bound
                // a row more than 50 from the end) it is 0.01/density, e.g. 0.005 at density 2;
                // otherwise it is the field divided by density.
                if (TCChatMessageListAdapter.showPosition) {
                    return MILLISECONDS_PER_INCH / displayMetrics.density;
                }else{
                    return 0.01f / displayMetrics.density;
                }
            }
        };
        linearsmoothscroller.setTargetPosition(position);
        startSmoothScroll(linearsmoothscroller);
    }

    public void setSpeedSlow() {
        MILLISECONDS_PER_INCH = 1;
    }

    public void setSpeedFast() {
        // Scaled by density so the division cancels it: at density 3 the field is 0.03 and the
        // speed comes out at 0.01 ms per pixel.
        MILLISECONDS_PER_INCH = 0.01f*contxt.getResources().getDisplayMetrics().density;
    }
}
