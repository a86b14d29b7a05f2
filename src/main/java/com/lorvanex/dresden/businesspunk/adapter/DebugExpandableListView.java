package com.lorvanex.dresden.businesspunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * An ExpandableListView nested in a row of an outer list. There it would get the height of one
 * row only, so it takes the height of its first rows instead, as many as setRows says.
 */
public class DebugExpandableListView extends ExpandableListView {

	/**
	 * Number of rows whose height the view takes. It is 0 until setRows is called, which leaves a
	 * height of the padding only.
	 */
	private int rows;

	public DebugExpandableListView(Context context) {
		super(context);
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * The height is the padding plus the heights of the first rows, with the dividers between
	 * them; a row with a fixed height in its layout params keeps it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets the measured width that the rows below are measured against.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		// Without an adapter, or with fewer items than rows, the count shrinks to what exists.
		int count = (adapter == null) ? 0 : Math.min(rows, adapter.getCount());
		// Rows get the list's inner width exactly, and it never goes below 0.
		int rowWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = row.getLayoutParams();
			int rowHeightSpec = (lp != null && lp.height > 0)
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			row.measure(rowWidthSpec, rowHeightSpec);
			// Dividers come only between rows: three rows of 50 with a divider of 2 give 154 plus
			// the padding.
			height += row.getMeasuredHeight() + ((i > 0) ? getDividerHeight() : 0);
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}
}
