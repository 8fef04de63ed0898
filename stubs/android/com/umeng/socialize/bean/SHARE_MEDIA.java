// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (UMeng share SDK, served by no registry): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * The SDK's enum also has QQ, SINA and other platforms.
	 */
	WEIXIN, WEIXIN_CIRCLE
}
