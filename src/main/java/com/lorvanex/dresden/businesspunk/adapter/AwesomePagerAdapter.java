/*
 * Builds the pages of a ViewPager that shows a grid of magazine issues, four per page in portrait
 * and six in landscape. The constructor takes the issue list from BusinessPunkBase.parser, or in
 * offline mode the downloaded file names, and counts the pages. In library mode it keeps only
 * downloaded issues. instantiateItem builds a GalleryViewItem per page and fills each cell through
 * setValueToIssueItem. That method checks the IssueInfo database table, read by
 * DownloadedIssuesCheck, to decide which cells get a "loaded" badge and a delete icon. After a
 * delete or an edit-mode change, notifyUI refreshes that table and rebuilds every page on the UI
 * thread.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.Callback;
import com.lorvanex.dresden.businesspunk.gui.PagerCallback;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.tools.CustomIssue;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;
import com.lorvanex.dresden.businesspunk.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class AwesomePagerAdapter extends PagerAdapter {

	/**
	 * Page count returned by getCount; it is recomputed from issueList whenever that list changes.
	 */
	private int NUM_AWESOME_VIEWS = 0;
	boolean isMyLibrary = false;
	/**
	 * Size of issueList; a cell index at or beyond it is left empty.
	 */
	private int numOfIssues = 0;
	private int oldPage = 0;
	boolean isEdit = false;
	/**
	 * Issue cell whose button panel is open, if any; closePopup hides that panel before
	 * remembering a new one.
	 */
	View lastView = null;
	/**
	 * downloadedIssue is keyed by issue file name, and a value of 0 marks a preview download;
	 * downloadedIssueCheck is rebuilt from the IssueInfo table on each refresh.
	 */
	HashMap<String,Integer> downloadedIssue, downloadedIssueCheck;
	HashMap<String,String> downloadedIssueName;
	/**
	 * Online, each entry is a HashMap with issueContentFileName and issueName; in offline mode
	 * each entry is a plain file name String.
	 */
	ArrayList<Object> issueList;
	Context mContext;
	int noOfItem,language;

	public AwesomePagerAdapter(Context Context,boolean isMyLibrary, HashMap<String,Integer> downloadedIssue,HashMap<String,String> downloadedIssueName) {
		downloadedIssueCheck = new HashMap<String,Integer>();
		mContext = Context;
		// The parser's list is copied, so the library filtering below leaves the parser's own list
		// unchanged.
		if (!BusinessPunkBase.isOfflineMode || BusinessPunkBase.offlinecheck){
			// With no issues the constructor returns early, so the page count stays 0 and no popup
			// callback is registered.
			if (BusinessPunkBase.parser == null || BusinessPunkBase.parser.getIssueList() == null || BusinessPunkBase.parser.getIssueList().size() == 0)
				return;
			this.issueList = new ArrayList<Object>(BusinessPunkBase.parser.getIssueList());
		}
		this.isMyLibrary = isMyLibrary;
		this.downloadedIssue = downloadedIssue;
		this.downloadedIssueName = downloadedIssueName;
		noOfItem = BusinessPunkBase.isLandscape ? 6 : 4;

		((BusinessPunkBase) mContext).pagerCallBack = new PagerCallback(){
			@Override
			public void callbackCall(View v) {
				closePopup(v);
			}
		};

		if (isMyLibrary) {
			if (!BusinessPunkBase.isOfflineMode || BusinessPunkBase.offlinecheck)
			{
				// Walking from the end means a removal never shifts an entry that has not been
				// checked yet.
				for (int i = issueList.size() - 1; i >= 0; i--)
					if (!this.downloadedIssue.containsKey((String) (((HashMap) issueList.get(i)).get("issueContentFileName"))))
						issueList.remove(i);
			}
			else
				issueList = new ArrayList<Object>(downloadedIssue.keySet());
			// Ceiling division over the issues shown, e.g. 9 downloads with 4 per page gives 2 + 1 = 3
			// pages; a download missing from the issue list is not shown.
			NUM_AWESOME_VIEWS = (issueList.size() / noOfItem) + ( (issueList.size() % noOfItem) > 0 ? 1 : 0);
			numOfIssues = issueList.size();
		} 
		else
		{
			// Same ceiling division as above, e.g. 13 issues at 6 per page gives 2 + 1 = 3 pages.
			NUM_AWESOME_VIEWS = (issueList.size() / noOfItem) + ( (issueList.size() % noOfItem) > 0 ? 1 : 0);
			numOfIssues = issueList.size();
		}
	}

	@Override
	public int getCount() {
		return NUM_AWESOME_VIEWS;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes the pager drop and rebuild every page on
		// notifyDataSetChanged, so badges and delete icons follow edit mode and deletions.
		return POSITION_NONE;
	}

	/**
	 * Fills one grid cell: itemAt is the cell's slot on the page, and position is the page number.
	 */
	private void setValueToIssueItem(final View view, final int position, final int itemAt) {

		// Flat index into issueList, e.g. portrait page 2, slot 3 gives 4 * 2 + 3 = 11.
		if (noOfItem * position + itemAt < numOfIssues) {
			// Re-queries the IssueInfo table for every cell, so the badge and delete icon match
			// the database at the moment the cell is drawn.
			DownloadedIssuesCheck();

			CustomIssue issue = (CustomIssue) view.findViewById(R.id.issue_image);

			final String issueFileName;
			if (BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
				issueFileName = (String) issueList.get((noOfItem * position) + itemAt);
			else
				issueFileName = (String) ((HashMap) issueList.get((noOfItem * position) + itemAt)).get("issueContentFileName");
			
			HashMap issueInfo; 
			// Offline entries carry no metadata, so a map is made that holds only the file name as
			// issueName.
			if (BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
			{
				issueInfo = new HashMap<String, Object>();
				issueInfo.put("issueName", issueFileName);
			}
			else
				issueInfo = (HashMap) issueList.get((noOfItem * position) + itemAt);
					
			// 0 only for a library issue whose downloadedIssue value is 0; every other case passes
			// 1.
			int isPreview = 1;
			if (isMyLibrary && downloadedIssue.containsKey(issueFileName) && downloadedIssue.get(issueFileName).intValue() == 0)
				isPreview = 0;

			issue.callBack = new PagerCallback(){
				@Override
				public void callbackCall(View v) {
					closePopup(v);
				}
			};
			issue.initView(issueInfo, (noOfItem * position) + itemAt,isMyLibrary,isPreview,view.getWidth(),view.getHeight());	

			String title;
			if (BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
				title = (String) issueList.get((noOfItem * position) + itemAt);
			else
				title = (String) ((HashMap) (issueList.get((noOfItem * position) + itemAt))).get("issueName");
			
			// The offline title comes from downloadedIssueName, keyed by file name, and replaces
			// the file name read just above.
			if (BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
			{
				title = downloadedIssueName.get(issueFileName);
				Log.e("downloadedIssueName", downloadedIssueName.size() + "");
			}			
			
			((TextView) view.findViewById(R.id.edition_date)).setText(title);
			if (isMyLibrary)
			{
				TextView preview = (TextView) view.findViewById(R.id.preview_text);
				if (downloadedIssue.containsKey(issueFileName) && downloadedIssue.get(issueFileName).intValue() == 0)
					preview.setVisibility(View.VISIBLE);		    			
			}

			language = PreferenceConnector.readInteger(mContext, "Language_id",-1);

			// Any issue with a row in IssueInfo gets the "loaded" badge, whether or not the pager
			// is in library mode.
			if (downloadedIssueCheck.containsKey(issueFileName))
			{
				Button downloaded_new = (Button) view.findViewById(R.id.downloaded_new);
				downloaded_new.setText(mContext.getString(R.string.loaded));
				downloaded_new.setVisibility(View.VISIBLE);
			}

			ImageView delete = (ImageView) view.findViewById(R.id.delete_issue);
			// In edit mode only issues with a row in IssueInfo get a delete icon.
			if (isEdit)
			{
				if (downloadedIssueCheck.containsKey(issueFileName))
				{
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utility util = new Utility();
							util.alertboxYesNo(mContext, "", mContext.getResources().getString(R.string.delete_issue));
							util.callBack = new Callback() {							
								@Override
								public void callbackCall() {
									// The captured flat index is the position that delete removes
									// from issueList in library mode.
									delete((position * noOfItem) + itemAt, issueFileName);
								}
							};
						}
					});
				}
			}
			else
				delete.setVisibility(View.INVISIBLE);

			if (!BusinessPunkBase.isOfflineMode || BusinessPunkBase.offlinecheck)
			{	
				((StartPageActivity)mContext).updateViews(position,view);
			}
		}
	}

	/**
	 * Hides the button panel and arrow of the previously opened cell, then stores v; passing null
	 * just closes the open panel.
	 */
	private void closePopup(View v){
		if(lastView!=null){
			lastView.findViewById(R.id.button_panel).setVisibility(View.GONE);
			lastView.findViewById(R.id.arrow).setVisibility(View.GONE);
		}
		lastView = v;
	}
	
	private void delete(int position, String issueFileName)
	{
		((BusinessPunkBase) mContext).deleteIssue(issueFileName);
		// The library shows only downloaded issues, so the deleted one leaves it; paging is then
		// recomputed from issueList.
		if (isMyLibrary) {
			issueList.remove(position);
			downloadedIssue.remove(issueFileName);
		}
		// Outside library mode issueList is unchanged, so the count stays the same and the refresh
		// only updates badges.
		NUM_AWESOME_VIEWS = (issueList.size() / noOfItem) + ( (issueList.size() % noOfItem) > 0 ? 1 : 0);
		numOfIssues = issueList.size();

		notifyUI();
	}


	/**
	 * Clears only the in-memory lists and does not call deleteIssue; outside library mode it only
	 * triggers a refresh.
	 */
	public void deleteAll()
	{	
		if (isMyLibrary) {
			issueList.clear();
			downloadedIssue.clear();
		}
		NUM_AWESOME_VIEWS = (issueList.size() / noOfItem) + ( (issueList.size() % noOfItem) > 0 ? 1 : 0);
		numOfIssues = issueList.size();
		notifyUI();
	}

	public void setDeleteOption(boolean isDelete)
	{
		isEdit = isDelete;
		notifyUI();
	}

	/**
	 * Posts the refresh to the UI thread, because the adapter must be notified there; the
	 * IssueInfo map is reloaded first so rebuilt cells see current data.
	 */
	public void notifyUI()
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DownloadedIssuesCheck();
				notifyDataSetChanged();
			}
		});
	}

	// Returns the view for each page in the pager widget.
	@Override
	public Object instantiateItem(View collection, int position) {

		GalleryViewItem galleryView = new GalleryViewItem(mContext, position);
		galleryView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closePopup(null);
			}
		});

		// The last page can have fewer cells than noOfItem, so the loop is bounded by gridViews as
		// well.
		for (int i = 0; i < noOfItem && i < galleryView.gridViews.size(); i++)
			setValueToIssueItem(galleryView.gridViews.get(i), position, i);

		((ViewPager) collection).addView(galleryView, 0);
		oldPage = position;

		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return galleryView;
	}


	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((GalleryViewItem) view);
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((GalleryViewItem) object);
	}


	@Override
	public void finishUpdate(View arg0) {

	}


	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}


	@Override
	public Parcelable saveState() {
		// Returning null saves no state, so restoreState has nothing to restore.
		return null;
	}


	@Override
	public void startUpdate(View arg0) {
	}

	/**
	 * Rebuilds downloadedIssueCheck from every IssueInfo row, with column 0 as the file name and
	 * column 1 as an int value; a repeated file name keeps its last row.
	 */
	private void DownloadedIssuesCheck()
	{
		downloadedIssueCheck.clear();
		Utility utilCheck = new Utility();

		Cursor cursorCheck = utilCheck.getCursor(mContext,BusinessPunkBase.dataBaseObj,"IssueInfo",null,null,null);
		while (cursorCheck != null && cursorCheck.moveToNext())
		{
			String fileName = cursorCheck.getString(0);
			downloadedIssueCheck.put(fileName,cursorCheck.getInt(1));
		}
		((BusinessPunkBase)mContext).stopManagingCursor(cursorCheck);
		cursorCheck.close();
	}

	/**
	 * A page laid out as at most two horizontal rows of issue cells; gridViews holds the cells in
	 * flat order for setValueToIssueItem.
	 */
	private class GalleryViewItem extends TableLayout {

		private ArrayList<View> gridViews;

		public GalleryViewItem(Context c, int position) {
			super(c);
			setOrientation(TableLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setViewItems(c, position);
		}

		private void setViewItems(Context c, int position) {

			gridViews = new ArrayList<View>();
			int k = 0;
			for (int i = 0; i < 2; i++) {

				boolean isAddRow = false;
				LinearLayout row = new LinearLayout(c);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// k runs across both rows, so it matches the slot index, e.g. 9 issues in portrait
				// on page 2: k = 0 fits (8 + 1 <= 9), k = 1 does not (10 > 9).
				for (int j = 0; j < (noOfItem / 2) && (((noOfItem * position) + k + 1) <= numOfIssues); j++, k++) {
					gridViews.add(createIssueView(position, c));
					row.addView(gridViews.get(k));
					isAddRow = true;
				}
				// An empty row ends the page, so no blank second row is added.
				if (!isAddRow)
					return;
				addView(row);
			}				
		}

		private View createIssueView(int position, Context c) {

			View issueItem;
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			issueItem = vi.inflate(R.layout.grid_item, null);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int col = (noOfItem / 2);
			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			// Screen width split evenly over 2 columns in portrait or 3 in landscape.
			int issueWidth = display.getWidth() / col;

			float topBottomPadding = BusinessPunkBase.isLandscape ? 300 : 250;
			topBottomPadding = Utility.convertDpToPixel(topBottomPadding);
			// Screen height minus the converted padding, halved for two rows, e.g. 1280 px with
			// 500 px of padding gives 390 px.
			int issueHeight = (int) ((display.getHeight() - topBottomPadding) / 2);
			Log.d("issueWidth"," :: "+issueWidth);
			Log.d("issueHeight"," :: "+issueHeight);
			Log.d("pager"," ::pager ");
			if (BusinessPunkBase.isLandscape)
				issueHeight = issueHeight + 50;

			issueItem.setLayoutParams(new LinearLayout.LayoutParams(issueWidth, issueHeight));
			return issueItem;
		}
	}
}
