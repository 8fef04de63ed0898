// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (pull-to-refresh library, served by no registry):
// a vertical LinearLayout holding the real list/grid; pulling past its top or bottom calls onRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉提示：刷新时显示 */
	protected final TextView mIndicator;
	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private CharSequence mLastUpdated;
	private final float mPullDistance;
	private float mDownY;
	private boolean mAtStart, mAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
		mIndicator = new TextView(context);
		mIndicator.setGravity(android.view.Gravity.CENTER);
		mIndicator.setPadding(0, 10, 0, 10);
		mIndicator.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		if (mIndicator.getParent() == null) {
			addView(mIndicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 子类建出被包的列表；可把 mIndicator 放进列表（否则放在列表上方） */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label;
				showIndicator();
			}
		};
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mIndicator.setVisibility(GONE);
	}

	private void showIndicator() {
		mIndicator.setText(mLastUpdated == null ? "正在刷新..." : "正在刷新...\n" + mLastUpdated);
	}

	/** 按下时列表已在顶端（或底端），再往下（往上）拉过一段距离后松手，即刷新 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mAtStart = !mRefreshableView.canScrollVertically(-1);
			mAtEnd = !mRefreshableView.canScrollVertically(1);
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			// Unlike the library, whose default mode refreshes only on a pull down from the start,
			// this stub also refreshes on a pull up from the end, and no header follows the finger
			// while pulling.
			if ((mAtStart && dy > mPullDistance) || (mAtEnd && -dy > mPullDistance)) {
				refresh();
			}
			break;
		}
		return handled;
	}

	private void refresh() {
		if (mRefreshing || mOnRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		showIndicator();
		mIndicator.setVisibility(View.VISIBLE);
		mOnRefreshListener.onRefresh(this);
	}
}
