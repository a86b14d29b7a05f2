package com.lorvanex.dresden.businesspunk.gui;

import android.os.Bundle;
import android.view.Display;

import com.lorvanex.LappKabel.R;

/**
 * Shows the downloaded issues in the grid when there is no issue list, so that they can be read
 * offline.
 */
public class MyIssueActivity extends BusinessPunkBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_issue);
		Display display = getWindowManager().getDefaultDisplay();
		// A display wider than it is high counts as landscape.
		isLandscape = display.getWidth() > display.getHeight();
		// Without offlinecheck the grid lists the issues stored in IssueInfo by their names.
		offlinecheck = false;
		showGridView(true);
	}
}
