/*
 * Keeps the state shared by every screen in static fields and provides the issue actions they use.
 * showGridView fills a pager from the IssueInfo rows, and initKiosk fills a gallery from the
 * parser's issue list. downloadPublicIssue streams the public package on a background thread,
 * reports progress through Downloader.callBackProcess, unpacks it with ZipTool, records an
 * IssueInfo row and then calls pdfView. deleteIssue removes the row and queues the files. parser
 * and dataBaseObj must be set before any of these run, and showProgressBar must install the
 * progress callback before the download loop calls it.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.AwesomePagerAdapter;
import com.lorvanex.dresden.businesspunk.adapter.PaginationBookmarkData;
import com.lorvanex.dresden.businesspunk.adapter.webLinkBookmarkData;
import com.lorvanex.dresden.businesspunk.server.Downloader;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.CustomIssue;
import com.lorvanex.dresden.businesspunk.tools.DataBaseHelper;
import com.lorvanex.dresden.businesspunk.tools.NetworkConnectivityListener;
import com.lorvanex.dresden.businesspunk.tools.Utility;
import com.lorvanex.dresden.businesspunk.tools.ZipTool;
import com.lorvanex.dresden.businesspunk.xml.XMLPropertyListConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base activity of the app's screens. It holds the state that the screens share (issue list,
 * database, modes, the selected issue and the reader's page values), the header navigation, the
 * grid and kiosk views of the start page, and downloading, opening and deleting issues.
 */
public class BusinessPunkBase extends Activity {

	/**
	 * Static and never assigned in this class. A null parser leaves the kiosk empty, but
	 * downloadPublicIssue dereferences it directly.
	 */
	public static XMLPropertyListConfiguration parser;
	public static DataBaseHelper dataBaseObj;
	/**
	 * Maps an issue's product ID to its content file name.
	 */
	public static HashMap<String, String> issueName = new HashMap<String, String>();
	/**
	 * mNetworkHandler always sets this and offlinecheck to the same value, and MyIssueActivity
	 * sets offlinecheck back to false on its own.
	 */
	public static boolean isOfflineMode = false;
	public static boolean offlinecheck = false;
	public static boolean isLandscape = false;
	public static boolean isReaderOpen = false;
	public static boolean isComingFromBookmark = false;
	public static boolean infoClicked = false;
	public static boolean isPopup = false;
	public static boolean isDownloading = false;
	/**
	 * True from the end of a successful download until ZipTool calls either its success or its
	 * fail callback.
	 */
	public static boolean isExtracting = false;
	public static boolean isKioskShowing = true;
	public static String selectedIssueName;
	public static String issueType;
	public static String IssueNameText;
	public static String ArticalID;
	public static int pageValue = 0;
	public static int pageValueNotes = 0;
	public static int iBookmarkPageNo = 0;
	/**
	 * Ranges from 0 to 100. The download thread writes it and the UI thread reads it inside the
	 * progress callback.
	 */
	public static int loadingPercentage = 0;
	public static ArrayList<PaginationBookmarkData> PaginationList = new ArrayList<PaginationBookmarkData>();
	public static ArrayList<webLinkBookmarkData> WeblinkBookmark = new ArrayList<webLinkBookmarkData>();
	/**
	 * Hash codes of the saved link URLs of the open issue.
	 */
	public static ArrayList<Integer> WeblinkBookmarkCheck = new ArrayList<Integer>();
	/**
	 * Files of deleted issues, deepest first; StartPageActivity.onDestroy deletes them.
	 */
	public static ArrayList<String> deletedIssues;

	public PagerCallback pagerCallBack;
	public NetworkConnectivityListener networkchange;
	protected Gallery coverFlow;
	protected ViewPager pager;
	/**
	 * Index into parser.getIssueList() of the selected issue. It is set by updateSelectedIssue and
	 * read by downloadPublicIssue and initKiosk.
	 */
	protected int position = 0;
	/**
	 * These flags make the pager adapter and the kiosk gallery get built once per activity
	 * instance. Later calls only change visibility and listeners.
	 */
	protected boolean isGridInit = false;
	protected boolean isKioskInit = false;
	private AwesomePagerAdapter pagerAdapter;
	private boolean isEdit = false;

