/*
 * Backs a sectioned list built from all, a list of (section title, items) pairs. Flat list
 * positions map to a section and an offset by summing section sizes in order. Each row shows an
 * item's description and a thumbnail. The thumbnail comes from a file on the SD card when
 * fromLocal is set; otherwise it goes through Downloader with a URL built from a string resource.
 * Section headers and the pinned header take their text from getSections via
 * getSectionForPosition.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.server.Downloader;
import com.lorvanex.dresden.businesspunk.tools.AmazingAdapter;
import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InhaltAdapter extends AmazingAdapter  {
	private List<Pair<String, List<InhaltDataStructure>>> all;
	private ArrayList<Object> item_list = null; 
	private Activity mContext;
	private String selectedIssue;
	private String issueType;
	/**
	 * One Downloader serves every thumbnail this adapter loads.
	 */
	private Downloader imdDownload = new Downloader();

	private boolean fromLocal = false;

	public InhaltAdapter(Activity c, ArrayList<Object> item_list, String selectedIssue, String issueType, boolean fromLocal, List<Pair<String, List<InhaltDataStructure>>> res) {
		this.mContext = c;
		this.selectedIssue = selectedIssue;
		this.item_list = item_list;
		this.fromLocal = fromLocal;
		this.issueType = issueType;
		this.all = res;
	}

	/**
	 * Casts the element at position to a HashMap and returns the value under key. It throws
	 * ClassCastException if the element is not a HashMap, and returns null when the key is absent.
	 */
	public Object getIssueValue(ArrayList<Object> issueList, String key, int position) {
		Object value = ((HashMap<String, Object>) issueList.get(position)).get(key);
		return value;
	}

	/** Remove all elements. */
	public void Clear() {
		// Both lists are the references passed to the constructor, so the caller's lists are
		// emptied too.
		item_list.clear();
		all.clear();
		notifyUI();
	}

	/** notifyDataSetChanged running on UI thread. */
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
            int res = 0;
            for (int i = 0; i < all.size(); i++) {
                    res += all.get(i).second.size();
            }
            return res;
    }

	@Override
	public InhaltDataStructure getItem(int position) {
		int c = 0;
        InhaltDataStructure res = null;
        for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                        res = all.get(i).second.get(position-c);
                        break;
                }
                c += all.get(i).second.size();
        }
        return res;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView heading, summary;
		ImageView thumbnail;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.list_header_text).setVisibility(View.VISIBLE);
			final TextView lSectionTitle = (TextView) view.findViewById(R.id.list_header_text);
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.list_header_text).setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View res, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		InhaltDataStructure data = getItem(position);

		// A new inhalt_item is inflated on each call, and the ViewHolder is used only within this
		// call.
		res = inflater.inflate(R.layout.inhalt_item, null);
		holder = new ViewHolder();

		holder.thumbnail = (ImageView) res.findViewById(R.id.thumbnail);
		holder.heading = (TextView) res.findViewById(R.id.heading);
		holder.summary = (TextView) res.findViewById(R.id.summary);
		if (fromLocal) {
			String imgPath = Constants.SD_CARD_PATH + selectedIssue + "/"
					+ issueType + "/thumbnailimage/" + data.imgUrl;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			BitmapDrawable dr = new BitmapDrawable(bitmap);
			holder.thumbnail.setImageDrawable(dr);
		} else {
			// Load the thumbnail from the server through the downloader.
			String imgUrl = mContext.getResources().getString(
					R.string.base_link)
					+ selectedIssue + "/thumbnailimage/" + data.imgUrl;
			// The remote path leaves out issueType, unlike the local one.
			imdDownload.storeImagesInSdCard(imgUrl, holder.thumbnail,
					mContext, false, null);
		}
		holder.heading.setTextColor(Color.BLACK);
		holder.summary.setTextColor(Color.BLACK);

		// Only the summary carries text; the heading is set to a single space.
		holder.heading.setText(" ");

		holder.summary.setText(data.description);

		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView)header;
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		// Shifting alpha into the top byte with zero RGB fades black text: 255 gives opaque
		// 0xFF000000, and 128 gives about half transparency.
		lSectionHeader.setTextColor(alpha << 24);
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0) section = 0;
        if (section >= all.size()) section = all.size() - 1;
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                        return c;
                }
                c += all.get(i).second.size();
        }
        return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
        for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                        return i;
                }
                c += all.get(i).second.size();
        }
        return -1;
	}

	@Override
	public String[] getSections() {
		String[] res = new String[all.size()];
        for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first;
        }
        return res;
	}
}
