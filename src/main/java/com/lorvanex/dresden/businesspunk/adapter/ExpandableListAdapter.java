/*
 * Feeds a two-level ExpandableListView of bookmarks: each group is an entry of
 * BookmarkActivity.WeblinkBookmarkCheck, and its children are the BookmarkData list at the same
 * index in dataList. While BookmarkActivity.WeblinkBookmark is non-empty, a group also gets one
 * extra child, a nested DebugExpandableListView backed by Level2ExListAdapter.
 * Level2GroupExpandListener resizes that nested list when it is toggled, and Level2ChildListener
 * opens the clicked web link. Ordinary children show a page thumbnail read from the SD card and,
 * in edit mode, a delete button that calls delete. delete changes dataList and the static
 * WeblinkBookmarkCheck together, and notifyUI refreshes the list on the UI thread.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BookmarkActivity;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.HomePage;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.TextViewGeorgiaBold;
import com.lorvanex.dresden.businesspunk.tools.Utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;
	/**
	 * When true, bookmark rows show the select_bookmark button wired to delete; setDeleteOption
	 * switches it and refreshes the list.
	 */
	boolean isEdit;
	Activity act;
	ArrayList<BookmarkData> sortedData;
	/**
	 * The outer index is the group position and must stay aligned with
	 * BookmarkActivity.WeblinkBookmarkCheck; delete removes entries from this list, which is the
	 * instance passed to the constructor.
	 */
	ArrayList<ArrayList<BookmarkData>> dataList;

	public ExpandableListAdapter(final Context c,
			ArrayList<ArrayList<BookmarkData>> dataList, boolean isEdit,
			Activity act) {

		mContext = c;
		this.dataList = dataList;
		this.isEdit = isEdit;
		this.act = act;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside dataList; getChildView calls it only
	 * on its plain bookmark path.
	 */
	public BookmarkData getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * With web links present, each group reports its bookmarks plus one slot for the nested
	 * web-link list: 3 bookmarks give 4 children, and a group past the end of dataList gives 1.
	 * With no web links, an empty dataList gives 0.
	 */
	public int getChildrenCount(int groupPosition) {
		Log.e("dataList size", "" + dataList.size());

		if (BookmarkActivity.WeblinkBookmark.size() > 0) {
			if (dataList.size() > 0 && groupPosition < dataList.size()) {
				return (dataList.get(groupPosition).size() + 1);
			}
			else {
			return 1;
			}
		}

		// Assumes groupPosition is inside dataList whenever dataList is non-empty.
		if (dataList.size() != 0)
			return dataList.get(groupPosition).size();
		else
			return dataList.size();
	}

	/**
	 * Builds the header view for getGroupView: full width, 64 pixels high and 36 pixels of left
	 * padding, in raw pixels as passed.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 64);

		TextViewGeorgiaBold textView = new TextViewGeorgiaBold(mContext);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Set the text starting position
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}

	/**
	 * A nested web-link list is returned in three cases: dataList is empty while web links exist;
	 * childPosition is the extra slot counted by getChildrenCount; or the group lies beyond
	 * dataList. Every other case builds a bookmark_item row.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View convertView1;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (BookmarkActivity.WeblinkBookmark.size() > 0
				&& dataList.size() == 0) {

			Log.e("BookmarkActivity.WeblinkBookmark.size()", ""
					+ BookmarkActivity.WeblinkBookmark.size());
			DebugExpandableListView dev = new DebugExpandableListView(mContext);
			// Starts one row high, and Level2GroupExpandListener grows the list when its header
			// expands.
			dev.setRows(1);

			// Every nested adapter gets the whole WeblinkBookmark list plus this group's key from
			// WeblinkBookmarkCheck and its index.
			Level2ExListAdapter adapter = new Level2ExListAdapter(mContext,
					BookmarkActivity.WeblinkBookmark, isEdit, act,
					BookmarkActivity.WeblinkBookmarkCheck.get(groupPosition), groupPosition);
			dev.setAdapter(adapter);
			dev.setPadding(0, 15, 0, 0);
			dev.setGroupIndicator(null);
			dev.setOnGroupClickListener(new Level2GroupExpandListener(
					groupPosition));
			dev.setOnChildClickListener(new Level2ChildListener());

			final ColorDrawable sage = new ColorDrawable(mContext
					.getResources().getColor(R.color.gray));
			dev.setDivider(sage);
			dev.setChildDivider(sage);
			dev.setDividerHeight(1);
			dev.setSelector(R.drawable.listselector);
			convertView1 = dev;
			convertView1.setBackgroundColor(mContext.getResources().getColor(R.color.orange_Text));

		} else {

			if (groupPosition < dataList.size()) {
				if (BookmarkActivity.WeblinkBookmark.size() > 0
						&& childPosition >= dataList.get(groupPosition).size()) {

					Log.e("BookmarkActivity.WeblinkBookmark.size()", ""
							+ BookmarkActivity.WeblinkBookmark.size());
					DebugExpandableListView dev = new DebugExpandableListView(
							mContext);

					dev.setRows(1);

					Level2ExListAdapter adapter = new Level2ExListAdapter(
							mContext, BookmarkActivity.WeblinkBookmark,
							isEdit, act, BookmarkActivity.WeblinkBookmarkCheck.get(groupPosition), groupPosition);
					dev.setAdapter(adapter);
					dev.setPadding(0, 15, 0, 0);
					dev.setGroupIndicator(null);

					final ColorDrawable sage = new ColorDrawable(mContext
							.getResources().getColor(R.color.gray));
					dev.setDivider(sage);
					dev.setChildDivider(sage);
					dev.setDividerHeight(1);
					dev.setSelector(R.drawable.listselector);

					dev.setOnGroupClickListener(new Level2GroupExpandListener(
							groupPosition));
					dev.setOnChildClickListener(new Level2ChildListener());
					convertView1 = dev;
					convertView1.setBackgroundColor(mContext.getResources().getColor(R.color.orange_Text));
					return convertView1;
				}

			} else {

				if (BookmarkActivity.WeblinkBookmark.size() > 0) {
					Log.e("BookmarkActivity.WeblinkBookmark.size()", ""
							+ BookmarkActivity.WeblinkBookmark.size());
					DebugExpandableListView dev = new DebugExpandableListView(
							mContext);

					dev.setRows(1);

					Level2ExListAdapter adapter = new Level2ExListAdapter(
							mContext, BookmarkActivity.WeblinkBookmark,
							isEdit, act, BookmarkActivity.WeblinkBookmarkCheck.get(groupPosition), groupPosition);
					dev.setAdapter(adapter);
					dev.setGroupIndicator(null);
					dev.setPadding(0, 15, 0, 0);

					final ColorDrawable sage = new ColorDrawable(mContext
							.getResources().getColor(R.color.gray));
					dev.setDivider(sage);
					dev.setChildDivider(sage);
					dev.setDividerHeight(1);
					dev.setSelector(R.drawable.listselector);

					dev.setOnGroupClickListener(new Level2GroupExpandListener(
							groupPosition));
					dev.setOnChildClickListener(new Level2ChildListener());
					convertView1 = dev;
					convertView1.setBackgroundColor(mContext.getResources().getColor(R.color.orange_Text));
					return convertView1;

				}
			}

			convertView1 = convertView;
			if (convertView1 == null)
				inflater.inflate(R.layout.bookmark_item, null);

			convertView1 = inflater.inflate(R.layout.bookmark_item, null);

			ViewHolder holder = new ViewHolder();

			holder.thumbnail = (ImageView) convertView1
					.findViewById(R.id.thumbnail);
			holder.bookmarkText = (TextView) convertView1
					.findViewById(R.id.bookmark_text);

			holder.bookmarkPageNo = (TextView) convertView1
					.findViewById(R.id.bookmark_page_no);

			// Pads to at least three digits: 4 becomes "004", 123 stays "123" and 1234 stays
			// "1234".
			NumberFormat numberFormat = new DecimalFormat("###000");

			// getPageNo is zero-based, so 1 is added before formatting.
			String pageNo = numberFormat.format(getChild(groupPosition,
					childPosition).getPageNo() + 1);

			// For issue name N, isPublic value P and pageNo 4, this gives SD_CARD_PATH +
			// "N/P/thumbnailimage/LK_N_0005_small.jpg", because "0" is prepended to the padded
			// "005".
			String imgPath = Constants.SD_CARD_PATH
					+ getChild(groupPosition, childPosition).getIssueName()
					+ "/" + getChild(groupPosition, childPosition).getIsPublic()
					+ "/thumbnailimage/" + "LK_"
					+ getChild(groupPosition, childPosition).getIssueName()
					+ "_" + "0" + pageNo + "_small" + ".jpg";
			Log.e("imgPath Bookmark", "" + imgPath);

			System.out.println("imgPath: " + imgPath);

			Log.e("pageNo Bookmark",
					""
							+ (getChild(groupPosition, childPosition)
									.getPageNo() + 1));

			// decodeFile returns null when the file is missing or cannot be decoded, and the
			// drawable then holds no bitmap.
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			BitmapDrawable dr = new BitmapDrawable(bitmap);

			if (dr != null)
				holder.thumbnail.setImageDrawable(dr);
			holder.bookmarkText.setText(getChild(groupPosition, childPosition)
					.getBookmarkText());
			// The label uses getPagination from the data, not the pageNo computed above.
			holder.bookmarkPageNo.setText(mContext.getResources().getString(
					R.string.page_text)
					+ " "
					+ getChild(groupPosition, childPosition).getPagination());

			if (isEdit) {

				Button delete = ((Button) convertView1
						.findViewById(R.id.select_bookmark));

				delete.setVisibility(View.VISIBLE);
				// The listener captures the positions this row was bound with, and delete acts on
				// those indexes when clicked.
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						delete(groupPosition, childPosition);

					}
				});

			} else {
				convertView1.findViewById(R.id.select_bookmark)
						.setVisibility(View.GONE);
			}

			Log.e("convertView H 222", "" + convertView1.getHeight());
			Log.e("convertView H 222", "" + convertView1.getMeasuredHeight());
		}

		return convertView1;
	}

	/**
	 * Sorts the given list in place by ascending pageNo through pairwise swaps and returns that
	 * same list. [5,2,9,1] becomes [1,5,9,2] after i=0, [1,2,9,5] after i=1 and [1,2,5,9] after
	 * i=2. An empty or single-item list is left unchanged.
	 */
	public ArrayList<BookmarkData> sortingPages(ArrayList<BookmarkData> sortData) {

		for (int i = 0; i < sortData.size() - 1; i++) {

			for (int j = i + 1; j < sortData.size(); j++) {
				if (sortData.get(i).getPageNo() > sortData.get(j).getPageNo()) {

					BookmarkData tempData = sortData.get(i);
					sortData.set(i, sortData.get(j));
					sortData.set(j, tempData);

				}
			}
		}
		return sortData;
	}

	/**
	 * Holds the three views getChildView looks up in each bookmark row.
	 */
	static class ViewHolder {
		ImageView thumbnail;

		TextView bookmarkText;

		TextView bookmarkPageNo;

	}

	/**
	 * Throws for a group position past dataList, which getGroupCount allows.
	 */
	public ArrayList<BookmarkData> getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	/**
	 * Counts WeblinkBookmarkCheck rather than dataList, so there can be more groups than dataList
	 * entries; that is why the child methods check bounds.
	 */
	public int getGroupCount() {
		return BookmarkActivity.WeblinkBookmarkCheck.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Each group header looks up IssueInfo by Issue_Name equal to the group's key and shows column
	 * index 4 of the first match. With no match, it falls back to updateIssueName. Both branches
	 * do the same work.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {


		TextView textView = getGenericView();

		// This branch runs only when groupPosition is greater than dataList.size(), so the group has
		// no bookmarks to read a name from: like every other case, it is titled from
		// WeblinkBookmarkCheck.
		if (dataList.size() > 0 && dataList.size() < groupPosition) {


			textView.setBackgroundColor(mContext.getResources().getColor(
					R.color.header_Text_color));
			textView.setTextSize(25);
			textView.setTextColor(Color.WHITE);
			Utility util = new Utility();
			// Single quotes in the key are doubled so it stays one SQL string literal: a'b becomes
			// 'a''b'.
			Cursor cursor = util.getCursor(mContext,
					BusinessPunkBase.dataBaseObj, "IssueInfo",
					"Issue_Name = '"
							+ String.valueOf(BookmarkActivity.WeblinkBookmarkCheck.get(groupPosition))
									.replace("'", "''")
							+ "'", null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToNext();

				textView.setText(cursor.getString(4));

			} else {
				textView.setText(updateIssueName(BookmarkActivity.WeblinkBookmarkCheck
						.get(groupPosition)));
			}
			// The cursor is detached from the activity's management before it is closed here.
			act.stopManagingCursor(cursor);
			cursor.close();

		} else {

			textView.setBackgroundColor(mContext.getResources().getColor(
					R.color.header_Text_color));
			textView.setTextSize(25);
			textView.setTextColor(Color.WHITE);
			Utility util = new Utility();
			Cursor cursor = util.getCursor(mContext,
					BusinessPunkBase.dataBaseObj,
					"IssueInfo",
					"Issue_Name = '"
							+ String.valueOf(BookmarkActivity.WeblinkBookmarkCheck.get(groupPosition))
									.replace("'", "''")
							+ "'", null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToNext();

				textView.setText(cursor.getString(4));

			} else {
				textView.setText(updateIssueName(BookmarkActivity.WeblinkBookmarkCheck
						.get(groupPosition)));
			}
			act.stopManagingCursor(cursor);
			cursor.close();

		}
		return textView;
	}

	/**
	 * "AB_xCD" gives "CD/AB". A name without "_" makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String updateIssueName(String name) {
		// Text after the first underscore (skipping one character), "/", then the text before it
		return (name.substring(name.indexOf("_") + 2) + "/" + name.substring(0,
				name.indexOf("_")));
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		// Ids are positions, which shift when a group or bookmark is deleted.
		return false;
	}

	public void setDeleteOption(boolean isDelete) {
		this.isEdit = isDelete;
		notifyUI();
	}

	/**
	 * The database deletion goes through BookmarkActivity first, because it reads the page and
	 * issue from the item that the next line removes.
	 */
	public void delete(int groupPosition, int childPosition) {
		((BookmarkActivity) mContext)
				.deleteBookmark(dataList.get(groupPosition).get(childPosition)
						.getPageNo(), dataList.get(groupPosition).get(childPosition).getIssueName());
		dataList.get(groupPosition).remove(childPosition);

		// While web links exist, an emptied group is kept because it still holds the nested
		// web-link list.
		if (dataList.get(groupPosition).size() == 0
				 && BookmarkActivity.WeblinkBookmark.size() == 0) {
			Log.e("Remove", "Remove");
			dataList.remove(groupPosition);
			if (BookmarkActivity.WeblinkBookmark.size() == 0)
			{
				// Removing the same index from both lists keeps group positions aligned with
				// dataList.
				BookmarkActivity.WeblinkBookmarkCheck.remove(groupPosition);
			}

			if (dataList.size() == 0) {
				((Activity) mContext)
						.findViewById(R.id.no_bookmark)
						.setVisibility(View.VISIBLE);

				((BookmarkActivity) mContext).allItemDeleted();
			}

		}
		notifyUI();
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread, so callers on any thread can use it. mContext
	 * must be an Activity.
	 */
	public void notifyUI() {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * childPosition indexes BookmarkActivity.WeblinkBookmark directly. Online, the link opens in
	 * HomePage's reader; offline, an alert is shown. Returning false leaves the click unconsumed.
	 */
	class Level2ChildListener implements OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, final View v,
				int groupPosition, int childPosition, long id) {

			{
				if (!BusinessPunkBase.isOfflineMode) {
					
					String url = BookmarkActivity.WeblinkBookmark.get(childPosition).getUrl();
					
					Log.e("url", url);
					Intent intent = new Intent(mContext,
                            HomePage.class);
					intent.putExtra("isReaderOpen", true);
					intent.putExtra("inReader", true);
                    intent.putExtra("ReaderUrl", url);
                    mContext.startActivity(intent);
				} else {
					Utility utl = new Utility();
	                utl.alertboxOkWithNoFunctionlity(mContext, mContext.getResources().getString(R.string.offline_mode_header), mContext.getResources().getString(R.string.offline_mode_message));
				
				}
			}

			return false;
		}
	}

	/**
	 * Expands or collapses the nested group by hand and returns true so the default toggle does
	 * not undo it. The nested list's row count is then set to match, and the outer bookmarkList is
	 * asked to lay out again so the enclosing row re-measures.
	 */
	class Level2GroupExpandListener implements OnGroupClickListener {
		private int level1GroupPosition;

		public Level2GroupExpandListener(int level1GroupPosition) {
			this.level1GroupPosition = level1GroupPosition;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			if (parent.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}

			if (parent instanceof DebugExpandableListView) {
				DebugExpandableListView dev = (DebugExpandableListView) parent;
				// Reset the rows of the child list view
				if (parent.isGroupExpanded(groupPosition)) {

					dev.setRows(calculateRowCount(level1GroupPosition, parent));
				} else {
					dev.setRows(1);
				}
			}

			BookmarkActivity.bookmarkList.requestLayout();
			return true;
		}

	}

	// Number of rows the nested list needs when expanded: one per web link plus its header

	private int calculateRowCount(final int level1, final ExpandableListView level2view) {

		// With 3 web links the expanded nested list gets 4 rows.
		return BookmarkActivity.WeblinkBookmark.size() + 1;
	}
}
