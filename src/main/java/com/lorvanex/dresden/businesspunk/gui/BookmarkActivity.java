package com.lorvanex.dresden.businesspunk.gui;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.BookmarkData;
import com.lorvanex.dresden.businesspunk.adapter.ExpandableListAdapter;
import com.lorvanex.dresden.businesspunk.adapter.webLinkBookmarkData;
import com.lorvanex.dresden.businesspunk.tools.Utility;

import java.util.ArrayList;

/**
 * The Class BookmarkActivity is used to show bookmark list.
 */
public class BookmarkActivity extends BusinessPunkBase {
	private String openIssueName;
	private int iPageNumber;
	private boolean isBookmark;
	public static ExpandableListAdapter bookmarkAdapter;
	public static ArrayList<webLinkBookmarkData> WeblinkBookmark = new ArrayList<webLinkBookmarkData>();
	public static ArrayList<String> WeblinkBookmarkCheck = new ArrayList<String>();
	public static int lastSelected = -1;
	public static ArrayList<ArrayList<BookmarkData>> dataList = new ArrayList<ArrayList<BookmarkData>>();
	public static ExpandableListView bookmarkList = null;

	/**
	 * Set the content view, set header and footer icon change according to activity
	 * logic. {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_screen);

		final Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() > display.getHeight()) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
			/** Showing bookmark data */
		    showBookmark();
			
			Log.e("WeblinkBookmarkCheck", String.valueOf(WeblinkBookmarkCheck.size()));
			Log.e("WeblinkBookmarkCheck", "WeblinkBookmarkCheck");

			LinearLayout main_layout = ((LinearLayout) findViewById(R.id.main_layout));
			main_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			int PartitionValue = display.getWidth() / 6;
			ImageView arrow = (ImageView) findViewById(R.id.arrow);
			RelativeLayout.LayoutParams fram_layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Right margin puts the arrow over the fourth of six equal footer slots. Example:
			// width 1200 in portrait gives 200 per slot and a 40px arrow, so the margin is 80 +
			// 600 - 250 - 5 = 425.
			fram_layout_params.setMargins(0, 0, ((PartitionValue - arrow.getDrawable().getIntrinsicWidth()) >> 1)
					+ PartitionValue * 3 - ((isLandscape) ? 525 : 250) - 5, -3);

			fram_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrow.setLayoutParams(fram_layout_params);
			/* check if reader is open */

