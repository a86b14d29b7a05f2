/*
 * Shows a user's web link bookmarks for one issue as an expandable list with a single header group
 * and one child row per entry in dataList. getChildView inflates or reuses a bookmark_item row. It
 * fills that row with a thumbnail read from the SD card, the description and the page label. In
 * edit mode it also shows a delete button. delete removes the stored link through the hosting
 * BookmarkActivity, trims this adapter's list, and may drop the issue from BookmarkActivity's
 * static lists. Each change is followed by notifyUI, which posts notifyDataSetChanged to the UI
 * thread. mContext must be a BookmarkActivity for delete and an Activity for notifyUI.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BookmarkActivity;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.TextViewGeorgiaBold;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Level2ExListAdapter extends BaseExpandableListAdapter {

	
	
	// References to the hosting activity and list.
	Activity act;
	ExpandableListView exList;
	boolean isEdit;
	// The list of data items that populates our list.
	ArrayList<webLinkBookmarkData> dataList;
	ArrayList<BookmarkData> sortedData;
	String issueName=null;
	/**
	 * groupCount starts at 1 so the header group is shown; delete sets it to 0 once the last child
	 * is removed, which hides the header. groupPos indexes BookmarkActivity.dataList in delete.
	 */
	int groupPos,groupCount=1;
	// The context we'll use as we build our views.
	Context mContext;
	
	static class ViewHolder {
		ImageView thumbnail;
		TextView bookmarkText;
		TextView bookmarkPageNo;
	}
	
	public Level2ExListAdapter(Context c, ArrayList<webLinkBookmarkData> dataList, boolean isEdit,Activity act,String issueName,int groupPos) {
		mContext=c;
		this.dataList=dataList;
		this.isEdit=isEdit;
		this.act=act;
		exList=null;
		this.issueName=issueName;
		this.groupPos=groupPos;
		
	}

	
	

	@Override
	public Object getGroup(int groupPosition) {
		// The header group has no backing object; getGroupView builds its text straight from
		// resources.
		return null;
	}

	@Override
	public webLinkBookmarkData getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because there is only one group, so childPosition indexes
		// dataList directly.
		return dataList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return  childPosition;
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports the whole dataList; with groupCount at 1 that is the only group.
		return dataList.size();
	}

	/**
	 * Builds a header row that fills the width and is 64 px high, with text left-aligned,
	 * vertically centred and indented 36 px; getGroupView styles it further.
	 */
	public TextView getGenericView() 
	{
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 64);

		TextViewGeorgiaBold textView = new TextViewGeorgiaBold(mContext);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setBackgroundColor(mContext.getResources().getColor(R.color.header_Text_color));
		textView.setTextSize(20);
		textView.setTextColor(Color.WHITE);
		textView.setText(mContext.getResources().getString(R.string.artcles));
		return textView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* Create a new view */
		
		ViewHolder holder;
		
		// Rows are recycled, so the ViewHolder keeps the three child views found once and later
		// binds skip findViewById for them.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.bookmark_item, null);
			
			holder = new ViewHolder();
			
			holder.thumbnail  = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.bookmarkText  = (TextView) convertView.findViewById(R.id.bookmark_text);
			holder.bookmarkPageNo  = (TextView) convertView.findViewById(R.id.bookmark_page_no);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "###000" pattern pads to at least three digits: page 7 gives "007", page 42 gives
		// "042", page 1234 gives "1234".
		NumberFormat numberFormat=new DecimalFormat("###000");
		String pageNo=numberFormat.format(getChild(groupPosition, childPosition).getPageNo());
		// A literal 0 is inserted before the padded page. For issue "X" and page 7 the path ends
		// in "X/public/thumbnailimage/LK_X_0007_small.jpg", after SD_CARD_PATH.
		String imgPath=Constants.SD_CARD_PATH
		+ getChild(groupPosition, childPosition).getissueName() + "/"
		+ "public" + "/thumbnailimage/" + "LK_"+ getChild(groupPosition, childPosition).getissueName() + "_" + 0
		+ pageNo + "_small"
		+ ".jpg";
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		BitmapDrawable dr = new BitmapDrawable(bitmap);
		holder.thumbnail .setImageDrawable(dr);
        holder.bookmarkText.setText(getChild(groupPosition, childPosition).getDescription());
        holder.bookmarkPageNo.setText(mContext.getResources().getString(R.string.page_text)+" " +getChild(groupPosition, childPosition).getpagination());
        
        // Button visibility is set on every bind because a recycled row may come from the other
        // mode. The click listener captures the positions of this bind only.
        if(isEdit){
        	Button delete=(Button)convertView.findViewById(R.id.select_bookmark);
        	delete.setVisibility(View.VISIBLE);
        	delete.setOnClickListener(new OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					delete(groupPosition, childPosition);
				}
			});
        }else{
        	convertView.findViewById(R.id.select_bookmark).setVisibility(View.GONE);
        }
        convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.listselector));
		return convertView;
	}
	
	/**
	 * Sorts the passed list in place by ascending getPageNo with pairwise swaps and returns the
	 * same list; equal page numbers are not swapped. Example [5,2,9,1]: pass i=0 gives [1,5,9,2],
	 * i=1 gives [1,2,9,5], i=2 gives [1,2,5,9].
	 */
	public ArrayList<BookmarkData> sortingPages(final ArrayList<BookmarkData> sortData){
		for(int i=0;i<sortData.size()-1;i++){
			for(int j=i+1;j<sortData.size();j++){
				if(sortData.get(i).getPageNo()>sortData.get(j).getPageNo()){
					BookmarkData tempData=sortData.get(i);
					sortData.set(i, sortData.get(j));
					sortData.set(j, tempData);
				}
					
			}
		}
		
		return sortData;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Switching modes refreshes the list so every visible row re-binds with the delete button
	 * shown or hidden.
	 */
	public void setDeleteOption(boolean isDelete){
		isEdit=isDelete;
		notifyUI();
	}
	
	/**
	 * Deletes the stored link first, then removes it from the list. When the list becomes empty
	 * the group is hidden, and the issue's group is dropped from WeblinkBookmarkCheck and
	 * BookmarkActivity.dataList only if it also holds no page bookmarks and no web links.
	 */
	public void delete(final int groupPosition,final int childPosition){
		((BookmarkActivity) mContext).deleteWeblink(dataList.get(childPosition).getid());
		// The same childPosition is used for the stored delete and the list removal. After removal
		// the later rows shift down, and the refresh re-binds them with their new positions.
		dataList.remove(childPosition);
		if(dataList.size()==0){
			groupCount=0;
		if(BookmarkActivity.dataList.get(groupPos).size()==0 && BookmarkActivity.WeblinkBookmark.size()==0){
			Log.e("Remove", "Remove");
			if(BookmarkActivity.WeblinkBookmark.size()==0){
				// issueName must be present in WeblinkBookmarkCheck. The index found there also
				// removes the entry from BookmarkActivity.dataList, so the two lists must stay
				// aligned by index.
				int index=BookmarkActivity.WeblinkBookmarkCheck.indexOf(issueName);
				BookmarkActivity.WeblinkBookmarkCheck.remove(index);
				BookmarkActivity.dataList.remove(index);
			}
		}}
		
		notifyUI();
		// The outer adapter is refreshed too, so a removed issue group disappears from
		// BookmarkActivity's list.
		BookmarkActivity.bookmarkAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Posting to the UI thread lets callers on any thread trigger a refresh; notifyDataSetChanged
	 * itself runs later, not during this call.
	 */
	private void notifyUI() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Swaps the parts around the first underscore and skips the character just after it. For
	 * example, "AB_xCD" gives "CD/AB". The name must contain an underscore; otherwise substring(0,
	 * -1) throws.
	 */
	private String updateIssueName(String oldName) {
		String newName=oldName.substring(oldName.indexOf("_")+2)+"/"+oldName.substring(0,oldName.indexOf("_"));
		return newName;
	}
}
