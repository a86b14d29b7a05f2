/*
 * Runs the start page: it inflates the layout, registers a network listener, picks the issue the
 * cover flow starts on, and shows the selected issue's name. The starting issue is the
 * latest-dated one whose isoCode matches the chosen language, then the latest "GB" issue, else
 * index 0. Parser, cover flow, position and the download and mode flags are inherited state shared
 * with the base class. Resuming with a pending locale applies it and restarts the activity after
 * one second; the static refresh flag then keeps onDestroy from deleting the files in
 * deletedIssues and killing the process.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.server.Downloader;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.NetworkConnectivityListener;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StartPageActivity extends BusinessPunkBase {

	private static final int STREAM_VIDEO = 5;
	private static final String MEDIA = "media";
	private static final String VIDEO_INITIALIZED = "video_initialized";

	public static Callback callBackProcess;
	
	/*
	 * OnClickListener for dialog button for Quit App confirmation message box
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The first "yes" only closes the content list panel when it is open; a later "yes"
			// with the panel hidden closes the database and finishes the activity. "No" does
			// nothing beyond the dialog dismissing itself.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ListView list = (ListView) findViewById(R.id.inhalt_list);
				LinearLayout layout = (LinearLayout) findViewById(R.id.inhalt);
				if (layout.getVisibility() == View.VISIBLE) {
					list.removeAllViewsInLayout();
					layout.setVisibility(View.GONE);
				}

				else {
					if (dataBaseObj != null) {
						dataBaseObj.close();
					}
					finish();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startpage);

		// The listener and the timer below both report to mNetworkHandler with message code 1.
		networkchange = new NetworkConnectivityListener();
		networkchange.registerHandler(mNetworkHandler, 1);
		networkchange.startListening(this);
		long timeout = 1000;

		// Sends a second message to the network handler one second after start, on the timer's own
		// thread, in addition to the listener's callbacks; the thread ends once it has sent it.
		final Timer check = new Timer();
		check.schedule(new TimerTask() {
			@Override
			public void run() {
				mNetworkHandler.sendEmptyMessage(1);
				check.cancel();
			}
		}, timeout);
		Display display = getWindowManager().getDefaultDisplay();
		// Orientation is judged by comparing width and height, so a square display counts as
		// portrait.
		if (display.getWidth() > display.getHeight()) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The "issueName" extra is matched against each issue's content file name, not its
			// display name.
			String key = intent.getExtras().getString("issueName");
			position = getIssuePosition(key);
		}
		position=getIntialPosOfCoverFlow();
		// showGridView is called before the kiosk view so the kiosk holder it hides can be shown
		// again when isKioskShowing is set.
		showGridView(false);
		if (isKioskShowing)
			showKioskView();
		updateViews(position, null);
	}
	/**
	 * Reads the "Language_id" preference (default 0) as an index into language_values and
	 * uppercases that entry. Issues are split into those matching the code and those marked "GB",
	 * and the latest date of the first non-empty group wins. Example: code "DE" with issue 0 GB
	 * "March 01 2014", 1 DE "January 05 2014", 2 DE "February 10 2014" gives the DE group {1, 2}
	 * and returns 2. With no parser, no issues or no match, 0 is returned.
	 */
	private int getIntialPosOfCoverFlow(){
		int initialPos=0;
		if(parser !=null && parser.getIssueList()!=null){
			int selectedLang=PreferenceConnector.readInteger(this, "Language_id", 0);
			String[] arry=getResources().getStringArray(R.array.language_values);
			String seelctedISOCode=arry[selectedLang].toUpperCase(Locale.US);
			Log.e("isoCode","MMN is "+seelctedISOCode);
			int size=parser.getIssueList().size();
			ArrayList<SelectedIssuePOJO> issuesForSlectedLanguage=new ArrayList<StartPageActivity.SelectedIssuePOJO>();
			ArrayList<SelectedIssuePOJO> issuesForEnglishLanguage=new ArrayList<StartPageActivity.SelectedIssuePOJO>();
			for(int index=0;index<size;index++){
				String isoCodeFromServer=(String) getIssueValue(parser.getIssueList(), "isoCode", index);
				Log.e("isoCodeFromServer","MMN is "+isoCodeFromServer);
				if(isoCodeFromServer != null && isoCodeFromServer.equalsIgnoreCase(seelctedISOCode)){
					SelectedIssuePOJO aIssue=new SelectedIssuePOJO();
					aIssue.pos=index;
					aIssue.date=(String)getIssueValue(parser.getIssueList(), "issueDate", index);
					issuesForSlectedLanguage.add(aIssue);
					
				}else if(isoCodeFromServer != null && isoCodeFromServer.equalsIgnoreCase("GB")){
					SelectedIssuePOJO aIssue=new SelectedIssuePOJO();
					aIssue.pos=index;
					aIssue.date=(String)getIssueValue(parser.getIssueList(), "issueDate", index);
					issuesForEnglishLanguage.add(aIssue);
				}
				
			}
			if(issuesForSlectedLanguage!=null && issuesForSlectedLanguage.size()>0){
				initialPos=getLatestPosForGivenLIst(issuesForSlectedLanguage);
			}else if(issuesForEnglishLanguage !=null && issuesForEnglishLanguage.size()>0){
				initialPos=getLatestPosForGivenLIst(issuesForEnglishLanguage);
			}
		}
		return initialPos;
	}
	/**
	 * The first entry seeds the maximum and later entries replace it only when strictly later, so
	 * equal dates keep the earliest list entry. An empty list gives -1; the only caller passes
	 * non-empty lists.
	 */
	private int getLatestPosForGivenLIst(ArrayList<SelectedIssuePOJO> issuesForSlectedLanguage){
		int selectedPOs=-1;
		Date maxDate=null;
		for(int i=0;i<issuesForSlectedLanguage.size();i++){
			if(selectedPOs==-1){
				selectedPOs=issuesForSlectedLanguage.get(i).pos;
				maxDate=issuesForSlectedLanguage.get(i).getDateObj();
			}else if(maxDate.before(issuesForSlectedLanguage.get(i).getDateObj())){
				selectedPOs=issuesForSlectedLanguage.get(i).pos;
				maxDate=issuesForSlectedLanguage.get(i).getDateObj();
			}
		}
		return selectedPOs;
	}

	/**
	 * Linear search returning the first index whose content file name equals the given name, or 0
	 * when none matches.
	 */
	private int getIssuePosition(String name) {
		int size = parser.getIssueList().size();
		String tempName = "";
		for (int i = 0; i < size; i++) {
			tempName = (String) getIssueValue(parser.getIssueList(),
					"issueContentFileName", i);
			if (tempName.equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/*
	 * Updates the selected issue and the shown issue name from the cover
	 * flow's current selection.
	 */
	public void updateViews(final int position, View v) {
		if (parser != null && parser.getIssueList() != null
				&& parser.getIssueList().size() != 0) {
			final int pos = coverFlow.getSelectedItemPosition();
			Log.e("position updateViews", "" + pos);
			boolean isPreview;
			if (getIssueValue(parser.getIssueList(), "issuePublicBaseURL", pos) != null) {
				isPreview = true;
			} else {
				isPreview = false;
			}
			// Both names are stored in shared fields for use outside this method.
			selectedIssueName = (String) getIssueValue(parser.getIssueList(),
					"issueContentFileName", pos);

			IssueNameText = (String) getIssueValue(parser.getIssueList(),
					"issueName", pos);
			// The label is set on the UI thread so this method can be called from other threads;
			// pos is final so the runnable can capture it.
			runOnUiThread(new Runnable() {
				public void run() {
					String name = (String) getIssueValue(parser.getIssueList(),
							"issueName", pos);
					((TextView) findViewById(R.id.issue_date)).setText(name);
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		// Both buttons share one listener, which tells them apart by the "which" code.
		new AlertDialog.Builder(this).setMessage(R.string.app_close_confirmation)
				.setPositiveButton(R.string.ja, dialogClickListener)
				.setNegativeButton(R.string.Nein, dialogClickListener).show();
	}

	@Override
	public void showGridView(boolean isMyLibrary) {
		// The base class builds the grid first; the kiosk holder is hidden afterwards.
		super.showGridView(isMyLibrary);
		findViewById(R.id.kiosk_holder)
				.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// Downloader's map is reset before the base class pauses.
		Downloader.resetMap();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// Memory figures come in kilobytes, so dividing by 1024.0 gives megabytes: 51200 KB logs
		// as 50.00 MB.
		String memMessage = String.format(
				"Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
				memoryInfo.getTotalPss() / 1024.0,
				memoryInfo.getTotalPrivateDirty() / 1024.0,
				memoryInfo.getTotalSharedDirty() / 1024.0);
		Log.w("Memory Remaining :::::", memMessage);
		/*
		 * Setting colors for header buttons
		 */
		Drawable dr = getResources().getDrawable(R.drawable.kataloge_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		((Button) findViewById(R.id.btn_kiosk)).setCompoundDrawables(null, dr,
				null, null);
		Button btn = (Button) findViewById(R.id.btn_kiosk);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));

		// A pending locale is applied to the base context's resources, and both Constants fields
		// are cleared so it happens only once. A blank page covers the screen while refresh is set
		// and refresh() restarts the activity 1000 ms later on the UI thread.
		if (Constants.localeCons != null) {
			Configuration config = new Configuration();
			config.locale = Constants.localeCons;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
			Constants.localeCons = null;
			Constants.localeConsInfo = null;

			findViewById(R.id.blank_page)
					.setVisibility(View.VISIBLE);
			refresh = true;
			btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}

			}, 1000);
			
		} else {
			findViewById(R.id.blank_page)
					.setVisibility(View.GONE);
		}

	}

	/*
	 * This method called when orientation of device changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (parser != null && parser.getIssueList() != null
				&& parser.getIssueList().size() != 0) {
			Log.e("StartPageAct ", "onConfigurationChanged");

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape is set only when the current resources agree; portrait clears it and
				// any other orientation keeps the old value.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isLandscape = true;
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
			}
			// The selection is saved before setContentView replaces the views, then the grid and
			// kiosk are marked uninitialised so they are rebuilt.
			position = coverFlow.getSelectedItemPosition();
			Log.d("Position to set :: ", "" + position);

			setContentView(R.layout.startpage);
			isGridInit = false;
			showGridView(false);
			isKioskInit = false;

			if (isKioskShowing) {
				showKioskView();
			}
			// A running download or extraction gets its loading text and progress bar back on the
			// new layout.
			if (isDownloading) {
				TextView loadingText = (TextView) findViewById(R.id.loading_text);
				loadingText.setVisibility(View.VISIBLE);

				loadingText.setText(getResources().getString(
						R.string.downloading_priview));
				showProgressBar();

			}
			if (isExtracting) {
				TextView loadingText = (TextView) findViewById(R.id.loading_text);
				loadingText.setVisibility(View.VISIBLE);

				loadingText.setText(getResources().getString(
						R.string.extracting));
				showProgressBar();
			}

			/*
			 * Setting colors for header buttons
			 */
			Drawable dr = getResources()
					.getDrawable(R.drawable.kataloge_active);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			((Button) findViewById(R.id.btn_kiosk)).setCompoundDrawables(null,
					dr, null, null);
			Button btn = (Button) findViewById(R.id.btn_kiosk);
			btn.setTextColor(getResources().getColor(R.color.header_Text_color));
			updateViews(position, null);

		} else {
			// With no issues only the pager reference is refreshed; the layout is not reloaded.
			pager = (ViewPager) findViewById(R.id.view_pager);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Set once issue files are deleted; it makes onDestroy kill the process.
	 */
	private static boolean killchk = false;

	/**
	 * True from a locale restart until the next onDestroy, which then skips file deletion.
	 */
	private static boolean refresh = false;

	@Override
	protected void onDestroy() {
		Log.e("StartpageActonDestroy", "onDestroy");
		isOfflineMode = false;
		offlinecheck = false;
		isDownloading = false;
		isExtracting = false;
		
		close_unbind();
		Downloader.resetMap();
		networkchange.stopListening();
		Log.e("refresh", String.valueOf(refresh));
		// Deletion runs only outside a refresh; each path is deleted and its result logged, then
		// the list is cleared and set to null.
		if (deletedIssues != null && !refresh) {
			if (deletedIssues.size() > 0) {
				for (int i = 0; i < deletedIssues.size(); i++) {
					Log.e("BusinessPunkBase.deletedIssues.get(i)", String.valueOf(deletedIssues.get(i)));
					File f = new File(deletedIssues.get(i));
					boolean b = f.delete();
					Log.e("b", String.valueOf(b));
				}
				killchk = true;
				deletedIssues.clear();
				deletedIssues = null;
			}
		}
		if (killchk) {
			killchk = false;
			// The process ends here, before refresh is reset or super.onDestroy is reached.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		refresh = false;
		super.onDestroy();
	}

	/**
	 * Restarts the activity with its own intent and no animation; it finishes before starting the
	 * new copy.
	 */
	public void refresh() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}
	/**
	 * Pairs an issue's index in the parser list with its date text so getLatestPosForGivenLIst can
	 * compare dates.
	 */
	public class SelectedIssuePOJO{
		public int pos=0;
		public String date="";
		/**
		 * Parsed with Locale.US, so dates must look like "March 05 2014".
		 */
		public String inputDateFormate="MMMM dd yyyy";
		public Date getDateObj(){
			SimpleDateFormat sdf=new  SimpleDateFormat(inputDateFormate, Locale.US);
			Date date=null;
			try {
				date=sdf.parse(this.date);
			} catch (ParseException e) {
				Log.e("error in date parssing","MMN "+e.getMessage());
				// An unreadable date counts as the oldest, so it never wins as the latest.
				date=new Date(0);
			}
			return date;
		}
	}
}
