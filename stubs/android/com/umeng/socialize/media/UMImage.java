// Stand-in for com.umeng.socialize.media.UMImage (UMeng share SDK, served by no registry): an image to share, from a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/**
	 * Keeps nothing, where the SDK's UMImage holds the drawable resId names.
	 */
	public UMImage(Context context, int resId) {
	}
}
