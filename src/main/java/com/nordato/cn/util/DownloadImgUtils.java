/*
 * Fetches an image over HTTP in one of two ways: it streams the raw bytes into a file, or it
 * decodes them into a Bitmap scaled down for an ImageView. Both methods catch any Exception, print
 * it and report failure as false or null. Both close their streams in finally on every path.
 */
package com.nordato.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImgUtils {
	
	// 根据URL下载图片并保存到文件
	@SuppressWarnings("resource")
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);

			// Copies in 512-byte chunks until read returns -1 at end of stream. If an exception
			// occurs part way, the bytes already written stay in the file and the method returns
			// false.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	// 根据URL下载图片，并按ImageView的尺寸压缩
	@SuppressWarnings("resource")
	public static Bitmap downloadImgByUrl(String urlStr,
			ImageView imageview) {
		FileOutputStream fos = null;
		InputStream is = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			is.mark(Integer.MAX_VALUE); // the bounds pass may read the whole picture before reset()
			Bitmap bmp = null;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills only opts.outWidth and opts.outHeight
			// and returns no bitmap. Those sizes feed the sample-size calculation below.
			BitmapFactory.decodeStream(is, null, opts);
			
			// 压缩图片
			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageViewSize.width, imageViewSize.height);
			opts.inJustDecodeBounds = false; // 设置opts的inJustDecodeBounds属性为false，表示当要使用图片时再加载图片。
			// Rewinds to the mark so the second decode starts from the picture's first byte.
			is.reset();
			bmp = BitmapFactory.decodeStream(is, null, opts);
			
			conn.disconnect();
			
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	
}
