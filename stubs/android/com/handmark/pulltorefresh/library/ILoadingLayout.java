// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (pull-to-refresh library, served by no registry).
package com.handmark.pulltorefresh.library;

/** 下拉提示的文字 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
