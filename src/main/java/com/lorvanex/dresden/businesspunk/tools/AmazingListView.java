/*
 * A ListView that draws a pinned header for the section at the top over its rows. The header is
 * measured and laid out by hand beside the list, then placed by configureHeaderView after each
 * layout and each scroll, using the AmazingAdapter's state for the first visible row. dispatchDraw
 * paints the rows first and the header last, only while it is marked visible. Each constructor
 * makes the list its own scroll listener, which the header updates depend on.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the topmost section pinned above its rows. The pinned header
 * is filled by the AmazingAdapter's configurePinnedHeader whenever the list scrolls.
 */
public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private AmazingAdapter adapter;

	public AmazingListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter is kept as null, which makes configureHeaderView return at once, so no
		// header is placed.
		this.adapter = (adapter instanceof AmazingAdapter) ? (AmazingAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it gets no measurement unless given one
			// here.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Placing it on layout too puts the header right before the first scroll event.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Fills the pinned header for the first visible position; on the last row of a section it is
	 * pushed up by the amount that row has left the top, and fades as it goes.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || adapter == null) {
			return;
		}
		int state = adapter.getPinnedHeaderState(position);
		// Kept for dispatchDraw: in the gone state the header stays where it was and is simply not
		// drawn.
		mHeaderViewVisible = state != AmazingAdapter.PINNED_HEADER_GONE;
		if (!mHeaderViewVisible) {
			return;
		}
		int headerHeight = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		View firstView = getChildAt(0);
		// Only while the section's last row is partly above the header height: height 40 with
		// bottom at 30 gives y = -10 and alpha 255 * 30 / 40 = 191.
		if (state == AmazingAdapter.PINNED_HEADER_PUSHED_UP && firstView != null && firstView.getBottom() < headerHeight) {
			y = firstView.getBottom() - headerHeight;
			alpha = 255 * (headerHeight + y) / headerHeight;
		}
		adapter.configurePinnedHeader(mHeaderView, position, alpha);
		// Measured again at the old size, exactly, after the adapter has filled in the header's
		// content.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderView.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
