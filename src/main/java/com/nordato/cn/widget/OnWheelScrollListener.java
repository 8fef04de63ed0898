package com.nordato.cn.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when any of the wheel is started to scroll
 * <li> After that the onScrollingFinished() method will be called automatically.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 滚轮滚动开始监听
     * @param wheel
     *            the wheel view which is scrolled
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 滚轮滚动停止监听
     * @param wheel
     *            the wheel view which was scrolled
     */
    void onScrollingFinished(WheelView wheel);
}
