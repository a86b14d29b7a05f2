/*
 * Lists VideoData items read-only, inflating a fresh video_item row on each getView call. When
 * fromLocal is set, each row loads a large thumbnail from the SD card, chosen by the item's page
 * number. The heading shows the item description. The summary shows "Seite" followed by the entry
 * of the static BusinessPunkBase.PaginationList at the row's position.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<VideoData> item_list;
	private String selectedIssue;
	private boolean fromLocal;
	private String issueType;
	private ArrayList<String> thumbnailArray;
	
	public VideoAdapter(Activity c, ArrayList<VideoData> item_list,String selectedIssue,String issueType,boolean fromLocal,ArrayList<String> thumbnailArray) {
		this.mContext = c;
		this.selectedIssue = selectedIssue;
		this.item_list = item_list;
		this.fromLocal=fromLocal;
		this.issueType=issueType;
		this.thumbnailArray=thumbnailArray;
	}
	
	static class ViewHolder {
		ImageView thumbnail;
		TextView  heading;
		TextView  summary;

	}
	
	/**
	 * Casts the element at position to a HashMap and returns its value for key, or null when the
	 * key is absent.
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// view is reset to null and convertView is ignored, so every call inflates a new row.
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
				
				// The page number is parsed from a string and reduced by one, so pages count from
				// 1 here: page "1" uses thumbnailArray index 0. A non-numeric value throws
				// NumberFormatException.
				String imgPath=Constants.SD_CARD_PATH+selectedIssue+"/"+issueType+"/iPad/thumbnail/"+thumbnailArray.get(Integer.valueOf(item_list.get(position).getPageNo()) - 1).replace("small", "large");
				System.out.println("imgPath: "+imgPath);
				System.out.println("Integer.valueOf: "+Integer.valueOf(item_list.get(position).getPageNo()));
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
				BitmapDrawable dr = new BitmapDrawable(bitmap);
				holder.thumbnail .setImageDrawable(dr);
		}
		
		holder.heading.setTextColor(Color.BLACK);
		holder.heading.setText("Page No. "+item_list.get(position).getPageNo());
		holder.heading.setText(item_list.get(position).getDescription());
		// The label is looked up by row position, not page number, so PaginationList must be
		// ordered like item_list.
		holder.summary.setText("Seite " + String.valueOf(BusinessPunkBase.PaginationList.get(position)));
		
		return view;
	}

}
