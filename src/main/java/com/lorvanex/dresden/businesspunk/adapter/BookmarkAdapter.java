/*
 * Lists the bookmarks of the issue being read, kept in ascending page order, each row showing a
 * thumbnail, its text and its page label. In edit mode every row shows a delete button. A delete
 * removes the bookmark through ReadingLayoutActivity and then from the list, and every change
 * refreshes the list on the UI thread.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<BookmarkData> item_list;
	private boolean isEdit;


	public BookmarkAdapter(Activity context,ArrayList<BookmarkData> item_list, boolean isEdit) {
		mContext = context;
		this.item_list = item_list;
		this.isEdit = isEdit;
	}

	/**
	 * Reads one field from the HashMap at position in an issue list of maps.
	 */
	protected Object getIssueValue(ArrayList<Object> issueList, String key, int position) {
		Object value = ((HashMap) issueList.get(position)).get(key);
		return value;
	}
	
	public void Clear(){
		item_list.clear();
		notifyUI();
	}

	/**
	 * Inserts before the first bookmark with a higher page number, so equal page numbers go after
	 * the existing ones, e.g. pages 3 and 7 plus a new 5 gives index 1.
	 */
	public void add(BookmarkData data) {
		int size = item_list.size();
		boolean isAdded = false;
		for (int i = 0; i < size; i++)
			if ( item_list.get(i).getPageNo() > data.getPageNo()) {
				item_list.add(i, data);
				notifyUI();
				isAdded = true;
				break;
			}
		if (!isAdded) {
			item_list.add(data);
			notifyUI();
		}
	}

	/**
	 * The activity's record is removed first, while the entry is still in the list; when the last
	 * bookmark goes, the activity is told and edit mode is switched off.
	 */
	public void delete(final int position) {
		((ReadingLayoutActivity) mContext).deleteBookmark(item_list.get(position).getPageNo(),item_list.get(position).getBookmarkText());
		item_list.remove(position);
		
		if (item_list.size() == 0){
			((ReadingLayoutActivity) mContext).allItemDeleted();
			setDeleteOption(false);
		}
		notifyUI();
	}


	public void setDeleteOption(boolean isDelete)
	{
		isEdit = isDelete;
		notifyUI();
	}


	private void notifyUI() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return item_list.size();
	}

	/**
	 * Returns the position itself, not the BookmarkData.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		LayoutInflater inflater;
		if (convertView == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.bookmarkText = (TextView) convertView.findViewById(R.id.bookmark_text);
			holder.bookmarkPageNo = (TextView) convertView.findViewById(R.id.bookmark_page_no);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Thumbnail path is SD_CARD_PATH, then issue name, the isPublic value, thumbnailimage and
		// the file name.
		String imgPath = Constants.SD_CARD_PATH + item_list.get(position).getIssueName() +"/" + item_list.get(position).getIsPublic() +"/thumbnailimage/" + item_list.get(position).getThumbnail();
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		BitmapDrawable dr = new BitmapDrawable(bitmap);
		holder.thumbnail.setImageDrawable(dr);
		holder.bookmarkText.setText(item_list.get(position).getBookmarkText());
		holder.bookmarkPageNo.setText(mContext.getResources().getString(R.string.page_text)+" "+item_list.get(position).getPagination());

		// Recycled rows keep their old state, so both branches set the button's visibility
		// explicitly.
		if (isEdit)
		{
			Button delete = (Button) convertView.findViewById(R.id.select_bookmark);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					delete(position);	
				}
			});
		}
		else
		{
			Button delete =  (Button) convertView.findViewById(R.id.select_bookmark);
			delete.setVisibility(View.GONE);	
		}
		return convertView;
	}


	static class ViewHolder {
		ImageView thumbnail;
		TextView bookmarkText;
		TextView bookmarkPageNo;
	}
}
