/*
 * Runs a POST through HttpUtil on an AsyncTask background thread and passes the reply string to an
 * IHandlerBack callback on the main thread. The single shared instance is created lazily. Each
 * requestBase call starts a new task and stores it in currentTask.
 */
package com.nordato.cn.util;

import android.os.AsyncTask;

public class RequestTask {

	private static RequestTask instance;

	public static RequestTask getInstance() {
		if (instance == null) {
			instance = new RequestTask();
		}
		return instance;
	}

	private RequestTask() {

	}

	private AsyncTask<String, String, String> currentTask;

	public final void requestBase(String url, String param,
			IHandlerBack iHandlerBack) {
		System.out.println("url-------------"+url);
		currentTask = new TaskBase(iHandlerBack, url).execute(param);
	}

	class TaskBase extends AsyncTask<String, String, String> {

		private String url;
		private IHandlerBack iHandlerBack;

		public TaskBase(IHandlerBack iHandlerBack, String url) {
			super();
			this.iHandlerBack = iHandlerBack;
			this.url = url;
		}

		@Override
		protected String doInBackground(String... params) {

			// A null url skips the request, and the callback then receives null.
			if (url == null) {
				return null;
			}
			return HttpUtil.getInstance().postAccessServer(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			iHandlerBack.iHandlerBack(result);
		}
	}
}
