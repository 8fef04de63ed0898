/*
 * Loads bitmaps on a fixed thread pool, newest request first, and sets each one on the main thread
 * only if the view still wants that path. loadImage tags the view with its path and wraps the
 * download in a task. addTask queues that task and submits one pool job, which pops the newest
 * queued task. The result is posted to mUIHandler, which checks the tag before setting the bitmap.
 */
package com.nordato.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类：线程池在后台下载，主线程设置图片
 */
public class ImageLoader {

	private static ImageLoader mInstance;

	// 队列的调度方式：后加入的先加载
	public enum Type {
		LIFO
	}

	/**
	 * Pool size is fixed by the first getInstance call.
	 */
	private ExecutorService mThreadPool;
	/**
	 * Guarded by the instance lock; tasks are added in addTask and removed by pool jobs.
	 */
	private LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	// 根据path为imageview设置图片
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		// The tag records the latest requested path for this view; the check before setting the
		// bitmap compares against it.
		imageView.setTag(path);// 防止复用的item显示别的图片
		addTask(new Runnable() {
			@Override
			public void run() {
				// A network load goes through DownloadImgUtils; otherwise the path is decoded as a
				// local file, which gives null if it cannot be read.
				final Bitmap bm = isFromNet ? DownloadImgUtils.downloadImgByUrl(path, imageView)
						: BitmapFactory.decodeFile(path);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// For example, a row tagged A is rebound to B; when A's bitmap arrives the
						// tag is B, so A is dropped.
						if (bm != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private synchronized void addTask(Runnable runnable) {
		mTaskQueue.add(runnable);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (ImageLoader.this) {
					// Each pool job runs the newest queued task rather than the one it was
					// submitted with. Because every add submits exactly one job, the queue is
					// never empty when removeLast runs.
					task = mTaskQueue.removeLast();
				}
				task.run();
			}
		});
	}
}
