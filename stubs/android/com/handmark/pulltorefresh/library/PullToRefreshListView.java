// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (pull-to-refresh library, served by no registry):
// a real ListView whose header row (position 0) is the pull indicator, so data rows start at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		FrameLayout header = new FrameLayout(context);
		header.addView(mIndicator, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lv.addHeaderView(header, null, false);
		return lv;
	}
}
