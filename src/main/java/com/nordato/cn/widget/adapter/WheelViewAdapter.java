package com.nordato.cn.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 * 滚轮Item适配器
 */
public interface WheelViewAdapter {

    /** 
     * 
     * @return wheel view的个数
     */
    public int getItemsCount();

    /** 
     * 
     * @param index item view的索引
     * @param convertView 旧的view
     * @param parent 父view
     * @return 滚轮的Item view 
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /** 
     * 
     * @return 空的item view 不够的时候在底部和顶部填充，防止不平滑的显示wheel view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个数据观察的观察对象
     * @param observer 监听的 observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /** 
     * 注销一个数据观察的观察对象
     * @param observer 移除的 observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
