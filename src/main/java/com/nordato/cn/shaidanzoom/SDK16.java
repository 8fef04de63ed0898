/*
 * Forwards a Runnable to View.postOnAnimation, which runs it on the next animation frame; needs
 * API level 16.
 */
package com.nordato.cn.shaidanzoom;

import android.annotation.TargetApi;
import android.view.View;

/**SDK16规范 */
@TargetApi(16)    
public class SDK16 {
	
    public static void postOnAnimation(final View currentView, final Runnable newEvent) {
        currentView.postOnAnimation(newEvent);
    }
}
