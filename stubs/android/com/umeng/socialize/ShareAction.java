// Stand-in for com.umeng.socialize.ShareAction (UMeng share SDK, served by no registry).
// There is no share service here: share() shares nothing and tells the callback so (onError).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * The with* calls drop their argument; the SDK shares it.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	/** 没有分享服务：什么也没分享出去 */
	public void share() {
		if (listener != null) {
			listener.onError(platform, new UnsupportedOperationException("no share service"));
		}
	}
}
