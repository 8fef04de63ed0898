/*
 * Computes the decode size wanted for an ImageView and the BitmapFactory sample size needed to
 * reach it. getImageViewSize falls back through several sources per dimension.
 * caculateInSampleSize compares the image's decoded bounds with that target.
 */
package com.nordato.cn.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 图片压缩的尺寸工具
 */
public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	// 根据ImageView取得适当的压缩宽和高
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();// 实际宽度
		// Fallback order: measured size, then the layout parameter, then the max size, then the
		// screen size. MATCH_PARENT and WRAP_CONTENT are negative, so they fall through.
		if (width <= 0 && lp != null) {
			width = lp.width;// 布局中声明的宽度
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();// 最大值
		}
		// Integer.MAX_VALUE is what getMaxWidth returns when no maximum is set, so it is treated
		// as unknown.
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = displayMetrics.widthPixels;// 屏幕宽度
		}

		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		// Same fallback for height, ending at the screen height.
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	// 根据需求的宽和高以及图片实际的宽和高计算SampleSize
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// outWidth and outHeight must already be filled in, for example by decoding with
		// inJustDecodeBounds.
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// For example, 1000x800 into 200x200 gives round(5.0)=5 and round(4.0)=4, so the sample
		// size is 5. An image that fits in both dimensions keeps 1.
		if (width > reqWidth || height > reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			// The outer max keeps the result at least 1.
			inSampleSize = Math.max(1, Math.max(widthRadio, heightRadio));
		}
		return inSampleSize;
	}
}