	/**
	 * Switches online or offline mode when the connectivity changes.
	 */
	protected Handler mNetworkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored. Each message rechecks the current network, and a
			// missing active network counts as offline.
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			boolean connected = info != null && info.isConnected();
			isOfflineMode = !connected;
			offlinecheck = !connected;
		}
	};

	/**
	 * Throws if position is out of range or the element is not a HashMap. Returns null if the key
	 * is absent.
	 */
	public Object getIssueValue(final ArrayList<Object> issueList, final String key, final int position) {
		final HashMap<String, Object> issue = (HashMap<String, Object>) issueList.get(position);
		return issue.get(key);
	}

	/**
	 * Header buttons: Kataloge, Merkliste, Homepage, Info and Einstellungen.
	 */
	public void onButtonClick(View v) {
		Class<?> target;
		// Any id not listed, not only the settings button, falls through to EinstellungenActivity.
		switch (v.getId()) {
		case R.id.btn_kiosk:
			target = StartPageActivity.class;
			break;
		case R.id.btn_bookmark:
			target = BookmarkActivity.class;
			break;
		case R.id.btn_blog:
			target = HomePage.class;
			break;
		case R.id.btn_info:
			target = InfoActivity.class;
			// True only when Info is opened from the reader, and false from any other screen.
			infoClicked = this instanceof ReadingLayoutActivity;
			break;
		default:
			target = EinstellungenActivity.class;
		}
		// Compares exact classes, so tapping the button of the screen already shown does nothing.
		if (target == getClass())
			return;
		Intent intent = new Intent(this, target);
		intent.putExtra("isReaderOpen", isReaderOpen);
		// Brings back the existing start page and removes every activity stacked above it, instead
		// of starting a second one.
		if (target == StartPageActivity.class)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// The start page and the reader stay on the back stack. Any other screen finishes, so
		// moving between header screens doesn't pile them up.
		if (!(this instanceof StartPageActivity) && !(this instanceof ReadingLayoutActivity))
			finish();
	}

	/**
	 * Builds the grid of issues (only the downloaded ones for my library) with its edit, delete
	 * and kiosk buttons, and shows it.
	 */
	public void showGridView(final boolean isMyLibrary) {
		pager = (ViewPager) findViewById(R.id.view_pager);
		if (!isGridInit) {
			// Uses column 0 (name), 1 (preview flag) and 4 (title) of IssueInfo. If two rows share
			// a name, the later one wins in both maps.
			HashMap<String, Integer> downloadedIssue = new HashMap<String, Integer>();
			HashMap<String, String> downloadedIssueName = new HashMap<String, String>();
			Cursor cursor = new Utility().getCursor(this, dataBaseObj, "IssueInfo", null, null, null);
			while (cursor.moveToNext()) {
				downloadedIssue.put(cursor.getString(0), cursor.getInt(1));
				downloadedIssueName.put(cursor.getString(0), cursor.getString(4));
			}
			stopManagingCursor(cursor);
			cursor.close();
			pagerAdapter = new AwesomePagerAdapter(this, isMyLibrary, downloadedIssue, downloadedIssueName);
			pager.setAdapter(pagerAdapter);
			isGridInit = true;
			isEdit = false;
			View noIssue = findViewById(R.id.no_issue_downloaded);
			// Some layouts lack this view. It shows only in my library when IssueInfo has no rows.
			if (noIssue != null)
				noIssue.setVisibility(isMyLibrary && downloadedIssue.isEmpty() ? View.VISIBLE : View.GONE);
		}
		// The listeners are set again on every call, replacing the previous ones, even when the
		// pager is not rebuilt.
		final Button edit = (Button) findViewById(R.id.btn_edit);
		final Button deleteAll = (Button) findViewById(R.id.btn_delete_all);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				edit.setText(isEdit ? R.string.btn_cancel : R.string.btn_edit);
				deleteAll.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				pagerAdapter.setDeleteOption(isEdit);
			}
		});
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility util = new Utility();
				util.alertboxYesNo(BusinessPunkBase.this, "", getString(R.string.delete_all_issue));
				util.callBack = new Callback() {
					@Override
					public void callbackCall() {
						Cursor cursor = new Utility().getCursor(BusinessPunkBase.this, dataBaseObj, "IssueInfo", null, null, null);
						// Collects every name and closes the cursor before deleting anything, so
						// no rows are removed from IssueInfo while the cursor is still walking it.
						ArrayList<String> names = new ArrayList<String>();
						while (cursor.moveToNext())
							names.add(cursor.getString(0));
						stopManagingCursor(cursor);
						cursor.close();
						for (String name : names)
							deleteIssue(name);
						pagerAdapter.deleteAll();
					}
				};
			}
		});
		View toKiosk = findViewById(R.id.change_to_kiosk);
		if (toKiosk != null) {
			toKiosk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKioskView();
				}
			});
		}
		// The kiosk is built alongside the grid only on layouts that contain a coverFlow view.
		if (!isKioskInit && findViewById(R.id.coverFlow) != null)
			initKiosk();
		findViewById(R.id.grid_holder).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the kiosk, the cover flow of all issues, in place of the grid.
	 */
	public void showKioskView() {
		if (!isKioskInit)
			initKiosk();
		findViewById(R.id.grid_holder).setVisibility(View.GONE);
		findViewById(R.id.kiosk_holder).setVisibility(View.VISIBLE);
		isKioskShowing = true;
	}

	private void initKiosk() {
		coverFlow = (Gallery) findViewById(R.id.coverFlow);
		// The count is fixed when the adapter is built, so later changes to the issue list don't
		// appear until the kiosk is built again.
		final int count = parser == null || parser.getIssueList() == null ? 0 : parser.getIssueList().size();
		coverFlow.setAdapter(new BaseAdapter() {
			public int getCount() {
				return count;
			}

			public Object getItem(int i) {
				return parser.getIssueList().get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View convertView, ViewGroup parent) {
				// Creates a new tile on every call, because convertView is never reused.
				CustomIssue issue = new CustomIssue(BusinessPunkBase.this);
				issue.callBack = pagerCallBack;
				issue.initView((HashMap<String, Object>) getItem(i), i, false, 1, 0, 0);
				// The cover flow takes the touches, so that a swipe on a cover moves it; a tap
				// reaches the tile through onItemClick.
				issue.getChildAt(0).setClickable(false);
				return issue;
			}
		});
		// Restores the previous selection only when it is still a valid index.
		if (position < count)
			coverFlow.setSelection(position);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Requires this activity to be a StartPageActivity. Any other subclass would fail the
			// cast here.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				((StartPageActivity) BusinessPunkBase.this).updateViews(pos, view);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tile's own click handler opens, previews or offers the issue.
				((ViewGroup) view).getChildAt(0).performClick();
			}
		});
		findViewById(R.id.change_to_grid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isKioskShowing = false;
				showGridView(false);
			}
		});
		findViewById(R.id.btn_show_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessPunkBase.this, InhaltActivity.class);
				intent.putExtra("isKiosk", true);
				// Sends the gallery's current selection, not the position field.
				intent.putExtra("position", coverFlow.getSelectedItemPosition());
				intent.putExtra("selectedIssueName", selectedIssueName);
				startActivity(intent);
			}
		});
		isKioskInit = true;
	}

	public void updateSelectedIssue(String issueFileName, ArrayList tableOfContents, int position, String title) {
		selectedIssueName = issueFileName;
		IssueNameText = title;
		this.position = position;
	}

	/**
	 * The IssueInfo row of the issue: name, preview flag, public and private part downloaded,
	 * title.
	 */
	public Cursor getIssueInfoFormDB(String issueFileName) {
		return new Utility().getCursor(this, dataBaseObj, "IssueInfo", "Issue_Name=?",
				new String[] { issueFileName }, null);
	}

	/**
	 * Shows the progress bar and keeps it at loadingPercentage while downloading or extracting.
	 */
	public void showProgressBar() {
		findViewById(R.id.progress_holder).setVisibility(View.VISIBLE);
		// Replaces any previous progress callback. The download loop calls it from its background
		// thread, so the view update is posted to the UI thread.
		Downloader.callBackProcess = new Callback() {
			@Override
			public void callbackCall() {
				runOnUiThread(new Runnable() {
					public void run() {
						ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
						if (bar != null)
							bar.setProgress(loadingPercentage);
					}
				});
			}
		};
	}

	/**
	 * Posts to the UI thread so that both the ZipTool callbacks and the UI thread can call it.
	 */
	private void showLoadingText(final int text, final boolean visible) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView loadingText = (TextView) findViewById(R.id.loading_text);
				loadingText.setText(text);
				loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
				findViewById(R.id.progress_holder).setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Downloads the public package of the selected issue with progress, unpacks it, records it in
	 * IssueInfo and opens the reader.
	 */
	public void downloadPublicIssue() {
		// Captured before the task starts, so changing the selection during the download doesn't
		// change which issue is saved, recorded or opened.
		final String issue = selectedIssueName;
		final String title = IssueNameText;
		final String url = (String) getIssueValue(parser.getIssueList(), "issuePublicBaseURL", position);
		isDownloading = true;
		loadingPercentage = 0;
		showProgressBar();
		showLoadingText(R.string.downloading_priview, true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					File folder = new File(Constants.SD_CARD_PATH + issue);
					folder.mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength returns -1 when the server gives no length. In that case no
					// progress is reported.
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(new File(folder, "public.zip"));
					byte[] buffer = new byte[8192];
					int total = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						if (length > 0) {
							// Example: 4096 of 16384 bytes gives 25. The long 100L keeps total *
							// 100 from overflowing an int once more than about 21 MB have been
							// read.
							loadingPercentage = (int) (total * 100L / length);
							Downloader.callBackProcess.callbackCall();
						}
					}
					out.close();
					in.close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				isDownloading = false;
				if (!done) {
					showLoadingText(R.string.downloading_priview, false);
					showOfflineMessage();
					return;
				}
				isExtracting = true;
				showLoadingText(R.string.extracting, true);
				ZipTool zipTool = new ZipTool(Constants.SD_CARD_PATH + issue);
				zipTool.callBack = new Callback() {
					@Override
					public void callbackCall() {
						// The package is removed only after it has been unpacked. The row then
						// records the public part as downloaded and the private part as not.
						new File(Constants.SD_CARD_PATH + issue + "/public.zip").delete();
						ContentValues values = new ContentValues();
						values.put("Issue_Name", issue);
						values.put("flag", 0);
						values.put("isPublic", 1);
						values.put("isPrivate", 0);
						values.put("issueTitle", title);
						dataBaseObj.getWritableDatabase().insert("IssueInfo", null, values);
						isExtracting = false;
						showLoadingText(R.string.extracting, false);
						runOnUiThread(new Runnable() {
							public void run() {
								// Resets the selection to the downloaded issue, so pdfView opens
								// that issue even if the user picked another one meanwhile.
								selectedIssueName = issue;
								pdfView("public");
							}
						});
					}
				};
				// A package that can't be unpacked is recorded nowhere, as a failed download.
				zipTool.failCallBack = new Callback() {
					@Override
					public void callbackCall() {
						new File(Constants.SD_CARD_PATH + issue + "/public.zip").delete();
						isExtracting = false;
						showLoadingText(R.string.extracting, false);
						runOnUiThread(new Runnable() {
							public void run() {
								showOfflineMessage();
							}
						});
					}
				};
				zipTool.extractAll("public", true);
			}
		}.execute();
	}

	public void pdfView(String type) {
		pdfView(type, 0, false);
	}

	/**
	 * Opens the reader on the selected issue's PDF of the given part at the given page.
	 */
	public void pdfView(String type, int page, boolean isBookmark) {
		// Example: issue "abc" with type "public" gives SD_CARD_PATH + "abc/public/LK_abc.pdf".
		String filePath = Constants.SD_CARD_PATH + selectedIssueName + "/" + type + "/LK_" + selectedIssueName + ".pdf";
		Intent intent = new Intent(this, ReadingLayoutActivity.class);
		intent.setData(Uri.fromFile(new File(filePath)));
		intent.putExtra("issueName", selectedIssueName);
		intent.putExtra("issueType", type);
		intent.putExtra("pageNumber", page);
		intent.putExtra("filePath", filePath);
		// Set before the reader starts. onButtonClick passes it along to every header screen.
		isReaderOpen = true;
		startActivity(intent);
	}

	/**
	 * Removes the issue's IssueInfo row and queues its files for deletion.
	 */
	public void deleteIssue(String issueFileName) {
		// The row is removed at once, so the issue drops out of the downloaded lists while its
		// files are still on disk.
		dataBaseObj.getWritableDatabase().delete("IssueInfo", "Issue_Name=?", new String[] { issueFileName });
		if (deletedIssues == null)
			deletedIssues = new ArrayList<String>();
		queueFiles(new File(Constants.SD_CARD_PATH + issueFileName));
	}

	/**
	 * Visits depth first and adds children before their parent, so each folder follows its
	 * contents. Example: abc/public/x.pdf is queued as x.pdf, then public, then abc.
	 */
	private void queueFiles(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				queueFiles(child);
		// Deleting the same issue twice before the queue is processed adds its paths twice.
		if (file.exists())
			deletedIssues.add(file.getPath());
	}

	public void showOfflineMessage() {
		new Utility().alertboxOkWithNoFunctionlity(this, getString(R.string.offline_mode_header),
				getString(R.string.offline_mode_message));
	}

	/**
	 * Releases the drawables of the screen.
	 */
	public void close_unbind() {
		// Starts from the content root, so the whole screen below the window decor is covered.
		new Utility().unbindDrawables(findViewById(android.R.id.content));
	}
}
