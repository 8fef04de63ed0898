package com.nordato.cn.widget;

/**
 * Wheel adapter interface.
 * 滚轮适配器接口
 */
public interface WheelAdapter {

    /**
     * 
     * @return item的个数
     */
    int getItemsCount();

    /**   
     * 
     * @return 通过position获得截断的字符串
     */
    String getItem(int index);

    /**
     * 
     * @return 最大的字符串的长度,用于确定滚轮的宽度
     */
    int getMaximumLength();
}
