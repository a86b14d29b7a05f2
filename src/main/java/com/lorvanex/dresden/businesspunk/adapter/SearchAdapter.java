package com.lorvanex.dresden.businesspunk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;

import java.util.ArrayList;

/**
 * The pages a search found, each row showing the page's printed label. pages holds 0-based page
 * indexes into BusinessPunkBase.PaginationList; the activity handles a tap on a row.
 */
public class SearchAdapter extends BaseAdapter {

	private ReadingLayoutActivity mContext;
	/**
	 * This is the caller's list, not a copy, so Clear empties it for the caller too.
	 */
	private ArrayList<Integer> pages;

	public SearchAdapter(ReadingLayoutActivity c, ArrayList<Integer> pages) {
		this.mContext = c;
		this.pages = pages;
	}

	/** Remove all elements. */
	public void Clear() {
		pages.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Integer getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The row is inflated without being attached, so the parent's layout params apply and
			// the list adds the row itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.search_item, parent, false);
		}
		TextView pageNo = (TextView) view.findViewById(R.id.page_no);
		// Every stored index must be valid in PaginationList, or get throws. The label is
		// page_text, a space, then the page's number.
		pageNo.setText(mContext.getResources().getString(R.string.page_text) + " "
				+ BusinessPunkBase.PaginationList.get(pages.get(position)).getPageNo());
		return view;
	}
}