			openIssueName = "";
			// When the reader is open, the issue currently shown is remembered so a bookmark in
			// the same issue only jumps to its page.
			if (BusinessPunkBase.isReaderOpen) {
				changeHeaderFooterBack();
				openIssueName = selectedIssueName;
			}

	}

	/**
	 * Show bookmark data.
	 */
	public void showBookmark() {
		Cursor cursor = getBookmarkFormDB();
		setBookmark(cursor);
		/* is the popup listview is open */
		isPopup = true;
	}

	/**
	 * To get bookmark list value from database.
	 */
	private Cursor getBookmarkFormDB() {
		/* create object of database */
		Utility util = new Utility();
		/*
		 * Fetch out data from database sorted by issue name and page no and return
		 * the cursor for that data
		 */
		return util.getCursor(this, dataBaseObj, "Bookmark", null, null, "issueName,pageNo");
	}

	/**
	 * Display bookmark list in expandable list view.
	 */

	private void setBookmark(Cursor cursor) {

		// dataList is rebuilt from scratch on every call, and setWebLinkBookmarkCheck then adds
		// one empty group per issue name, so the group at index i always belongs to
		// WeblinkBookmarkCheck.get(i).
		dataList.clear();
		setWebLinkBookmarkCheck(getWebLinkBookmarkFormDBCheck());
		/* get value from cursor */
		String tempGroupName = null;
		ArrayList<BookmarkData> group = null;

		Button edit = (Button) findViewById(R.id.btn_edit_bookmark);
		edit.setBackgroundColor(getResources().getColor(R.color.edit_color));
		
		while (cursor.moveToNext()) {
			
			/* get bookmarked flag from cursor */
			int isBookmarked = cursor.getInt(0);
			/* get issue name from cursor */
			String issueName = cursor.getString(1);
			String isPublic = cursor.getString(2);
			/*
			 * check if tempGroupName name is null for the first time or current issue name
			 * and previous issue name is different then pick the group list of this
			 * issue, or create a new one if the issue has no group yet.
			 */
			if (tempGroupName == null || !issueName.equals(tempGroupName)) {
				tempGroupName = issueName;
				if (WeblinkBookmarkCheck.contains(issueName)) {
					int i = WeblinkBookmarkCheck.indexOf(issueName);
					group = dataList.get(i);

				} else {
					group = new ArrayList<BookmarkData>();
					dataList.add(group);
				}
			}
			/* Get Page no. from cursor */
			int pageNo = cursor.getInt(3);
			/* Get Bookmark text from database which is make by user */
			String bookmarkText = cursor.getString(4);
			/* Get pagination text from database which is pagination of page */
			String PaginationText = cursor.getString(5);
			/*
			 * make object of class BookmarkData which is using for set data in list view
			 */
			BookmarkData dataVal = new BookmarkData();
			/* get isbookamarked value */
			dataVal.setIsBookmarked(isBookmarked);
			/* set bookmark text */
			dataVal.setBookmarkText(bookmarkText);
			/* set issue is pulic or not */
			dataVal.setIsPublic(isPublic);
			/* set issue name */
			dataVal.setIssueName(issueName);
			/* set page no */
			dataVal.setPageNo(pageNo);
			/* set thumbnail */

			dataVal.setThumbnail(null);

			// This keeps WeblinkBookmarkCheck and dataList the same length and in the same order,
			// which the group click handler depends on when it indexes both by groupPosition.
			if (!WeblinkBookmarkCheck.contains(issueName)) {

				WeblinkBookmarkCheck.add(issueName);
			}

			/* set pagination text */
			dataVal.setPagination(PaginationText);
			/*
			 * add one row in arraylist after set all value in these for set in list view
			 */
			group.add(dataVal);
		}
		// The cursor is closed here, so it cannot be read again after the loop.
		stopManagingCursor(cursor);
		cursor.close();

		// The "no bookmark" text shows only when there are neither page bookmarks nor web link
		// issues.
		if (dataList.size() == 0 && WeblinkBookmarkCheck.size() ==0) {
			findViewById(R.id.no_bookmark).setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);

		} else {
			
		bookmarkList = (ExpandableListView) findViewById(R.id.bookmark_list);
		// The adapter starts in delete mode when the edit button does not read btn_edit, so the
		// current button text decides the mode.
		bookmarkAdapter = new ExpandableListAdapter(this, dataList,
						!(edit.getText().equals(getResources().getString(R.string.btn_edit))), BookmarkActivity.this);

				bookmarkList.setAdapter(bookmarkAdapter);

				bookmarkList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						// The web links for the tapped issue are loaded into the static
						// WeblinkBookmark before the group expands; returning false lets the list
						// go on and expand as usual.
						if (dataList.size() > 0 && dataList.size() < groupPosition) {
							WeblinkBookmark = setWebLinkBookmark(
									getWebLinkBookmarkFormDB(WeblinkBookmarkCheck.get(groupPosition)));
						} else {
							WeblinkBookmark = setWebLinkBookmark(
									getWebLinkBookmarkFormDB(WeblinkBookmarkCheck.get(groupPosition)));
						}

						return false;
					}
				});

				bookmarkList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Only one group stays open at a time; on the first expand lastSelected is
						// -1.
						if (groupPosition != lastSelected)
							bookmarkList.collapseGroup(lastSelected);
						lastSelected = groupPosition;
					}
				});

				bookmarkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							long id) {

						BookmarkData newData;
						// A child index past the page bookmarks of the group is left unhandled
						// here by returning false.
						if (childPosition < dataList.get(groupPosition).size()) {
							Log.e("Child click", "Bookmark");
							newData = new BookmarkData();
							newData = dataList.get(groupPosition).get(childPosition);
							selectedIssueName = newData.getIssueName();
							isBookmark = (newData.getIsBookmarked() == 0) ? false : true;
							iPageNumber = newData.getPageNo();

							// A different issue is opened in the PDF view; the issue already open
							// in the reader is not reloaded, and the reader is sent to the chosen
							// page when this activity finishes.
							if (!openIssueName.equalsIgnoreCase(selectedIssueName)) {
								Cursor cursor = getIssueInfoFormDB(selectedIssueName);
								cursor.moveToNext();
								/**
								 * To show blank page2 screen before open pdf open
								 */
								findViewById(R.id.blank_page).setVisibility(View.VISIBLE);
								/* checking if selected issue is public or private */
								if (cursor.getCount() != 0 && cursor.getInt(3) == 1) {
									stopManagingCursor(cursor);
									cursor.close();
									// To start pdf display with private issue
									pdfView("private", iPageNumber, isBookmark);
								} else {
									stopManagingCursor(cursor);
									cursor.close();
									// To start pdf display with public issue
									pdfView("public", iPageNumber, isBookmark);
								}
							} else {
								// These flags are read after finish() to jump to the bookmarked
								// page.
								isComingFromBookmark = true;
								iBookmarkPageNo = iPageNumber;
								finish();
							}

							findViewById(R.id.bookmark_holder_main).setVisibility(View.GONE);
							isPopup = false;
							return true;
						}

						return false;
					}
				});
				findViewById(R.id.bookmark_holder_main).setVisibility(View.VISIBLE);

				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button text is the only record of edit mode, so it must match
						// R.string.btn_edit exactly.
						if (((Button) v).getText().equals(getResources().getString(R.string.btn_edit))) {
							((Button) v).setText(getResources().getString(R.string.btn_cancel_bookmark));
							((Button) v).setBackgroundColor(getResources().getColor(R.color.submmit_color));
							bookmarkAdapter.setDeleteOption(true);
						} else {
							((Button) v).setText(getResources().getString(R.string.btn_edit));
							((Button) v).setBackgroundColor(getResources().getColor(R.color.edit_color));
							bookmarkAdapter.setDeleteOption(false);
						}

					}
				});
		}
	}

	/**
	 * To delete the bookmark row from the database when user click on delete button
	 * next to bookmark cell listview.
	 */
	public void deleteBookmark(int pageNo, String issueName) {
		SQLiteDatabase db_writable = dataBaseObj.getWritableDatabase();
		// Deletes the Bookmark row of this page in this issue.
		db_writable.delete("Bookmark", "pageNo = ? AND issueName = ?", new String[] { String.valueOf(pageNo), issueName });
	}

	public void deleteWeblink(int id) {
		SQLiteDatabase db_writable = dataBaseObj.getWritableDatabase();
		// Deletes the Weblinks row with this id.
		db_writable.delete("Weblinks", "id = " + id, null);
	}

	/**
	 * Don't show edit button if no cell available in list.
	 */
	public void allItemDeleted() {
		findViewById(R.id.btn_edit_bookmark).setVisibility(View.GONE);

	}

	/**
	 * On activity resume just change the background for footer icon. {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Drawable dr = getResources().getDrawable(R.drawable.merkliste_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		((Button) findViewById(R.id.btn_bookmark)).setCompoundDrawables(null, dr, null, null);
		Button btn = (Button) findViewById(R.id.btn_bookmark);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));

	}

	/**
	 * On activity pause finish current activity. {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The activity always finishes when it loses focus, so it never stays in the back stack.
		finish();
	}

	/**
	 * Change UI according to new configuration like landscape to portrait.
	 * 
	 * @param newConfig
	 *            The new device configuration. {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		// The layout is inflated again on rotation, so the listeners, the arrow and the footer
		// highlight have to be set up once more.
		setContentView(R.layout.bookmark_screen);
		/** Show bookmark data */
		
		showBookmark();
		
		LinearLayout main_layout = ((LinearLayout) findViewById(R.id.main_layout));
		main_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Display display = getWindowManager().getDefaultDisplay();

		int PartitionValue = display.getWidth() / 6;
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		RelativeLayout.LayoutParams fram_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fram_layout_params.setMargins(0, 0,
				((PartitionValue - arrow.getDrawable().getIntrinsicWidth()) >> 1) + PartitionValue * 3
						- ((isLandscape) ? 525 : 250) - 5,
				-3);

		fram_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrow.setLayoutParams(fram_layout_params);

		Drawable dr = getResources().getDrawable(R.drawable.merkliste_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		((Button) findViewById(R.id.btn_bookmark)).setCompoundDrawables(null, dr, null, null);
		Button btn = (Button) findViewById(R.id.btn_bookmark);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));

		if (BusinessPunkBase.isReaderOpen) {
			changeHeaderFooterBack();
		}

	}

	/**
	 * Make the header background transparent when reader is open.
	 */
	public void changeHeaderFooterBack() {
		/* get header linear layout object */
		LinearLayout header_layout = ((LinearLayout) findViewById(R.id.header).findViewById(R.id.header_main_layout));
		/* make header background transparent */
		header_layout.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	
	/**
	 * The issue name is escaped with sqlEscapeString before it is put into the selection.
	 */
	private Cursor getWebLinkBookmarkFormDB(String issueName) {
		/* create object of database */
		Utility util = new Utility();
		/*
		 * Fetch out web links of the issue sorted by id and return the cursor for
		 * that data
		 */
		return util.getCursor(this, BusinessPunkBase.dataBaseObj, "Weblinks",
				"issueName=" + DatabaseUtils.sqlEscapeString(issueName), null, "id");
	}
	

	/**
	 * Clears the static WeblinkBookmark but returns a new list; the caller assigns it back. Column
	 * order is fixed by the Weblinks table.
	 */
	private ArrayList<webLinkBookmarkData> setWebLinkBookmark(Cursor cursor) {

		ArrayList<webLinkBookmarkData> webbookmarklist = new ArrayList<webLinkBookmarkData>();

		/* get value from cursor */
		WeblinkBookmark.clear();
		

		while (cursor.moveToNext()) {

			String issueName = cursor.getString(0);
			int pageNo = cursor.getInt(1);
			String pagination = cursor.getString(2);
			String url = cursor.getString(3);
			int id = cursor.getInt(4);
			String Xvalue = cursor.getString(5);
			String Yvalue = cursor.getString(6);
			String description = cursor.getString(7);
			/*
			 * make object of class webLinkBookmarkData which is using for set data in list view
			 */
			webLinkBookmarkData dataVal = new webLinkBookmarkData();
			dataVal.setid(id);
			dataVal.setissueName(issueName);
			dataVal.setPageNo(pageNo);
			dataVal.setpagination(pagination);
			dataVal.setUrl(url);

			dataVal.setX(Xvalue);

			dataVal.setY(Yvalue);

			dataVal.setDescription(description);

			webbookmarklist.add(dataVal);
		}

		stopManagingCursor(cursor);
		cursor.close();

		return webbookmarklist;
	}
	
	/**
	 * Returns null if the query throws, and setWebLinkBookmarkCheck would then fail on the null
	 * cursor.
	 */
	private Cursor getWebLinkBookmarkFormDBCheck() {

		SQLiteDatabase db = null;
		Cursor c1=null;
		try {
			db = BusinessPunkBase.dataBaseObj.getReadableDatabase();

			c1 = db.rawQuery("SELECT * FROM Weblinks ORDER BY issueName", null);
			startManagingCursor(c1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return c1;
	}

	/**
	 * Builds the group order: issues with web links first in name order, then issues that only
	 * have bookmarks. An empty group is added for each name so indexes line up with dataList.
	 */
	private void setWebLinkBookmarkCheck(Cursor cursor) {

		WeblinkBookmarkCheck.clear();
		while (cursor.moveToNext()) {

			String issueName = cursor.getString(0);

			if (!WeblinkBookmarkCheck.contains(issueName)) {

				WeblinkBookmarkCheck.add(issueName);
				ArrayList<BookmarkData> group = new ArrayList<BookmarkData>();
				dataList.add(group);
			}

		}

		stopManagingCursor(cursor);
		cursor.close();
		Utility util = new Utility();
		/*
		 * Fetch out data from database by sort order of Name and return the cursor for
		 * that data
		 */
		Cursor c1 = util.getCursor(this, dataBaseObj, "Bookmark", null, null, "issueName");

		while (c1.moveToNext()) {

			
			String issueName = c1.getString(1);

			if (!WeblinkBookmarkCheck.contains(issueName)) {

				WeblinkBookmarkCheck.add(issueName);
				ArrayList<BookmarkData> group_Blank = new ArrayList<BookmarkData>();
				dataList.add(group_Blank);
			}
		}
		stopManagingCursor(c1);
		c1.close();

		

	}

}
