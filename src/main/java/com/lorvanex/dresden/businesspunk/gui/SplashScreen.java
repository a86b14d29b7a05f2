/*
 * Runs the app's start-up screen. It applies the saved language, makes sure the local database and
 * its Weblinks table exist, and on every resume starts a background load of the issue plist from
 * the server into the shared BusinessPunkBase.parser. The load also caches cover images, the first
 * issue's thumbnails and a copy of the plist. If the load yields no issues, an alert's callback
 * switches to offline mode and parses the cached copy instead. Both paths end by opening the intro
 * video, the start page or the user's issues, and then close the splash two seconds later.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.server.Downloader;
import com.lorvanex.dresden.businesspunk.server.ServerResponse;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.DataBaseHelper;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;
import com.lorvanex.dresden.businesspunk.tools.Utility;
import com.lorvanex.dresden.businesspunk.xml.XMLPropertyListConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
	private BPLoadTask mBPLoadTask;
	private BPLoadTaskOfflineMode mLKLoadTaskOffline;

	/**
	 * Preference key that records whether the intro video has already been started from here.
	 */
	private final static String VIDEO_INITIALIZED = "video_initialized";
	private final static String MEDIA = "media";
	private static final String languageCheck="language_check";
	private final static int LOCAL_VIDEO = 4;
	private final static int STREAM_VIDEO = 5;
	Locale locale;
	SplashScreen splashScreenActivity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Another screen can start the splash with isClose set to end the whole process at once.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("isClose")) {
				System.exit(0);
			}
		}
		splashScreenActivity = this;

		ImageView iV = (ImageView) findViewById(R.id.splash_images);
		// The default of 0 selects the first entry of language_values, while -1 keeps the system
		// language. An index beyond that array throws.
		int language=PreferenceConnector.readInteger(this,"Language_id", 0);
		Log.e("language splash A",""+language);
		if (language!=-1){
			Log.e("language splash B",""+language);
			String[] arry = getResources().getStringArray(R.array.language_values);
			String Selected_Lang=arry[language];
			locale = new Locale(Selected_Lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
		iV.setBackgroundResource(R.drawable.launchscreen);
		// The database is created before it is opened, and an Error stops start-up if it can't be
		// created.
		initDatabase();
		BusinessPunkBase.dataBaseObj = openDatabase();
		Utility utl=new Utility();
		// The Weblinks table is created only when absent, so repeated starts leave an existing
		// table untouched.
		if(!utl.isTableExists("Weblinks", BusinessPunkBase.dataBaseObj))
			if(utl.CreateTable("Weblinks", BusinessPunkBase.dataBaseObj))
			{
				Log.e("Table created","Weblinks");
			}
	}
	private void initDatabase() {

		// creating database
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {

			myDbHelper.createDataBase();
		} catch (IOException e) {

			throw new Error("Unable to create database");

		}

	}

	protected DataBaseHelper openDatabase() {
		DataBaseHelper ddbh;
	
			ddbh = new DataBaseHelper(this);
			try {
				ddbh.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			return ddbh;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting the load on every resume, not only in onCreate, retries it after the user
		// returns.
		loadIssueList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void loadIssueList() {
		// An AsyncTask runs only once, so a new instance is made, but only when none exists or the
		// last one has finished; this keeps two loads from running together.
		if ((mBPLoadTask == null)
				|| (mBPLoadTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
			mBPLoadTask = new BPLoadTask();
			mBPLoadTask.execute();
		}
	}

	private void bpLoaded() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(VIDEO_INITIALIZED, false);
		// The flag is saved before the video starts, so the video plays on the first successful
		// start only and later starts go straight to StartPageActivity.
		if (!initialized) {
			SharedPreferences prefsEdit = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor edit = prefsEdit.edit();
			edit.putBoolean(VIDEO_INITIALIZED, true);
			edit.commit();
			Intent intentVideo = new Intent(this, VideoPlaying.class);
			intentVideo.putExtra(MEDIA, LOCAL_VIDEO);
			intentVideo.putExtra("check", 1);
			startActivity(intentVideo);
		} else {
			// Together these two checks set isOfflineMode to the value of offlinecheck.
			if (!BusinessPunkBase.offlinecheck) {
				BusinessPunkBase.isOfflineMode = false;
			}
			if (BusinessPunkBase.offlinecheck) {
				BusinessPunkBase.isOfflineMode = true;
			}
			Intent intent1 = new Intent(this, StartPageActivity.class);
			startActivity(intent1);
		}
		Utility util = new Utility();
		util.unbindDrawables(findViewById(R.id.layout_main));
		Log.d("finish", "splash secreen finished");

		// Finishing is delayed by 2000 ms, so the next activity is already started when the splash
		// goes away.
		long timeout = 2000L;
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				SplashScreen.this.finish();

			}
		}, timeout);
	}
	/**
	 * Liest ein Objekt aus der Liste aller Ausgaben aus. Die Liste aller
	 * Ausgaben wird vom XMLParser bereitgestellt
	 * 
	 * @param issueList
	 * @param key
	 * @param position
	 * @return
	 */
	protected Object getIssueValue(final ArrayList<Object> issueList,
			final String key, final int position) {
		final HashMap<String, Object> issue = (HashMap<String, Object>) issueList
				.get(position);
		return issue.get(key);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
			// Reinflates the splash layout for the new orientation; a running load task keeps
			// running.
			setContentView(R.layout.splash);
			
		
		
	}

	protected void onPause() {
		super.onPause();
	}

	private class BPLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the old storage folder exists, its contents are copied into the current path
				// first, and then an old app data folder is deleted.
				File file1 = new File(Constants.SD_CARD_PATH_OLD);
				if (file1.exists()) {
					Log.e("file1 ", "file1 exists");
					File file2 = new File(Constants.SD_CARD_PATH);
					file2.mkdirs();
					copyDirectory(file1, file2);
					deleteOldFolder(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.lorvanex.dresden.lappKabel");
				}

				ServerResponse server = new ServerResponse();
				InputStream data = server
						.getResponse(getResources().getString(
								R.string.plist_link));
				// The parser is assigned before any download, so a later failing download still
				// leaves the parsed list for onPostExecute.
				BusinessPunkBase.parser = new XMLPropertyListConfiguration(data);
				Log.d("Data", "completed");
				Downloader imDownload = new Downloader();

				// Only the first 5 issues get their cover images cached.
				for (int i = 0; (i < BusinessPunkBase.parser.getIssueList()
						.size()) && (i < 5); i++) {
					String imgUrl = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueCoverImageFileName", i);
					imDownload.storeImagesInSdCardTemp(imgUrl, null);
				}
				for (int i = 0; i < BusinessPunkBase.parser.getIssueList()
						.size(); i++) {
					String issueContentFileName = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueContentFileName", i);
					String issueProductID = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueProductID", i);
					// Maps each product ID to its content file name; a repeated ID keeps the last
					// entry.
					BusinessPunkBase.issueName.put(issueProductID,
							issueContentFileName);
				}

				// Index 0 throws on an empty list. The catch below then ends the task, and
				// onPostExecute sees zero issues.
				ArrayList<Object> issueTableOfContent = (ArrayList<Object>) getIssueValue(
						BusinessPunkBase.parser.getIssueList(),
						"issueTableOfContents", 0);
				String selectedIssue = (String) getIssueValue(
						BusinessPunkBase.parser.getIssueList(),
						"issueContentFileName", 0);
				// Takes at most 7 thumbnails from the first issue's table of contents.
				for (int i = 0; i < 7 && i < issueTableOfContent.size(); i++) {
					// For a content name X and a link a.jpg, the URL is base_link followed by
					// X/thumbnailimage/a.jpg.
					String imgUrl = getResources().getString(
							R.string.base_link)
							+ selectedIssue
							+ "/thumbnailimage/"
							+ (String) getIssueValue(issueTableOfContent,
									"Thumbnailimagelink", i);

					imDownload.storeImagesInSdCardTemp(imgUrl, null);
				}
				// Saves the plist under the name index.xml, the file name the offline task reads
				// from the temp folder.
				imDownload.DownloadFromUrl(
						getResources().getString(R.string.plist_link),
						"index.xml");
			} catch (Exception e) {

				return null;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			super.onProgressUpdate(params);
		}

		@Override
		public void onPostExecute(Void param) {
			super.onPostExecute(param);
			// A null parser, a null list or zero issues counts as no connection. Only the callback
			// set on the Utility starts the offline task.
			if (BusinessPunkBase.parser == null
					|| BusinessPunkBase.parser.getIssueList() == null
					|| BusinessPunkBase.parser.getIssueList().size() == 0) {
				Utility util = new Utility();
				util.alertboxOkWithFunctionlity(splashScreenActivity,
						getResources()
								.getString(R.string.offline_mode_header),
						getResources()
								.getString(R.string.no_internet_connection));
				util.callBack = new Callback() {

					@Override
					public void callbackCall() {
						BusinessPunkBase.isOfflineMode = true;
						Log.e("BusinessPunkBase.isOfflineMode",
								"" + BusinessPunkBase.isOfflineMode);
						BusinessPunkBase.offlinecheck = true;

						mLKLoadTaskOffline = new BPLoadTaskOfflineMode();
						mLKLoadTaskOffline.execute();
					}
				};
			} else {

				bpLoaded();
			}
		}
	}

	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException {
		// Works recursively: directories are made on the target and their children copied in
		// reverse listing order. Files are copied in 1024-byte chunks until read returns -1, and
		// an existing target file is overwritten.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();
			for (int i = children.length - 1; i >= 0; i--) {
				copyDirectory(new File(sourceLocation, children[i]), new File(
						targetLocation, children[i]));
			}
		} else {
			Log.e("sourceLocation", sourceLocation.getAbsolutePath());
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Repeats the online steps using the cached index.xml, without the folder move and without
	 * fetching the plist again; any exception is swallowed.
	 */
	private class BPLoadTaskOfflineMode extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String FilePath = Constants.SD_CARD_PATH + "/temp/index.xml";

				InputStream data = new FileInputStream(FilePath);

				BusinessPunkBase.parser = new XMLPropertyListConfiguration(data);
				Log.d("Data", "completed");
				Downloader imDownload = new Downloader();

				for (int i = 0; (i < BusinessPunkBase.parser.getIssueList()
						.size()) && (i < 5); i++) {
					String imgUrl = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueCoverImageFileName", i);
					imDownload.storeImagesInSdCardTemp(imgUrl, null);
				}
				for (int i = 0; i < BusinessPunkBase.parser.getIssueList()
						.size(); i++) {
					String issueContentFileName = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueContentFileName", i);
					String issueProductID = (String) getIssueValue(
							BusinessPunkBase.parser.getIssueList(),
							"issueProductID", i);
					BusinessPunkBase.issueName.put(issueProductID,
							issueContentFileName);
				}

				ArrayList<Object> issueTableOfContent = (ArrayList<Object>) getIssueValue(
						BusinessPunkBase.parser.getIssueList(),
						"issueTableOfContents", 0);
				String selectedIssue = (String) getIssueValue(
						BusinessPunkBase.parser.getIssueList(),
						"issueContentFileName", 0);
				for (int i = 0; i < 7 && i < issueTableOfContent.size(); i++) {
					String imgUrl = getResources().getString(
							R.string.base_link)
							+ selectedIssue
							+ "/thumbnailimage/"
							+ (String) getIssueValue(issueTableOfContent,
									"Thumbnailimagelink", i);

					imDownload.storeImagesInSdCardTemp(imgUrl, null);
				}
				return null;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			super.onProgressUpdate(params);
		}

		@Override
		public void onPostExecute(Void param) {
			super.onPostExecute(param);
			// The offline branch runs only when the cached file parsed to an empty list. A missing
			// file, which leaves the parser null or unchanged, and a non-empty list both fall
			// through to bpLoaded, where offlinecheck sets offline mode.
			if (BusinessPunkBase.parser != null
					&& BusinessPunkBase.parser.getIssueList() != null
					&& BusinessPunkBase.parser.getIssueList().size() == 0) {

				BusinessPunkBase.isOfflineMode = true;
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				boolean initialized = prefs.getBoolean(VIDEO_INITIALIZED,
						false);

				if (!initialized) {
					SharedPreferences prefsEdit = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor edit = prefsEdit.edit();
					// Here the flag is written as false, so the video is offered again on a later
					// start.
					edit.putBoolean(VIDEO_INITIALIZED, false);
					edit.commit();
					Intent intentVideo = new Intent(SplashScreen.this,
							VideoPlaying.class);
					intentVideo.putExtra(MEDIA, LOCAL_VIDEO);
					intentVideo.putExtra("check", 2);
					startActivity(intentVideo);
				} else {
					Intent intent = new Intent(splashScreenActivity,
							MyIssueActivity.class);
					startActivity(intent);

				}
				long timeout = 2000L;
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						SplashScreen.this.finish();

					}
				}, timeout);

			} else {
				bpLoaded();
			}
		}
	}

	/**
	 * Deletes files and subfolders depth-first and returns whether the top folder itself was
	 * removed. The path must exist, since listFiles gives null for a missing one.
	 */
	public boolean deleteOldFolder(String path) {
		File files[] = new File(path).listFiles();
		for (int i = 0; i < files.length; i++) {

			if (files[i].isDirectory()) {
				deleteOldFolder(files[i].getAbsolutePath());
			} else {
				files[i].delete();
			}
		}
		return (new File(path).delete());
	}
}
