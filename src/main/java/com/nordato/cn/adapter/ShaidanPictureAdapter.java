/*
 * Shows one picture per row, loaded from each map's "bimg" path through the shared ImageLoader. No
 * ViewHolder is used, so the ImageView is looked up on every bind. XiaoxiDetailAdapter reuses this
 * class unchanged.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 晒单图片列表，每行一张图(bimg)
 */
public class ShaidanPictureAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public ShaidanPictureAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picture, null);
		}
		String url = data.get(position).get("bimg").toString();
		String imageUrl = "http://" + url.replace('\\', '/');
		// loadImage tags the view with this URL, so when a recycled row later asks for another
		// URL, the older download is discarded.
		mImageLoader.loadImage(imageUrl, (ImageView) convertView.findViewById(R.id.iv_picture), true);
		return convertView;
	}
}
