// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView (pull-to-refresh library, served by no registry):
// a real GridView (no header: data items start at position 0), the pull indicator sits above it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(View.NO_ID);
		return gv;
	}
}
