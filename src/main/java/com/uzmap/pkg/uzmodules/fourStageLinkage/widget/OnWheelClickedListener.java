package com.uzmap.pkg.uzmodules.fourStageLinkage.widget;

/**
 * Told when a row of a wheel is tapped.
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel
     *            the wheel that was tapped
     * @param itemIndex
     *            the index of the tapped row
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
