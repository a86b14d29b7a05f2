package com.lorvanex.dresden.businesspunk.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter for AmazingListView whose items fall into sections. Subclasses build the rows in
 * getAmazingView and show or hide a row's section header in bindSectionHeader; the first row of
 * each section shows it.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * These states are read by AmazingListView.configureHeaderView.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * For subclasses that load their items page by page; this list asks for no further pages.
	 */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows the header of the section of position in the pinned header view, with the given alpha
	 * (0 to 255).
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// A row shows its header only when it is the first row of its section.
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	/**
	 * With position the first visible row: gone on an empty list, pushed up on the last row of a
	 * section (the next section's header comes up under it), else visible.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		// With sections starting at 0 and 5, position 4 finds the next section at 5 and so is the
		// last row of its section.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}
}
