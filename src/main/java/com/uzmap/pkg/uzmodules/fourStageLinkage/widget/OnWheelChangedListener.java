package com.uzmap.pkg.uzmodules.fourStageLinkage.widget;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel
     *            the wheel whose current item changed
     * @param oldValue
     *            the index it had
     * @param newValue
     *            the index it has now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
