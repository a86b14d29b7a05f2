/*
 * Lists the notes of one issue, one row per NotesData. Each row shows the note title and the
 * printed page label taken from PaginationList. When fromLocal is set, it also shows a large
 * thumbnail from the SD card. In edit mode each row shows a delete button. The button has the
 * hosting ReadingLayoutActivity delete the stored note, then removes it here. When no notes
 * remain, it tells the activity and leaves edit mode. Refreshes go through notifyUI, which posts
 * notifyDataSetChanged to the UI thread.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class NotesAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<NotesData> item_list;
	private String selectedIssue;
	private boolean fromLocal;
	private String issueType;
	private boolean isEdit;
	
	private ArrayList<PaginationBookmarkData> PaginationList;
	private ArrayList<String> thumbnailArray;
	
	public NotesAdapter(Activity c, ArrayList<NotesData> item_list,String selectedIssue,String issueType,boolean fromLocal,ArrayList<String> thumbnailArray,boolean isEdit,ArrayList<PaginationBookmarkData> PaginationList) {
		this.mContext = c;
		this.selectedIssue = selectedIssue;
		this.item_list = item_list;
		this.fromLocal=fromLocal;
		this.issueType=issueType;
		this.thumbnailArray=thumbnailArray;
		this.isEdit	=isEdit;
		this.PaginationList=PaginationList;
	}
	
	static class ViewHolder {
		ImageView thumbnail;
		TextView  heading;
		TextView  summary;

	}
	
	/**
	 * Casts the list element at position to a HashMap and returns its value for key, or null when
	 * the key is absent; a non-map element throws ClassCastException.
	 */
	public Object getIssueValue(ArrayList<Object> issueList,String key,int position){
		final HashMap<Object, Object> issueDetailsMap=(HashMap<Object, Object>) issueList.get(position);
		final Object object=issueDetailsMap.get(key);
		return object;
	}
	
	public void Clear(){
		item_list.clear();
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

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the NotesData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// view starts as null and convertView is ignored, so the check below always passes and
		// every call inflates a new row.
		View view=null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view==null) {
			view = inflater.inflate(R.layout.video_item, null);
			
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			holder.heading = (TextView) view.findViewById(R.id.heading);
			holder.summary = (TextView) view.findViewById(R.id.summary);
			
			
		} 
			if(fromLocal){
				
				// The note's page number indexes thumbnailArray directly, with no -1 offset. Every
				// "small" in the stored name is replaced by "large": page 3 with entry
				// "p3_small.jpg" loads "p3_large.jpg".
				String imgPath=Constants.SD_CARD_PATH+selectedIssue+"/"+issueType+"/iPad/thumbnail/"+thumbnailArray.get(Integer.valueOf(item_list.get(position).getCOLUMN_NAME_PAGE_NO())).replace("small", "large");
				System.out.println("imgPath: "+imgPath);
				System.out.println("Integer.valueOf: "+Integer.valueOf(item_list.get(position).getCOLUMN_NAME_PAGE_NO()));
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
				BitmapDrawable dr = new BitmapDrawable(bitmap);
				holder.thumbnail .setImageDrawable(dr);
		}
		
		holder.heading.setTextColor(Color.BLACK);
		holder.heading.setText(item_list.get(position).getCOLUMN_NAME_TITLE());
		// The same page number indexes PaginationList to get the printed page label, so it must be
		// in range for both lists.
		holder.summary.setText(mContext.getResources().getString(R.string.page_text) + " "+ PaginationList.get(item_list.get(position).getCOLUMN_NAME_PAGE_NO()).getPageNo());
		if(isEdit){
        	Button delete=(Button)view.findViewById(R.id.select);
        	delete.setVisibility(View.VISIBLE);
        	delete.setOnClickListener(new OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					// position is the one captured when this row was bound; the list refresh after
					// delete re-binds rows with shifted positions.
					delete(position);
				}
			});
        }else{
        	view.findViewById(R.id.select).setVisibility(View.GONE);
        }
		return view;
	}

	public void setDeleteOption(boolean isDelete){
		isEdit=isDelete;
		notifyUI();
	}
	
	/**
	 * The host deletes the stored note by position before the list entry is removed, so both use
	 * the same index. When the list empties, setDeleteOption(false) already refreshes, and
	 * notifyUI below posts a second refresh.
	 */
	public void delete(int position){
		((ReadingLayoutActivity) mContext).deleteNote(position);
		item_list.remove(position);
		
		if(item_list.size()==0){
			((ReadingLayoutActivity) mContext).allNotesDeleted();
			setDeleteOption(false);
		}
		
		
		notifyUI();
		
	}
	
}
