/*
 * Shows the table of contents of one issue, picked by the position extra, from the shared
 * BusinessPunkBase.parser issue list. Outside kiosk mode the list sits in a panel placed over that
 * issue's cell in a two-row grid of covers, with an up or down arrow. Entries are grouped by
 * category and passed to an InhaltAdapter. A tap on the main layout or any pause finishes the
 * activity, and an orientation change rebuilds the whole view.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.InhaltAdapter;
import com.lorvanex.dresden.businesspunk.adapter.InhaltDataStructure;
import com.lorvanex.dresden.businesspunk.tools.AmazingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class InhaltActivity extends Activity {

	boolean isLandscape, isKiosk;
	/**
	 * The width, height, x and y fields are the panel bounds that showInhalt computes from screenW
	 * and screenH. The position field indexes the parser's issue list.
	 */
	int screenW, screenH, position;
	int width, height, x, y;
	String selectedIssueName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inhalt);

		Display display = getWindowManager().getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();
		isLandscape = screenW > screenH;

		Intent intent = getIntent();
		// Without extras, isKiosk stays false, position stays 0 and selectedIssueName stays null,
		// so the panel goes over the first cell.
		if (intent.getExtras() != null) {
			isKiosk = intent.getExtras().getBoolean("isKiosk");
			position = intent.getExtras().getInt("position");
			selectedIssueName = intent.getExtras().getString("selectedIssueName");
		}

		showInhalt(isKiosk);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
	}

	public void showInhalt(boolean isKiosk) {
		if (!isKiosk) {
			// The grid holds 8 issues in landscape and 4 in portrait, split over two rows. The
			// panel is 60 or 100 pixels narrower than a cell, and its height is three quarters of
			// the screen minus 100.
			int noOfIssue = isLandscape ? 8 : 4;
			width = screenW / (noOfIssue >> 1) - (isLandscape ? 60 : 100);
			height = ((screenH * 3) / 4) - 100;
			int halfIssue = noOfIssue >> 1;
			// Example: landscape at 1280 x 800 with position 5 gives halfIssue 4, a cell width of
			// 320, a panel width of 260 and a height of 500. Then x = 320 * 1 + 30 = 350, which
			// centres the panel in the second column.
			x = ((screenW / (halfIssue)) * (position % halfIssue)) + ((screenW / (halfIssue) - width) >> 1);
			// In the example, 5 % 8 = 5 is not below 4, so the panel takes the lower row with y =
			// 800 - 200 - 500 = 100.
			boolean isUpperPart = ((position % noOfIssue) < (halfIssue)) ? true : false;
			if (isUpperPart) {
				y = (screenH / 4);
				ImageView arrow=(ImageView)findViewById(R.id.up_arrow);
				arrow.setVisibility(View.VISIBLE);
			} else {
				y = screenH - (screenH / 4) - height;
				ImageView arrow=(ImageView)findViewById(R.id.down_arrow);
				arrow.setVisibility(View.VISIBLE);
			}
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(width, height);
			rlp.setMargins(x, y, 0, 0);
			LinearLayout holder = (LinearLayout) findViewById(R.id.inhalt_holder);
			holder.setLayoutParams(rlp);
		} else {
			// In kiosk mode the holder keeps the layout's own size and margins.
			ImageView arrow=(ImageView)findViewById(R.id.down_arrow);
			arrow.setVisibility(View.VISIBLE);
		}
		// It throws if position is outside the parser's issue list.
		ArrayList<Object> issueTableOfContent = (ArrayList<Object>) getIssueValue(BusinessPunkBase.parser.getIssueList(), "issueTableOfContents", position);
		// The entries are shown in sections by category, in the order of the table.
		LinkedHashMap<String, List<InhaltDataStructure>> sections = new LinkedHashMap<String, List<InhaltDataStructure>>();
		for (int i = 0; i < issueTableOfContent.size(); i++) {
			String category = (String) getIssueValue(issueTableOfContent, "category", i);
			if (!sections.containsKey(category))
				sections.put(category, new ArrayList<InhaltDataStructure>());
			// A repeated category adds to the section made when it first appeared, so each section
			// keeps table order.
			sections.get(category).add(new InhaltDataStructure(category, (String) getIssueValue(issueTableOfContent, "title", i), (String) getIssueValue(issueTableOfContent, "Thumbnailimagelink", i)));
		}
		List<Pair<String, List<InhaltDataStructure>>> res = new ArrayList<Pair<String, List<InhaltDataStructure>>>();
		for (String category : sections.keySet())
			res.add(new Pair<String, List<InhaltDataStructure>>(category, sections.get(category)));
		((AmazingListView) findViewById(R.id.inhalt_list)).setAdapter(new InhaltAdapter(this, issueTableOfContent, selectedIssueName, "public", false, res));
	}

	/**
	 * Each entry must be a HashMap keyed by field name. A missing key gives null.
	 */
	protected Object getIssueValue(final ArrayList<Object> issueList, final String key, final int position) {
		final HashMap<String, Object> issue = (HashMap<String, Object>) issueList.get(position);
		return issue.get(key);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The panel is never kept in the background; leaving the screen closes it.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {// This method will be called on orientation change
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Any orientation other than landscape or portrait leaves isLandscape as it was.
			if (InhaltActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		// Inflating the layout again drops the old views, so the size is reread, the panel is
		// recomputed and the tap listener is attached again, as in onCreate.
		setContentView(R.layout.inhalt);
		Display display = getWindowManager().getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();
		showInhalt(isKiosk);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
	}

}
