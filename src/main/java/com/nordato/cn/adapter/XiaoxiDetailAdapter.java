/*
 * Reuses ShaidanPictureAdapter unchanged, so each map needs a "bimg" image path.
 */
package com.nordato.cn.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 活动详情图片列表，与晒单图片相同(bimg)
 */
public class XiaoxiDetailAdapter extends ShaidanPictureAdapter {

	public XiaoxiDetailAdapter(List<Map<String, Object>> data, Context context) {
		super(data, context);
	}
}
