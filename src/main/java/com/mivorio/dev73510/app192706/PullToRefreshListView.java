package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list (id android.R.id.list, so list activities find it) under a refresh row. Pulling down at
 * the top refreshes from the header; reaching the end of a longer list asks for more below.
 */
public class PullToRefreshListView extends LinearLayout implements AbsListView.OnScrollListener {
	private static final int PULL_DISTANCE = 80;
	private final ListView listView;
	private final TextView refreshRow;
	private StateListener refreshListener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean refreshing = false;
	private boolean headerRefreshing = false;
	private int endCountLoaded = -1;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		refreshRow = new TextView(context);
		refreshRow.setPadding(8, 8, 8, 8);
		refreshRow.setText("Pull to refresh");
		listView.addHeaderView(refreshRow, null, false);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final ListView getRefreshableView() {
		return listView;
	}

	public final void setOnRefreshListener(StateListener listener) {
		refreshListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	/** True while the running refresh was asked for from the header. */
	public final boolean isHeaderRefreshing() {
		return refreshing && headerRefreshing;
	}

	/** Shows the header refresh state for a load the screen starts itself; the listener is not told. */
	public final void setRefreshing() {
		showRefreshing(true);
	}

	/** Ends the refresh state. */
	public final void onRefreshComplete() {
		refreshing = false;
		headerRefreshing = false;
		refreshRow.setText("Pull to refresh");
	}

	private void showRefreshing(boolean fromHeader) {
		refreshing = true;
		headerRefreshing = fromHeader;
		refreshRow.setText("Loading\u2026");
	}

	/** A pull (from the header) or the end of the list: shows it and tells the listener. */
	private void refresh(boolean fromHeader) {
		showRefreshing(fromHeader);
		if (refreshListener != null) {
			refreshListener.onStateChanged();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE) {
				downY = -1;
				refresh(true);
			}
			break;
		default:
			downY = -1;
			break;
		}
		return false;
	}

	private boolean atTop() {
		return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Once per list length, so an end that brings nothing new is not asked for again.
		boolean hasRows = totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
		if (hasRows && !refreshing && firstVisibleItem + visibleItemCount >= totalItemCount && endCountLoaded != totalItemCount) {
			endCountLoaded = totalItemCount;
			refresh(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
