package com.nordato.cn.util;

/**
 * 
 * 封装网络请求返回信息类
 *
 */
public interface IHandlerBack {

	// 请求返回信息
	void iHandlerBack(String msg);

}
