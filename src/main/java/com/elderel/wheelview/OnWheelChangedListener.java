package com.elderel.wheelview;

/**
 * Receives the previous and new current-item indexes whenever a wheel's selection changes.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    public void onChanged(WheelView wheel,int oldValue,int newValue);
}
