/*
 * Downloads one image on a new thread through DownloadImgUtils and sets it on the ImageView via a
 * main-looper Handler. A null bitmap leaves the view unchanged.
 */
package com.nordato.cn.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 开线程下载网络图片并设置到ImageView
 */
public class GetImage {

	/**
	 * Bound to the main looper, so the bitmap is always set on the UI thread, whichever thread
	 * calls getData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void getData(final ImageView imageView, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(url, imageView);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
