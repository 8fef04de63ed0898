package com.nordato.cn.adapter;

/**
 * 主页消息适配器：只被 TopXiaoxiManager 引用为类型，未被使用
 */
public class TopXiaoxiAdapter {
}
