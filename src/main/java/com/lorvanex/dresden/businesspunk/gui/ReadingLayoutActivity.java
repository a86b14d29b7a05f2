/*
 * Runs the reader screen for one issue. LoadingTask parses the issue's metadata on a worker
 * thread, and its onPostExecute then calls buildReader, which attaches a PagesView for the PDF,
 * builds the toolbar from a plist and wires the page field and the view callbacks. From then on
 * the toolbar buttons, the overlays (contents, search, bookmarks, notes, thumbnail gallery) and
 * the page field all navigate the same way: they set pageValue and pageValueNotes, snap them to a
 * spread with pageValueLandscape in landscape, and call changePage or scrollToPage. updateText
 * turns the page index into the label shown in the page field. A rotation replaces the content
 * view and rebuilds the view, the PDF provider and the toolbar. The curl, sound and lock toggles
 * are saved in onStop and restored in onCreate.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.BookmarkAdapter;
import com.lorvanex.dresden.businesspunk.adapter.BookmarkData;
import com.lorvanex.dresden.businesspunk.adapter.InhaltAdapter;
import com.lorvanex.dresden.businesspunk.adapter.InhaltDataStructure;
import com.lorvanex.dresden.businesspunk.adapter.NotesAdapter;
import com.lorvanex.dresden.businesspunk.adapter.NotesData;
import com.lorvanex.dresden.businesspunk.adapter.PaginationBookmarkData;
import com.lorvanex.dresden.businesspunk.adapter.SearchAdapter;
import com.lorvanex.dresden.businesspunk.adapter.ToolbarState;
import com.lorvanex.dresden.businesspunk.adapter.VideoData;
import com.lorvanex.dresden.businesspunk.adapter.webLinkBookmarkData;
import com.lorvanex.dresden.businesspunk.imageloader.ImageLoaderBM;
import com.lorvanex.dresden.businesspunk.notepad.DataBaseHelperNotes;
import com.lorvanex.dresden.businesspunk.tools.AmazingListView;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.Utility;
import com.lorvanex.dresden.businesspunk.xml.XMLHandlerPagination;
import com.lorvanex.dresden.businesspunk.xml.XMLHandlerVideo;
import com.lorvanex.dresden.businesspunk.xml.XMLPropertyListConfiguration;
import com.lorvanex.dresden.businesspunk.xml.XMLPropertyListConfigurationPagination;

import cx.hell.android.lib.pagesview.FindResult;
import cx.hell.android.lib.pagesview.PageViewCallback;
import cx.hell.android.lib.pagesview.PagesView;
import cx.hell.android.lib.pdf.PDF;
import cx.hell.android.pdfview.Options;
import cx.hell.android.pdfview.PDFPagesProvider;
import cx.hell.android.pdfview.Recent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ReadingLayoutActivity extends BusinessPunkBase implements OnClickListener {
	/**
	 * Full-screen cover shown while LoadingTask runs and during a rotation. onConfigurationChanged
	 * looks it up again because setContentView replaces the view it pointed to.
	 */
	FrameLayout loadingCover;
	/**
	 * Whether page turns play the curl sound. restoreToolbarState copies it from toolbarState, and
	 * the sound button flips it.
	 */
	private boolean bSound = true;
	/**
	 * When true, the header and toolbar stay as they are: both updateHeader and updatePageText
	 * skip hiding them.
	 */
	private boolean bLockedHeader = false;
	/**
	 * Created by setToolBarFunctions only when the toolbar plist lists "pageNumberTextfield".
	 * Until then it is null, so initPageEditText, initPageViewCallback's callbacks and the overlay
	 * click handlers depend on the toolbar having been built first.
	 */
	private EditText pageEditText = null;
	/**
	 * Tracks whether the header and toolbar are showing. The rotation rebuild reads it to give the
	 * new layout the same visibility.
	 */
	private boolean isToolbarVisible = true;
	/**
	 * View ids for the toolbar buttons, set by getButtonImageResourse and dispatched on in onClick
	 * and restoreToolbarState. They start at 100, away from the small ids 1 to 5 that the overlay
	 * views use with findViewById.
	 */
	private static final int idindex  = 100;
	private static final int idsearch = 101;
	private static final int idbookmark = 102;
	private static final int idfirstPage = 103;
	private static final int idpreviousPage = 104;
	private static final int idpageNumberTextfield = 105;
	private static final int idnextPage = 106;
	private static final int idlastPage = 107;
	private static final int idSoundButton = 108;
	private static final int idPageFlip = 109;
	private static final int idLock = 110;
	private static final int idGallery = 111;
	private static final int idNotes = 112;
	private static final int idHome = 113;
	/**
	 * Static map of the "Page Information" dictionary from content.plist. showBookmark looks it up
	 * with the 1-based page number as a string key, and a page with no entry gets no add-bookmark
	 * entry. onDestroy and onPause set it to null, so it must be reloaded before the next use.
	 */
	public static HashMap<String, Object> bookmarkPages = new HashMap<String, Object>();
	/**
	 * 0-based page indexes that already have a note, rebuilt by setNotes. showNotes hides the add
	 * button when every visible page is in it, and the dialog's OK handler refuses a second note
	 * for a page in it.
	 */
	public static ArrayList<Integer> NotesPageChk = new ArrayList<Integer>();
	/**
	 * The single dialog owned by showProgress, which dismisses the previous one before showing a
	 * new one.
	 */
	private static ProgressDialog dlg_Progress = null;
	/**
	 * Set to true by the back key and reset to false in onDestroy.
	 */
	public static boolean setCloseReader = false;
	/**
	 * Static list behind the notes overlay. deleteNote, the item click and onContextItemSelected
	 * all index it by list position, so it must match the adapter's order.
	 */
	public static ArrayList<NotesData> NotesdataList = new ArrayList<NotesData>();
	/**
	 * Set to "1" when a note is started in landscape and "0" in portrait. In setNotes, a stored
	 * check value of "1" moves the note's page back by one.
	 */
	public static String notesCheck=null;
	ProgressDialog dialog;
	ImageLoaderBM imageLoader;
	LayoutInflater inflater;
	/**
	 * Page count from the PDF provider, set in buildReader. It bounds the page field, the next and
	 * last buttons and the e-mail export.
	 */
	private int totalPage = 0;
	private final String filePathSeparator = "/";
	private String searchText = null;
	/**
	 * Scratch field shared by two calls: getButtonImageResourse writes a button id here and
	 * createToolbarButton reads it right after, so those two calls must stay next to each other.
	 */
	private int id;
	String pageVale_01 = null;
	String pageVale_02 = null;
	ArrayList<VideoData> VideoData= new ArrayList<VideoData>();
	HashMap<String, VideoData> VideoMap = new HashMap<String, VideoData>();
	/**
	 * Set when a landscape page entry was lowered by one to reach a spread. updateText, or else
	 * the rotation rebuild, consumes it: it adds the one back to pageValue and clears the flag.
	 */
	boolean editTextDec =  false;
	private Button lastPageBtn;
	/**
	 * Dismisses mDlgProgress_ on the UI thread. buildReader and onConfigurationChanged each post
	 * one empty message to it.
	 */
	private Handler LoadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDlgProgress_.dismiss();
		}
	};
	/**
	 * Holds only the newest player. soundPlay creates one per page turn, and each player releases
	 * itself when it finishes.
	 */
	private MediaPlayer mp = null;
	/**
	 * Document opened by getPDF. Finder searches it directly, and both teardown paths drop it.
	 */
	private PDF pdf = null;
	private int colorMode= 0;
	private PDFPagesProvider pdfPagesProvider = null;
	private PagesView pagesView = null;
	private String filePath= "/";
	private LinearLayout mainLayout;
	private int box = 2;
	private EditText searchEditText;
	/**
	 * Thumbnail file names in ascending name order (see setImagesName). Bookmark and note code
	 * index it by 0-based page number, and the gallery adapter by position.
	 */
	private ArrayList<String> thumbnailArray = new ArrayList<String>();
	/**
	 * Compares file2 with file1 instead of file1 with file2, which sorts names in descending
	 * order.
	 */
	Comparator<? super File> filecomparator = new Comparator<File>() {
		public int compare(File file1, File file2) {
			return String.valueOf(file2.getName()).compareTo(file1.getName());
		}
	};
	/**
	 * Offset added to pagesView.mIndex when showBookmark reads bookmarkPages and PaginationList.
	 * Nothing in this class assigns it, so it stays 0.
	 */
	private int iBookmarkValue = 0;
	/**
	 * Wait dialog of SendEmailPDF: shown in onPreExecute, dismissed in onPostExecute.
	 */
	private ProgressDialog pdfWait = null;
	/**
	 * Path from the optional "filePath" extra. Only the e-mail export reads pages from it. The
	 * reader itself opens the intent's data URI in getPDF.
	 */
	private String filePathPDF;
	/**
	 * Dimming layer behind the overlays, looked up in setFrameLayout. Overlay click handlers hide
	 * it and assume an overlay has been opened through setFrameLayout first.
	 */
	private FrameLayout frameLayout = null;
	RelativeLayout layout_main = null;
	/**
	 * Set by changePage. When true, the next updatePageText skips the curl sound and then clears
	 * the flag, so jumps from a list or gallery are silent.
	 */
	private boolean itemClick = false;
	private ReadingLayoutActivity readingLayoutActivity;
	/**
	 * Holds the curl, sound and lock toggles. onCreate loads it from activity-private preferences
	 * and onStop writes it back.
	 */
	private ToolbarState toolbarState;
	/**
	 * Start-up and rotation progress dialog, dismissed through LoadingHandler.
	 */
	private ProgressDialog mDlgProgress_ = null;
	boolean isDataLoaded = false;
	int GalleryPos = 0;
	Gallery listview = null;
	boolean decCheck = false;
	/**
	 * The search overlay (view id 3) is inflated once and afterwards only shown and hidden. The
	 * rotation rebuild sets this back to false because the new content view no longer holds that
	 * overlay.
	 */
	private boolean searchCreated = false;
	public ListView notesList = null;
	public NotesAdapter NotesAdapter = null;
	/**
	 * Dialog 1 as built by onCreateDialog. DialogButtonClickHandler compares the clicked dialog
	 * with it, and it is reset to null whenever the dialog is removed.
	 */
	private Dialog dlg_Menu = null;
	/**
	 * 0-based page indexes offered in the add-note chooser. arrayPagination holds the printed
	 * labels for the same positions, and those labels are what the dialog shows.
	 */
	String[] array = null;
	String[] arrayPagination = null;
	/**
	 * Parses the video, bookmark, web-link and pagination metadata off the UI thread, then builds
	 * the reader on the UI thread. The context field must be set before execute, as HandelTask
	 * does.
	 */
	public class LoadingTask extends AsyncTask<Void, Void, String> {

		protected Context context;

		@Override
		protected void onPreExecute() {
			// Blocking dialog plus a cover view brought to the front, so nothing can be tapped
			// before buildReader has run.
			dialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.loading_msg), true);
			loadingCover.setVisibility(View.VISIBLE) ;
			loadingCover.bringToFront();
		}

		@Override
		protected String doInBackground(Void... params) {
			// These fields are written on the worker thread. The UI thread reads them in
			// buildReader, which runs in onPostExecute only after doInBackground has returned.
			VideoData.clear();
			VideoMap.clear();
			VideoData = setVideo();
			// setVideo fills XMLHandlerVideo's static collections while it parses, and VideoMap
			// takes the parser's static map as it stands.
			VideoMap = XMLHandlerVideo.VideoMap;
			bookmarkPages = fetchBookmarkList();
			// setWebLinkBookmark also refills WeblinkBookmarkCheck with the hash code of each
			// row's url.
			WeblinkBookmark = setWebLinkBookmark(getWebLinkBookmarkFormDB(selectedIssueName));
			// PaginationList receives the list built by XMLHandlerPagination. updateText and the
			// toolbar index into it by page, which is why buildReader must run after this.
			PaginationList.clear();
			PaginationList = setPagination();

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			buildReader();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			loadingCover.setVisibility(View.GONE) ;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader);
		Log.e("Reading","onCreate");
		// This dialog is dismissed by LoadingHandler at the end of buildReader.
		mDlgProgress_ =	showProgress(this);
		// Only the e-mail export (SendEmailPDF) uses this path.
		if(getIntent().hasExtra("filePath")){
			filePathPDF =getIntent().getStringExtra("filePath");
		}
		readingLayoutActivity= this;
		changeHeaderFooterBack();
		toolbarState = new ToolbarState();
		// Activity-private preferences with defaults of curl on, sound on and lock off. onStop
		// writes the same three keys back.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		toolbarState.setCurlOn(prefs.getBoolean("isCurlOn", true));
		toolbarState.setSoundOn(prefs.getBoolean("isSoundOn", true));
		toolbarState.setLock(prefs.getBoolean("isLockOn", false));
		Intent intent = getIntent();
		// The starting intent must carry extras: issueName, issueType and pageNumber are read
		// without checks.
		selectedIssueName = intent.getExtras().getString("issueName");
		issueType = intent.getExtras().getString("issueType");
		// getInt returns 0 for a missing pageNumber, so the reader then opens on the first page.
		pageValue = intent.getExtras().getInt("pageNumber");
		pageValueNotes = intent.getExtras().getInt("pageNumber"); 
		// The view is only created here. buildReader attaches it to the layout and gives it its
		// pages provider.
		pagesView = new PagesView(this,selectedIssueName,issueType,"/");
		loadingCover = (FrameLayout) findViewById(R.id.framelayout_dummy);
		// Starts LoadingTask. Everything else in the setup happens in its onPostExecute.
		HandelTask();
	}

	/**
	 * Second half of start-up, run on the UI thread once the metadata is loaded. The order
	 * matters: the orientation and start page come first, then the PDF (which gives totalPage),
	 * then the toolbar (which creates pageEditText), and only then the callbacks and the
	 * page-field listener that use pageEditText.
	 */
	private void buildReader(){
		
		SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		// Only a strictly wider display counts as landscape, so a square display is treated as
		// portrait.
		if(display.getWidth()> display.getHeight()) 
		{
			isLandscape =true;
			pagesView.setRotationTest(1);
		}
		else
		{
			isLandscape =false;
			pagesView.setRotationTest(0);
		}


		// Snaps the start page to the left page of a spread before it goes into mIndex. For
		// example, a landscape start at page 4 opens at 3.
		pageValueLandscape();
		pagesView.mIndex = pageValue;
		pagesView.onCurlPageValue = pageValue;
		RelativeLayout book_holder = (RelativeLayout)findViewById(R.id.book_holder);
		book_holder.addView(pagesView);
		startPDF(options);
		// Must be set before readToolBarLayout, whose call to updateText compares pageValue with
		// totalPage - 1.
		totalPage = pdfPagesProvider.getPageCount();
		readToolBarLayout();
		lastPageButtonEvent();
		initPageViewCallback();
		initPageEditText();
		setImagesName();
		String imgPath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/iPad/thumbnail/";
		pagesView.setImages(thumbnailArray,imgPath);
		pagesView.isCurlModeChange = !(toolbarState.isCurlOn());
		// The empty message is handled later on the UI thread, where it dismisses the start-up
		// progress dialog.
		LoadingHandler.sendEmptyMessage(0);
		
		// The gallery is wired once here. showGallery repeats the same setup for when a rotation
		// has set listview back to null.
		if(listview==null)
		{
			rl = (RelativeLayout) findViewById(R.id.framelayout_HorizontialListView);
			listview = (Gallery) findViewById(R.id.HorizontialListView);
			listview.setAdapter(mAdapter);
			imageLoader=new ImageLoaderBM(getApplicationContext());
			listview.setSpacing(10);
			listview.invalidate();
			// A gallery position is a 0-based page index. It is snapped to a spread, and
			// changePage(true) keeps the jump silent.
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
					GalleryPos = pos;
					pageValue = pos;
					pageValueNotes = pos;
					pageValueLandscape();
					System.out.println("pageValue = v.getTag() "+pageValue);
					changePage(true);
					frameLayout.setVisibility(View.GONE);
					findViewById(R.id.framelayout_HorizontialListView).setVisibility(View.GONE);
				}
			});
		}
		
		
	}


	private void HandelTask() {
		LoadingTask task = new LoadingTask();
		task.context = this;
		task.execute();
	}

	/**
	 * Sets the header and toolbar backgrounds. It runs after each setContentView, because a new
	 * layout starts with its own backgrounds.
	 */
	public void changeHeaderFooterBack(){
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.header).findViewById(R.id.header_main_layout);
		layout.setBackgroundColor(getResources().getColor(R.color.opaque_whitex));
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.toolbar_holder);
		rl.setBackgroundColor(getResources().getColor(R.color.opaque_whitex));
	}
	/**
	 * Turns a typed printed page number into a 0-based page index. Leading pages without a number,
	 * counted by PaginationListNotPageNo, are skipped by adding their count. For example, in
	 * portrait with 3 such pages, typing 5 gives 5 + 3 = 8, which the range check lowers to index
	 * 7.
	 */
	private void initPageEditText() {
		pageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the Done action or to any hardware key event.
				if (actionId == EditorInfo.IME_ACTION_DONE ||  event != null) {
					try{

						pageValue = Integer.parseInt(pageEditText.getText().toString());
						pageValueNotes = Integer.parseInt(pageEditText.getText().toString());
						// Entered numbers skip the pages that have no page number
						if(isLandscape){

							// In landscape, 0 and 1 both land on the last unnumbered page. Other
							// numbers are shifted by the count and, if the result is odd, lowered
							// by one with editTextDec set so the increment can be restored later.
							if(pageValue==0 || pageValue==1){
								pageValue+=XMLHandlerPagination.PaginationListNotPageNo.size()-1;
								pageValueNotes+=XMLHandlerPagination.PaginationListNotPageNo.size()-1;

							}
							else{
								if(pageValue!=0){
									Log.e("XMLHandlerPagination.PaginationListNotPageNo.size()",XMLHandlerPagination.PaginationListNotPageNo.size()+"");
									Log.e("pageValue", pageValue+"");
									Log.e("pageValueNotes", pageValueNotes+"");
									pageValue+=XMLHandlerPagination.PaginationListNotPageNo.size();
									pageValueNotes+=XMLHandlerPagination.PaginationListNotPageNo.size();
									if(pageValue%2==1){
										pageValue-=1;
										editTextDec = true;
										Log.e("editTextDec",editTextDec+"");
									}
								}
							}
						}

						else{

							if(pageValue!=0){
								pageValue+=XMLHandlerPagination.PaginationListNotPageNo.size();
								pageValueNotes+=XMLHandlerPagination.PaginationListNotPageNo.size();
							}
							if(pageValue == 0){
								pageValue+=XMLHandlerPagination.PaginationListNotPageNo.size()-1;
								pageValueNotes+=XMLHandlerPagination.PaginationListNotPageNo.size()-1;
							}
						}
					}
					catch(Exception e){
						// Empty or non-numeric input ends up here. mIndex + 1 then passes the
						// range check below and becomes the current page again.
						pageValue =  pagesView.mIndex+1;
						pageValueNotes = pagesView.mIndex+1;
					}

					// Converts from 1-based to 0-based. A value outside 1..totalPage falls back to
					// the current page: with 100 pages, entering a number that maps to 101 keeps
					// mIndex.
					if(pageValue>0 && pageValue<=totalPage){
						pageValue-=1;
						pageValueNotes-=1;
					}
					else{
						pageValue =  pagesView.mIndex;
						pageValueNotes =pagesView.mIndex;
					}
					// The label is built from the value before snapping. updateText may also add
					// back the editTextDec step, and pageValueLandscape then snaps the result.
					String newText = updateText();
					pageEditText.setHint(newText);
					pageValueLandscape();
					pageEditText.setText("");
					// Scrolls directly instead of calling changePage, so updatePageText does not
					// run for this jump.
					pagesView.scrollToPage(pageValue);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * The button in the book holder opens StartPageActivity for this issue and finishes the
	 * reader. In offline mode it only shows the offline message.
	 */
	private void lastPageButtonEvent() {
		RelativeLayout book_holder = (RelativeLayout)findViewById(R.id.book_holder);
		lastPageBtn = (Button)book_holder.findViewById(R.id.btn_last_page);
		lastPageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOfflineMode) {
					
					Intent intent = new Intent();
					intent.putExtra("issueName", selectedIssueName);
					intent.setClass(readingLayoutActivity, StartPageActivity.class);
					startActivity(intent);
					finish();
				} else {
					showOfflineMessage();
				}
			}
		});
	}

	/**
	 * Installs the two callbacks that PagesView calls. updatePageText copies the view's page into
	 * pageValue after a turn, and updateHeader toggles the header and toolbar.
	 */
	private void initPageViewCallback() {
		pagesView.callBack = new PageViewCallback() {
			public void updatePageText() {
				
				// The view's onCurlPageValue is treated as the current page, and both page fields
				// follow it.
				pageValue = pagesView.onCurlPageValue;
				pageValueNotes = pagesView.onCurlPageValue;
				String newText = updateText();
				int index = newText.indexOf("/");
				String str = newText.substring(0, index);
				System.out.println("initPageViewCallback(): "+str);
				
				Log.e("sound", bSound+" - "+newText+" - "+pageEditText.getHint()+" - "+itemClick+" - "+toolbarState.isCurlOn());
				// The sound plays only when the label actually changed, the turn did not come from
				// a list or gallery jump, and curl mode is on. Comparing with the old hint keeps a
				// redraw of the same page silent.
				if (bSound && !newText.equals(pageEditText.getHint()) && !itemClick && toolbarState.isCurlOn()) {
					soundPlay();
				}
				itemClick = false;
				pageEditText.setHint(newText);
				pageEditText.setText("");
				int factor = 1;
				// Index of the last left page: totalPage - 1, or totalPage - 2 in landscape with
				// an odd count. For example, with 5 pages the landscape views are 0, 1-2 and 3-4,
				// so the last starts at 3.
				if (isLandscape && (totalPage % 2) != 0) factor = 2;
				if (issueType.equalsIgnoreCase("public") && pagesView.onCurlPageValue == (totalPage - factor)) {
					lastPageBtn.setVisibility(View.GONE);
				} else {
					lastPageBtn.setVisibility(View.GONE);
				}
				// Each page turn hides the header and toolbar unless they are locked.
				if (!bLockedHeader && isToolbarVisible) {
					findViewById(R.id.toolbar_holder).setVisibility(View.GONE);
					findViewById(R.id.header).setVisibility(View.GONE);				
					isToolbarVisible = false;		
				}
				System.out.println("isToolbarVisible--1111"+isToolbarVisible);
			}

			// Toggles the header and toolbar unless they are locked. When showing them it clears
			// the page field's focus and hides the keyboard, so the field does not grab input.
			public void updateHeader() {
				if (!bLockedHeader) {
					if (isToolbarVisible) {
						findViewById(R.id.toolbar_holder).setVisibility(View.GONE);
						findViewById(R.id.header).setVisibility(View.GONE);		
						isToolbarVisible = false;		
					} else {
						findViewById(R.id.toolbar_holder).setVisibility(View.VISIBLE);
						findViewById(R.id.header).setVisibility(View.VISIBLE);
						pageEditText.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
						isToolbarVisible = true;
					}
				}
				System.out.println("isToolbarVisible--2222"+isToolbarVisible);
			}
		};
	}

	/**
	 * Creates a new player for each turn. The completion listener releases it, so players that
	 * overlap do not hold on to resources.
	 */
	private void soundPlay() {
		mp = MediaPlayer.create(this, R.raw.pagecurlsound);
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}
		});

	}

	/**
	 * Builds the page-field hint as "label/total", where total is the size of PaginationList minus
	 * the unnumbered pages. Inner landscape spreads show both labels: at index 3, with labels "2"
	 * and "3", 40 entries and 2 unnumbered pages, the result is "2-3/38". pageValue must be a
	 * valid index, and in landscape pageValue + 1 must be one too, except on the cover and the
	 * last page.
	 */
	private String updateText() {
		
		String newText;
		if (isLandscape) {
			// The cover and the last page appear alone in landscape, so they show a single label.
			if (pageValue == 0 || pageValue == (totalPage - 1)) {
				newText = PaginationList.get(pageValue).getPageNo()+"/"+(PaginationList.size()-XMLHandlerPagination.PaginationListNotPageNo.size());
			} else {
				newText = PaginationList.get(pageValue).getPageNo()+"-"+PaginationList.get(pageValue + 1).getPageNo()+"/"+(PaginationList.size()-XMLHandlerPagination.PaginationListNotPageNo.size());
			}
			// Consumes the one-step lowering made by the page field, after the text is built, so
			// the label still matches the spread that was shown.
			if(editTextDec){
				editTextDec=false;
				pageValue++;
			}

		} else {
			newText = PaginationList.get(pageValue).getPageNo()+"/"+(PaginationList.size()-XMLHandlerPagination.PaginationListNotPageNo.size());
		}

		return newText;
	}

	/**
	 * Reads the issue's ToolbarConfiguration.plist and builds the toolbar from it. The stream is
	 * closed before setToolBar reads the parsed result.
	 */
	private void readToolBarLayout(){
		String plistPath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/configuration/ToolbarConfiguration.plist";
		InputStream is = null;
		try {
			is = new FileInputStream(plistPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The parser is built from the stream and the stream is closed before its result is read.
		XMLPropertyListConfiguration parserToolbar = new XMLPropertyListConfiguration(is);

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		setToolBar(parserToolbar);
	}

	/**
	 * The first entry of the plist holds one dictionary for each orientation, under "landscape"
	 * and "portrait". Each has the arrays "leftSide", "center" and "rightSide", which fill panels
	 * 0, 1 and 2 in that order.
	 */
	private void setToolBar(XMLPropertyListConfiguration parserToolbar) {

		String mode;
		if(isLandscape){
			mode = "landscape";
		}
		else {
			mode = "portrait";
			
		}

		HashMap<String, Object> dict = getPannelMode((HashMap<String, Object>)parserToolbar.getIssueList().get(0), mode);

		ArrayList<Object> leftSide = getPannelArray(dict, "leftSide");
		setToolBarFunctions(leftSide,0);

		ArrayList<Object> center = getPannelArray(dict, "center");
		setToolBarFunctions(center,1);

		ArrayList<Object> rightSide = getPannelArray(dict, "rightSide");
		setToolBarFunctions(rightSide,2);
		// Empties the parsed orientation dictionary once all three panels are built.
		dict.clear();
	}

	/**
	 * Each name becomes either a button or, for "pageNumberTextfield", the page EditText. Names
	 * that createToolbarButton does not know give null and are skipped. A position other than 0 to
	 * 2 leaves myLayout null.
	 */
	private void setToolBarFunctions(ArrayList<Object> btn, int position) {

		LinearLayout myLayout = null;
		switch (position) {
		case 0:
			myLayout	= (LinearLayout)findViewById(R.id.toolbar_left_pannel);
			break;
		case 1:
			myLayout	= (LinearLayout)findViewById(R.id.toolbar_center_pannel);
			break;
		case 2:
			myLayout	= (LinearLayout)findViewById(R.id.toolbar_right_pannel);
			break;
		default:
			break;
		}

		// Buttons are added in plist order, so a plist that lists "sound" before "pageAnimation"
		// lets restoreToolbarState find the sound button.
		for (int i = 0; i < btn.size(); i++) {
			
			if (!((String)btn.get(i)).equalsIgnoreCase("pageNumberTextfield")) {
				Button btnView = createToolbarButton((String)btn.get(i));
				if (btnView != null) {
					myLayout.addView(btnView);
				}
			} else {
				pageEditText= new EditText(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(6, 6, 6, 6);
				pageEditText.setLayoutParams(params);
				pageEditText.setTextSize(10);
				pageEditText.setWidth(100);
				pageEditText.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				pageEditText.setBackgroundResource(R.color.opaque_whitex);
				pageEditText.setTextColor(Color.BLACK);
				pageEditText.setSingleLine();
				
				// On the first page the hint always starts from index 0, whatever value pageValue
				// had before.
				if(pagesView.mIndex == 0){
					pageValue = 0;
					pageValueNotes = 0;
				}
				String newText = updateText();
				pageEditText.setHint(newText);
				pageEditText.setText("");
				// The id is set here by hand because getButtonImageResourse does nothing for this
				// name.
				id = idpageNumberTextfield;
				pageEditText.setId( id);
				pageEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				pageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				myLayout.addView(pageEditText);
				pageEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * A resource of 0 means an unknown name: the method returns null and the caller skips it.
	 * getButtonImageResourse must run before setId, because it is what writes the id field, and
	 * restoreToolbarState then picks the saved state by that id.
	 */
	private Button createToolbarButton(String name) {
		
		Button button = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(6, 6, 6, 6);
		button.setLayoutParams(params);
		// Apart from the drawable, this call also sets the id field that setId reads below.
		int resouce = getButtonImageResourse(name);
		if(resouce!=0){
			button.setBackgroundResource(resouce);
			button.setId( id);
			button.setOnClickListener(this);
			// For the page-flip button this looks up the sound button in the right panel, so
			// "sound" must come earlier in "rightSide" than "pageAnimation".
			restoreToolbarState(button);
		} else {
			button = null;
		}
		return button;
	}

	// Sets the button id as a side effect and returns the drawable, or 0 for unknown names
	private int getButtonImageResourse(String value) {
		int imageId = 0;

		// The "home" name maps to idHome, which onClick uses to mail the current page or spread as
		// a PDF.
		if (value.equals("home")) {
			id = idHome;
			imageId = R.drawable.mail;
		} else if (value.equals("thumbnail")) {
			id = idGallery;
			imageId = R.drawable.thumbnail;
		} else if (value.equals("index")) {
			id = idindex;
			imageId = R.drawable.content;
		} else if (value.equals("search")) {
			id = idsearch;
			imageId = R.drawable.search;
		} else if (value.equals("bookmark")) {
			id =idbookmark;
			imageId = R.drawable.bookmarks;
		} else if (value.equals("firstPage")) {
			id = idfirstPage;
			imageId = R.drawable.start;
		} else if (value.equals("previousPage")) {
			id = idpreviousPage;
			imageId = R.drawable.back;
		} else if (value.equals("pageNumberTextfield")) {
		} else if (value.equals("nextPage")) {
			id = idnextPage;
			imageId = R.drawable.forward;
		} else if (value.equals("lastPage")) {
			id =idlastPage;
			imageId = R.drawable.end;
		} else if (value.equals("sound")) {
			id = idSoundButton;
			imageId = R.drawable.sound_on;
		} else if (value.equals("pageAnimation")) {
			id = idPageFlip;
			imageId = R.drawable.page_flip_on;
		} else if (value.equals("fix")) {
			id = idLock;
			imageId = R.drawable.lock_off;
		} else if (value.equals("notes")) {
			id = idNotes;
			imageId = R.drawable.notes;
		}


		return imageId;
	}

	/**
	 * An unchecked cast of HashMap.get, so a missing key gives null.
	 */
	private ArrayList<Object> getPannelArray(HashMap<String, Object> dict, String key) {
		return (ArrayList<Object>)dict.get(key);
	}

	private HashMap<String, Object> getPannelMode(HashMap<String, Object> dict,String key) {
		return (HashMap<String, Object>)dict.get(key) ;
	}




	/**
	 * Opens the PDF, wraps it in a PDFPagesProvider and applies the default shared preferences to
	 * both. Margin and tap settings are stored as strings, so a non-numeric stored value makes
	 * Integer.parseInt throw.
	 */
	private void startPDF(SharedPreferences options){
		
		pdf = getPDF();
		
		colorMode = Options.getColorMode(options);
		// The setters later in this method apply gray, omitImages and renderAhead again. For
		// renderAhead the later call, with default true, decides the final value.
		pdfPagesProvider = new PDFPagesProvider(this, pdf, Options.isGray(colorMode), options.getBoolean("omitImages", false), options.getBoolean("renderAhead", false));
		pagesView.setPagesProvider(pdfPagesProvider);
		Options.setOrientation(this);

		boolean eink = options.getBoolean("eink", false);
		if (eink) {
			setTheme(android.R.style.Theme_Light);
		}
		pagesView.setNook2(options.getBoolean("nook2", false));

		if (options.getBoolean("keepOn", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// The view's margins and double-tap mode, read from the preference strings "sideMargins2",
		// "topMargin" and "doubleTap" with defaults of 0, 0 and 2.
		pagesView.setSideMargins(Integer.parseInt(options.getString("sideMargins2", "0")));
		pagesView.setTopMargin(Integer.parseInt(options.getString("topMargin", "0")));
		pagesView.setDoubleTap(Integer.parseInt(options.getString("doubleTap", "2")));
		colorMode = Options.getColorMode(options);
		pdfPagesProvider.setGray(Options.isGray(colorMode));
		// The preference is in megabytes and is passed on in bytes: 4 becomes 4 * 1024 * 1024 =
		// 4194304.
		pdfPagesProvider.setExtraCache(Options.getIntFromString(options, "extraCache", 0) * 1024 * 1024);
		pdfPagesProvider.setOmitImages(options.getBoolean("omitImages", false));
		
		pagesView.setColorMode(colorMode);
		pdfPagesProvider.setRenderAhead(options.getBoolean("renderAhead", true));
		pagesView.setVerticalScrollLock(options.getBoolean("verticalScrollLock", false));
		pagesView.invalidate();

		if (options.getBoolean("fullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	/**
	 * The document comes from the intent's data URI, so the intent must carry one. A file URI is
	 * opened as a File and put at the front of the Recent list. A content URI is opened read-only
	 * through the ContentResolver. Any other scheme throws.
	 */
	private PDF getPDF() {
		Intent intent = getIntent();
		PDF pdf = null;
		Uri uri = intent.getData();
		filePath = uri.getPath();
		// A FileNotFoundException on the content route is rethrown unchecked, so a missing
		// document stops start-up.
		if (uri.getScheme().equals("file")) {
			Recent recent = new Recent(this);
			recent.add(0, filePath);
			File file = new File(filePath);
			pdf = new PDF(file,box);
			
		} else if (uri.getScheme().equals("content")) {
			ContentResolver contentResolver = getContentResolver();
			FileDescriptor fd;
			try {
				fd = contentResolver.openFileDescriptor(uri, "r").getFileDescriptor();
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
			pdf = new PDF(fd,box); 
		} else  {
			throw new RuntimeException("don't know how to get filename from "+uri);
		}
		return pdf;
	}

	/**
	 * Bookmark rows for one issue, ordered by pageNo. sqlEscapeString quotes the name, so quotes
	 * inside it cannot break the WHERE clause.
	 */
	private Cursor getBookmarkFormDB(String issueNameOrg) {

		Utility utility = new Utility();
		return utility.getCursor(ReadingLayoutActivity.this, dataBaseObj, "Bookmark", "issueName="+DatabaseUtils.sqlEscapeString(issueNameOrg), null, "pageNo");
	}
	/**
	 * Expects the columns isBookmarked, issueName, isPublic, pageNo, bookmarkText and Pagination,
	 * in that order. The thumbnail is looked up by pageNo, so each stored page must be a valid
	 * index into thumbnailArray. The cursor is closed before returning.
	 */
	private ArrayList<BookmarkData> setBookmark(Cursor c1) {
		ArrayList<BookmarkData> dataList=new ArrayList<BookmarkData>();
		while (c1.moveToNext()) {
			int isBookmarked = c1.getInt(0);
			String issueName = c1.getString(1);
			String isPublic = c1.getString(2);
			int pageNo = c1.getInt(3);
			String bookmarkText = c1.getString(4);
			String PaginationText  = c1.getString(5);
			BookmarkData bookmarkData = new BookmarkData();
			bookmarkData.setIsBookmarked(isBookmarked);
			bookmarkData.setBookmarkText(bookmarkText);
			bookmarkData.setIsPublic(isPublic);
			bookmarkData.setIssueName(issueName);
			bookmarkData.setPageNo(pageNo);
			bookmarkData.setThumbnail(thumbnailArray.get(pageNo));
			bookmarkData.setPagination(PaginationText);
			dataList.add(bookmarkData);
		}
		stopManagingCursor(c1);
		c1.close();
		return dataList;
	}
	/**
	 * Both buildReader and the rotation rebuild call this right before passing the same list to
	 * pagesView.setImages.
	 */
	private void setImagesName() {

		String loadImagePath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/thumbnailimage/";
		File dir = new File(loadImagePath);
		File[] dirfiles = dir.listFiles();
		// The comparator sorts names in descending order and the loop walks backwards, so
		// thumbnailArray ends up in ascending name order. Directories and .db files are left out.
		// A rotation reads the names again, so the old ones go first.
		thumbnailArray.clear();
		Arrays.sort(dirfiles, filecomparator);
		for (int i = dirfiles.length-1; i >= 0; i--) {
			File file = dirfiles[i];
			if (!file.isDirectory() && !file.getName().endsWith(".db")) {
				thumbnailArray.add(file.getName());
			}
		}
	}
	
	// Copies the given (1-based) pages of the PDF into a new file for sending by e-mail
	private File generatePdf(String Path,List<Integer> selectedPages, String filename) {
		try {
			// Opens the source through random access and imports the requested pages one by one.
			PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(Path), null);

			int totalPages = pdfReader.getNumberOfPages();  

			// The output goes into the app's folder under external storage, creating parent
			// folders when needed. FileOutputStream overwrites an earlier file with the same name.
			File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/files/"+filename);
			if(!file.exists()){
				file.getParentFile().mkdirs();
			    file.createNewFile();
			}
			FileOutputStream decfos = new FileOutputStream(file);

			Document document = new Document(PageSize.A4, 0, 0, 0, 0);
			PdfWriter decwriter = PdfWriter.getInstance(document, decfos);
			document.open();

			PdfImportedPage page;
			Image instance;

			for(int i=0;i<selectedPages.size();i++){
				// Page numbers are 1-based. Numbers above the source's count are skipped, so
				// asking for pages 40 and 41 of a 40-page file yields one page.
				if (selectedPages.get(i) <= totalPages) {
	                Log.e("Index", "i="+i+",pages.get(i)="+String.valueOf(selectedPages.get(i)));
	                page = decwriter.getImportedPage(pdfReader, selectedPages.get(i));
					instance = Image.getInstance(page);
					document.add(instance);
	            }
			}
			// The document must be closed before the file is complete. On IOException or
			// DocumentException the method returns null, and SendEmailPDF then shows the error
			// toast.
			pdfReader.close();
			document.close();
			decwriter.close();
			return file;
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		catch (DocumentException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// Toolbar presses are ignored while the view blocks touch input. Every other press first
		// zooms the page out.
		if (pagesView.bBlockTouchInput) {
			return;
		}
		pagesView.zoomOutPage();
		switch (v.getId()) {
		
		case idindex:
			setFrameLayout();
			showInhalt();
			break;
		case idsearch:
			setFrameLayout();
			showSearch();
			break;
		case idbookmark:
			// Each opening queries the database again, so bookmarks added in the overlay show up
			// the next time it opens.
			setFrameLayout();
			Cursor c1 = getBookmarkFormDB(selectedIssueName);
			showBookmark(setBookmark(c1));
			break;
		case idfirstPage:
			pageValue = 0;
			pageValueNotes = 0;
			changePage(false);
			break;
		case idpreviousPage:

			// Steps back from the view's current page by one spread (2) in landscape or one page
			// in portrait, never below 0. For example, landscape at 1 gives -1, which is clamped
			// to the cover at 0.
			if (pageValue > 0) {
				pageValue =(isLandscape)? pagesView.getCurrentPage()-2:pagesView.getCurrentPage()-1;
				pageValueNotes =(isLandscape)? pagesView.getCurrentPage()-2:pagesView.getCurrentPage()-1;
				if (pageValue < 0) {
					pageValue =0;
					pageValueNotes =0;
				}

				changePage(false);
			}
			break;
		case idnextPage:
			// Moves only when a further page exists. In landscape, going forward from the cover
			// gives 2, which is set to 1, the left page of the first spread.
			if((isLandscape)?pageValue <totalPage-2:pageValue <totalPage-1 ){
				pageValue =(isLandscape)? pagesView.getCurrentPage() + 2:pagesView.getCurrentPage() + 1;
				pageValueNotes =(isLandscape)? pagesView.getCurrentPage() + 2:pagesView.getCurrentPage() + 1;
				if(isLandscape)
				{
					// The cover is a single page, so the spread after it starts at 1, not 2.
					if(pageValue==2)
					{
						pageValue =1;
						pageValueNotes =1;
					}
				}
				changePage(false);
			}
			break;
		// The last index is snapped to its spread: with 41 pages in landscape, index 40 becomes
		// 39. With 40 pages, 39 is odd and stays.
		case idlastPage:
			pageValue =totalPage-1;
			pageValueNotes =totalPage-1;
			pageValueLandscape();
			changePage(false);

			break;
		case idSoundButton:
			if (bSound) {
				bSound = false;
				v.setBackgroundResource(R.drawable.sound_off);
			} else {
				bSound = true;
				v.setBackgroundResource(R.drawable.sound_on);
			}
			toolbarState.setSoundOn(bSound);
			break;
		// Turning curl off scrolls to the current index again, so the page is redrawn without
		// curl. The sound button is hidden because the sound only plays in curl mode.
		case idPageFlip:
			if (toolbarState.isCurlOn()) {
				pagesView.isCurlOn = false;
				pagesView.scrollToPage(pagesView.mIndex);
				v.setBackgroundResource(R.drawable.page_flip_off);
				findViewById(R.id.toolbar_right_pannel).findViewById(idSoundButton).setVisibility(View.GONE);
			} else {
				pagesView.isCurlOn = true;
				v.setBackgroundResource(R.drawable.page_flip_on);
				findViewById(R.id.toolbar_right_pannel).findViewById(idSoundButton).setVisibility(View.VISIBLE);
			}
			toolbarState.setCurlOn(pagesView.isCurlOn); 
			break;
		case idLock:
			if (bLockedHeader) {
				bLockedHeader = false;
				v.setBackgroundResource(R.drawable.lock_off);
			} else {
				bLockedHeader = true;
				v.setBackgroundResource(R.drawable.lock_on);
			}
			toolbarState.setLock(bLockedHeader);
			break;
		case idGallery:
			setFrameLayout();
			showGallery();
			break;
		case idNotes:
			setFrameLayout();
			Cursor c2 = getNotesFormDB();
			showNotes(setNotes(c2));
			break;
		// Exports the visible page or spread as a PDF and offers it through a share chooser. Pages
		// are passed 1-based, and a "Titel" label is written as 0 in the file name. For example,
		// landscape at index 5 with labels "4" and "5" names the file after "4+5" and asks for
		// pages 6 to 7.
		case idHome:
			Log.e("Home Clicked", "Cliked for email.");
			System.gc();
			List<Integer> pages = new ArrayList<Integer>();
			String fileNameLK;
			String pageNumber;
			// The cover, index 0, is sent as a single page through the portrait branch below.
			if(isLandscape && pageValue>0 && pageValue<totalPage)
			{	
				if (PaginationList.get(pageValue).getPageNo().equalsIgnoreCase("Titel")) {
					pageNumber = "0";
				} else {
					pageNumber = PaginationList.get(pageValue).getPageNo();
				}
				// On the last index only one label goes into the name. Page totalPage + 1 is still
				// requested, and generatePdf skips it.
				if(pageValue+1<totalPage)
				{
				if (PaginationList.get(pageValue+1).getPageNo().equalsIgnoreCase("Titel")) {
					pageNumber = pageNumber+"+"+"0";
				} else {
					pageNumber = pageNumber+"+"+PaginationList.get(pageValue+1).getPageNo();
				}
				}
				fileNameLK = BusinessPunkBase.IssueNameText+" "+getString(R.string.page_text)+" "+pageNumber+".pdf";
				pages.add(pageValue+1+0);
				pages.add(pageValue+1+1);
				SendEmailPDF sendEmail = new SendEmailPDF(fileNameLK);
				sendEmail.execute(filePathPDF,pageValue+1+0+"",pageValue+1+1+"",fileNameLK);
			}
			else
			{
				if (PaginationList.get(pageValue).getPageNo().equalsIgnoreCase("Titel")) {
					pageNumber = "0";
				} else {
					pageNumber =PaginationList.get(pageValue).getPageNo();
				}
				pages.add(pageValue+1+0);
				fileNameLK = BusinessPunkBase.IssueNameText+" "+getString(R.string.page_text)+" "+pageNumber+".pdf";
				SendEmailPDF sendEmail =  new SendEmailPDF(fileNameLK);
				sendEmail.execute(filePathPDF,pageValue+1+0+"",pageValue+1+0+"",fileNameLK);		
			}
			break;

		default:
			break;
		}

	}
	/**
	 * Shows the dimming layer above everything. A tap on it hides the layer and every overlay. The
	 * listener is set again on each call.
	 */
	private void setFrameLayout(){
		frameLayout = (FrameLayout) findViewById(R.id.framelayout_reader);
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.bringToFront();
		frameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frameLayout.setVisibility(View.GONE);
				hidePopup();
			}
		});
	}
	/**
	 * Does the same as setFrameLayout, but looks up and wires the layer only the first time, then
	 * only shows it.
	 */
	private void setFrameLayoutx(){
		if(frameLayout==null){
			frameLayout = (FrameLayout) findViewById(R.id.framelayout_reader);
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.bringToFront();
			frameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopup();
					frameLayout.setVisibility(View.GONE);
				}
			});
		}
		else{
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.bringToFront();
		}
	}
	// Removes the popups (1 bookmarks, 2 index, 4 notes) and hides search (3) and the gallery
	private void hidePopup(){
		// Cached after the first lookup. The rotation rebuild sets it back to null so the new
		// layout's view is used.
		if(layout_main==null){
			layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		}
		layout_main.removeView(findViewById(1));
		layout_main.removeView(findViewById(2));
		layout_main.removeView(findViewById(4));
		layout_main.removeView(findViewById(5));
		try{
		// findViewById(3) is null until search has been opened once, and the catch absorbs that
		// case.
		findViewById(3).setVisibility(View.GONE);
		}
		catch(Exception ex){
			
		}
		findViewById(R.id.framelayout_HorizontialListView).setVisibility(View.GONE);
	}
	/**
	 * Scrolls and stores the target in onCurlPageValue, then calls updatePageText directly. That
	 * call copies the value back into pageValue and refreshes the hint. The itemClick argument
	 * keeps the curl sound off for list and gallery jumps.
	 */
	private void changePage(boolean itemClick) {
		this.itemClick = itemClick;
		pagesView.scrollToPage(pageValue);
		pagesView.onCurlPageValue  =pageValue;
		pagesView.callBack.updatePageText();
	}
	/**
	 * Static helper. Any exception from dismissing or showing is swallowed, and the field is
	 * returned as it stands, which can be null.
	 */
	public static ProgressDialog showProgress(Context context) {

		try{
			if (dlg_Progress!=null) {
				dlg_Progress.dismiss();
				
			}
			dlg_Progress = ProgressDialog.show(context, "",
					"Bitte warten", true);
		}catch (Exception e) {
		}
		return dlg_Progress;
	}
	/**
	 * The gallery's container, looked up by buildReader and showGallery.
	 */
	RelativeLayout rl ;
	/**
	 * Toggles the thumbnail gallery. When showing it, a negative left margin shifts the strip,
	 * then the current page is selected. For example, with 1280 px width, density 1 and landscape,
	 * width = 300 * 3 = 900 and the margin is -(640 + 450) = -1090.
	 */
	private void showGallery() {
		rl = (RelativeLayout) findViewById(R.id.framelayout_HorizontialListView);
		if (rl.isShown()) {
			rl.setVisibility(View.GONE);
		} else {
			if(listview==null)
			{
				listview = (Gallery) findViewById(R.id.HorizontialListView);
				listview.setAdapter(mAdapter);
				imageLoader=new ImageLoaderBM(getApplicationContext());
				listview.setSpacing(10);
				listview.invalidate();
				listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
						GalleryPos = pos;
						pageValue = pos;
						pageValueNotes = pos;
						pageValueLandscape();
						System.out.println("pageValue = v.getTag() "+pageValue);
						changePage(true);
						frameLayout.setVisibility(View.GONE);
						findViewById(R.id.framelayout_HorizontialListView).setVisibility(View.GONE);
					}
				});
				rl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				findViewById(R.id.framelayout_HorizontialListView).bringToFront();
			}
			else{
				rl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				findViewById(R.id.framelayout_HorizontialListView).bringToFront();
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.e("pageValue ", pageValue+"-"+totalPage);
			float width;
			// Landscape assumes a wider strip, 300 units against 110, times 3 at the screen's
			// scaled density.
			if(isLandscape)
				width = 300 * 3 * metrics.scaledDensity; 
			else
				width = 110 * 3 * metrics.scaledDensity;
			Log.e("width ", metrics.widthPixels+"-"+metrics.scaledDensity);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listview.getLayoutParams();
			mlp.setMargins(-(metrics.widthPixels /2+(int)(width/2f)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
			listview.setSelection(pageValue);

		}
	}
	/**
	 * Decodes thumbnails on a worker thread and posts one message per image to handler. arg1 is
	 * the index, and arg2 is 1 only for the last image, which tells the handler to close the
	 * progress dialog.
	 */
	private void showGalleryx() {
		String path = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/iPad/thumbnail/";
		final File dir = new File(path);
		final File[] dirfiles = dir.listFiles();

		mDlgProgress_ =	showProgress(ReadingLayoutActivity.this );
		final Thread showGallery = new Thread(){
			public void run(){
				for (int i = 0; i < thumbnailArray.size(); i++) {
					Bitmap bitmap = null;
					File file = dirfiles[i];
					if (!file.isDirectory() && !file.getName().endsWith(".db")) {
						bitmap = decodeFile(file);
					}

					Message msg = new Message();
					msg.arg1 = i;
					msg.obj = bitmap;
					// The last message carries arg2 = 1 so the handler knows it can dismiss the
					// progress dialog.
					if (i==thumbnailArray.size()-1) {
						msg.arg2 = 1;
					} else {
						msg.arg2 = 0;
					}

					handler.sendMessage(msg);

				}
				isDataLoaded = true;
			}
		};
		showGallery.start();

	}

	/**
	 * Builds one clickable thumbnail view per message on the UI thread and adds it to mainLayout.
	 * A null bitmap adds nothing. The tag holds the page index that the click handler reads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View thumbnailView = inflater.inflate(R.layout.gallery, null);
			ImageView iv = (ImageView) thumbnailView.findViewById(R.id.thumbnails_image);
			final int i = msg.arg1;
			final Bitmap bitmap = (Bitmap)msg.obj;
			iv.setTag(i);
			String PaginationText = null;
			TextView tv = (TextView) thumbnailView.findViewById(R.id.thumbnails_text);
			if(bitmap != null){
				BitmapDrawable dr = new BitmapDrawable(bitmap);
				iv.setImageDrawable(dr);
				iv.setClickable(true);
				
				if (i < PaginationList.size()) {
					PaginationText= PaginationList.get(i).getPageNo();
					tv.setText(PaginationText);
				}
				

				iv.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						pageValue = i;
						pageValueNotes = i;
						pageValueLandscape();
						pageValue = (Integer)(v.getTag());
						pageValueNotes =(Integer)(v.getTag());
						System.out.println("pageValue = v.getTag() "+pageValue);
						changePage(true);
						frameLayout.setVisibility(View.GONE);
					}
				});
				if(msg.arg2 == 1){
					mDlgProgress_.dismiss();
					mDlgProgress_=null;
				}
				mainLayout.addView(thumbnailView);
			}
		}
	};

	/**
	 * Gallery adapter over thumbnailArray. The label comes from PaginationList at the same
	 * position, so both lists must have at least getCount entries. Click handlers work from the
	 * position only.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		// The path is built once, when the field initializes, and it always uses the "public"
		// folder. The displayed file is the "large" variant of each "small" name.
		String path = Constants.SD_CARD_PATH+selectedIssueName+"/"+"public"+"/iPad/thumbnail/";

		@Override
		public int getCount() {
			return thumbnailArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery, null);
			TextView title = (TextView) retval.findViewById(R.id.thumbnails_text);
			title.setText(PaginationList.get(position).getPageNo());
			ImageView img = (ImageView) retval.findViewById(R.id.thumbnails_image);
			imageLoader.DisplayImage(path+thumbnailArray.get(position).replace("small", "large"), img);
			return retval;
		}
	};

	/**
	 * Decodes in two passes: first only the bounds, then the image with a power-of-two sample size
	 * that keeps the longer side near 400. For example, for 1600x1200: 400 / 1600 = 0.25,
	 * log(0.25) / log(0.5) = 2, so the scale is 4 and the result is 400x300. A missing file or a
	 * read error gives null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		int IMAGE_MAX_SIZE = 400;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				// Rounding the exponent picks the power of two nearest in log scale, so the result
				// can be a little above 400 px.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis1 = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fis1, null, o2);
			fis1.close();
		} catch (FileNotFoundException e) {
		}catch (IOException e) {

		}
		return bitmap;
	}

	/**
	 * Reads the "Page Information" dictionary from the issue's content.plist. showBookmark queries
	 * it with 1-based page numbers as string keys.
	 */
	private HashMap<String, Object> fetchBookmarkList() {
		InputStream inBookmarkValue = null;
		String bookmarkFilePath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/Metadata/content.plist";
		try {
			inBookmarkValue = new FileInputStream(bookmarkFilePath);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		XMLPropertyListConfiguration parserPage = new XMLPropertyListConfiguration(inBookmarkValue);
		try {
			inBookmarkValue.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// The unchecked cast assumes that entry is a dictionary.
		return (HashMap<String, Object>) getIssueValue(parserPage.getIssueList(), "Page Information", 0);
	}

	/**
	 * True while at least one add-bookmark entry in the bookmark overlay is showing. When edit
	 * mode ends, it decides whether the add holder comes back.
	 */
	private boolean isAddBookmarkShow;
	/**
	 * Builds the bookmark overlay (view id 1): the saved bookmarks, plus an add entry for each
	 * visible page. A page gets no add entry if it is already saved or has no bookmarkPages entry.
	 */
	private void showBookmark(final ArrayList<BookmarkData> dataList) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View viewBookmark = inflater.inflate(R.layout.bookmark, null);
		viewBookmark.setId(1);
		viewBookmark.bringToFront();
		final Button edit = (Button) viewBookmark.findViewById(R.id.btn_edit_bookmark);
		if (dataList.size() == 0) {
			edit.setVisibility(View.GONE);
			viewBookmark.findViewById(R.id.selected_bookmark_holder).setVisibility(View.GONE);
		}
		ListView bookmarkList = (ListView) viewBookmark.findViewById(R.id.bookmark_list);
		// Delete mode starts on only if the layout's edit button text differs from btn_edit.
		final BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, dataList, !edit.getText().equals(getResources().getString(R.string.btn_edit)));
		bookmarkList.setAdapter(bookmarkAdapter);

		bookmarkList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A saved pageNo is a 0-based index. The jump skips changePage, so the hint is set
				// here by hand and no sound plays.
				pageValue = dataList.get(position).getPageNo();
				pageValueNotes = dataList.get(position).getPageNo();
				pageValueLandscape();
				pagesView.scrollToPage(pageValue);
				pagesView.onCurlPageValue  =pageValue;
				String newText = updateText();
				pageEditText.setHint(newText);
				pageEditText.setText("");
				RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
				layout_main.removeView(viewBookmark);
				frameLayout.setVisibility(View.GONE);
				
			}
		});
		// On the cover in landscape only one add entry is possible, so the divider between the two
		// is hidden.
		if(isLandscape && pageValue==0)
			viewBookmark.findViewById(R.id.page_line).setVisibility(View.GONE);

		isAddBookmarkShow = false;
		
		// One "add bookmark" entry per visible page (two in landscape except on the cover)
		for (int i = 0; i < ((isLandscape)? (pageValue==0)? 1: 2:1); i++) {
			boolean isBookmarked = false;
			for (int j = 0; j < dataList.size(); j++) {
				int page = dataList.get(j).getPageNo();
				// Checks the pages that are actually showing: in landscape at mIndex 5, that is 5
				// for i = 0 and 6 for i = 1.
				if (page == pagesView.mIndex + i) {
					isBookmarked = true;
					break;
				}
			}
			if (!isBookmarked) {
				// bookmarkPages is keyed 1-based: index 5 is looked up as "6". A missing key marks
				// the page as not bookmarkable.
				if (bookmarkPages.get(String.valueOf(pagesView.mIndex + 1 + iBookmarkValue + i)) == null) {
					isBookmarked = true;
				}
			}
			final LinearLayout bookmark = (LinearLayout) viewBookmark.findViewById((i == 0)? R.id.btn_current_bookmark_page1 :R.id.btn_current_bookmark_page2);
			if (!isBookmarked) {
				isAddBookmarkShow = true;
				final String pageText = PaginationList.get(pagesView.mIndex + 0 + iBookmarkValue + i).getbookmark();
				final String PaginationText = PaginationList.get(pagesView.mIndex + 0 + iBookmarkValue + i).getPageNo(); 
				TextView text = (TextView) viewBookmark.findViewById((i == 0)? R.id.bookmark_text1 : R.id.bookmark_text2);
				System.out.println("pageTextxxx "+pageText+" - "+String.valueOf(pagesView.mIndex + 1 + iBookmarkValue + i));
				text.setText(pageText);
				TextView page = (TextView) viewBookmark.findViewById((i == 0)? R.id.bookmark_page_no1 : R.id.bookmark_page_no2);
				page.setText(getResources().getString(R.string.page_text)+" "+PaginationText);
				bookmark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two add entries are children 0 and 2 of their parent, so child 2
						// maps to offset 1 and the tapped entry's page is mIndex + 0 or + 1.
						int indexFactor = ((LinearLayout)v.getParent()).indexOfChild(v);
						indexFactor = (indexFactor==2)? indexFactor-1 :indexFactor;
						final String heading = pageText;
						final String Pagination = PaginationText;
						BookmarkData newBookmarkData = new BookmarkData();
						newBookmarkData.setIsBookmarked(1);
						newBookmarkData.setIssueName(selectedIssueName);
						newBookmarkData.setIsPublic(issueType);
						newBookmarkData.setPageNo(pagesView.mIndex + iBookmarkValue + indexFactor);
						newBookmarkData.setBookmarkText(heading);
						newBookmarkData.setPagination(Pagination);
						newBookmarkData.setThumbnail(thumbnailArray.get(pagesView.mIndex + iBookmarkValue + indexFactor));
						ContentValues values = new ContentValues();
						values.put("isBookmarked", newBookmarkData.getIsBookmarked());
						values.put("issueName", newBookmarkData.getIssueName());
						values.put("isPublic", newBookmarkData.getIsPublic());
						values.put("pageNo", newBookmarkData.getPageNo());
						values.put("bookmarkText", newBookmarkData.getBookmarkText());
						values.put("Pagination", newBookmarkData.getPagination());
						// The row is inserted right away. The tapped entry is then hidden, which
						// keeps the same page from being added twice in this overlay.
						dataBaseObj.getWritableDatabase().insert("Bookmark", null , values); 
						if (bookmarkAdapter.getCount() == 0) {
							edit.setVisibility(View.VISIBLE);
							edit.setBackgroundColor(getResources().getColor(R.color.edit_color));
						}
						bookmarkAdapter.add(newBookmarkData);
						v.setVisibility(View.GONE);
						
						if(isLandscape){
							// In landscape the add holder stays visible only while the other
							// page's entry still shows. On the cover it always hides.
							int otherPageVisibility = (indexFactor==0)? ((LinearLayout)v.getParent()).getChildAt(2).getVisibility(): ((LinearLayout)v.getParent()).getChildAt(0).getVisibility();
							int toSetVisible = (pageValue==0)? View.GONE : otherPageVisibility;
							((LinearLayout)v.getParent().getParent()).setVisibility(toSetVisible);
							isAddBookmarkShow = (toSetVisible==View.VISIBLE)? true: false;
							viewBookmark.findViewById(R.id.page_line).setVisibility(View.GONE);
						} else

						{
							((LinearLayout)v.getParent().getParent()).setVisibility(View.GONE);
							isAddBookmarkShow = false;
						}
						// View id 1 is this overlay, so this shows its saved-bookmark section once
						// the first bookmark exists.
						findViewById(1).findViewById(R.id.selected_bookmark_holder).setVisibility(View.VISIBLE);
					}
				});
			} else {
				if(isLandscape)
					viewBookmark.findViewById(R.id.page_line).setVisibility(View.GONE);
				
				bookmark.setVisibility(View.GONE);
			}
		}
		if (!isAddBookmarkShow) {
			viewBookmark.findViewById(R.id.current_bookmark_holder).setVisibility(View.GONE);
		}

		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is detected from the button's text. While editing, the add holder is
				// hidden.
				if (((Button)v).getText().equals(getResources().getString(R.string.btn_edit))) {
					((Button)v).setText(getResources().getString(R.string.btn_cancel_bookmark));
					((Button)v).setBackgroundColor(getResources().getColor(R.color.submmit_color));
					bookmarkAdapter.setDeleteOption(true);
					viewBookmark.findViewById(R.id.current_bookmark_holder).setVisibility(View.GONE);
				} else {
					((Button)v).setText(getResources().getString(R.string.btn_edit));
					((Button)v).setBackgroundColor(getResources().getColor(R.color.edit_color));
					bookmarkAdapter.setDeleteOption(false);
					if (isAddBookmarkShow) {

						viewBookmark.findViewById(R.id.current_bookmark_holder).setVisibility(View.VISIBLE);
					}
				}
			}
		});

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_main.addView(viewBookmark);
	}

	/**
	 * Called back with a page index and its text. It deletes that page's row for the open issue
	 * and, if the page is showing, restores its add entry in overlay 1. In landscape, the cover
	 * and odd indexes use the first slot and even indexes the second: at mIndex 5, deleting 5
	 * restores slot 1 and deleting 6 restores slot 2.
	 */
	public void deleteBookmark(int pageNo, String PageText) {

		// Deletes the bookmark of this page in the open issue.
		dataBaseObj.getWritableDatabase().delete("Bookmark", "pageNo = ? AND issueName = ?", new String[] { String.valueOf(pageNo), selectedIssueName });
		// In portrait every page uses the first slot.
		boolean isPage1 = (isLandscape) ? ((pageNo == 0 || (pageNo % 2 != 0))? true: false) :true;
		if (pageNo == pagesView.mIndex || pageNo == ((isLandscape && !isPage1)? 1: 0) + pagesView.mIndex) {
			isAddBookmarkShow = true;
			LinearLayout page_bookmark = (LinearLayout) findViewById(1).findViewById((isPage1)? R.id.btn_current_bookmark_page1 :R.id.btn_current_bookmark_page2);
			page_bookmark.setVisibility(View.VISIBLE);
			if (isLandscape && ((LinearLayout)page_bookmark.getParent()).getChildAt((isPage1)? 2: 0).getVisibility() == View.VISIBLE && pageValue != 0)
				findViewById(1).findViewById(R.id.page_line).setVisibility(View.VISIBLE);
			
			TextView textBookmark = (TextView) findViewById(1).findViewById((isPage1) ? R.id.bookmark_text1 :R.id.bookmark_text2);
			textBookmark.setText(PageText);
			TextView page = (TextView) findViewById(1).findViewById((isPage1) ?R.id.bookmark_page_no1:R.id.bookmark_page_no2);
			page.setText(getResources().getString(R.string.page_text)+" "+PaginationList.get(pageNo).getPageNo());
		}
	}

	/**
	 * Resets the overlay once the last bookmark is gone: edit mode ends, the add holder shows and
	 * the saved-bookmark section hides. Overlay 1 must still be present.
	 */
	public void allItemDeleted() {
		Button edit = (Button) findViewById(R.id.btn_edit_bookmark);
		edit.setText(getResources().getString(R.string.btn_edit));
		edit.setBackgroundColor(getResources().getColor(R.color.edit_color));
		edit.setVisibility(View.GONE);
		findViewById(1).findViewById(R.id.current_bookmark_holder).setVisibility(View.VISIBLE);
		findViewById(1).findViewById(R.id.selected_bookmark_holder).setVisibility(View.GONE);
	}


	/**
	 * Shows the contents overlay (view id 2) from the issue's index.plist. Entries are grouped
	 * into sections by category, or by title when there is no category, and listed with pinned
	 * section headers.
	 */
	private void showInhalt() {
		String	contentPlistPath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/iPad/index.plist";

		InputStream inContentPlistPath = null;
		try {
			inContentPlistPath = new FileInputStream(contentPlistPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		XMLPropertyListConfiguration parserContent = new XMLPropertyListConfiguration(inContentPlistPath);

		try {
			inContentPlistPath.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int position = 0;
		// The unchecked cast assumes "issueTableOfContents" is a list.
		ArrayList<Object> orgInhaltTable = (ArrayList<Object>) getIssueValue(parserContent.getIssueList(), "issueTableOfContents", position);

		// Collect the distinct categories; entries without one are grouped by their title
		for (int i = 0; i < orgInhaltTable.size(); i++) {
				
				String category = (String) getIssueValue(orgInhaltTable, "category", i);
				String title = (String) getIssueValue( orgInhaltTable, "title", i);
				String imgUrl;
				String summary;
				if(category==null)
				{
					category=(String) getIssueValue(orgInhaltTable, "title", i);
					summary=(String) getIssueValue( orgInhaltTable, "summary", i);
				}
				imgUrl = (String) getIssueValue(orgInhaltTable, "Thumbnailimagelink", i);
				// categories keeps them in order of first appearance, so the sections follow the
				// table order.
				if(!categories.contains(category)){
					Log.e("title", category);
					categories.add(category);
				}
		}
		
		Log.e("map size",categories.size()+"!");
		// One pair per category, in the order of categories. getItem maps flat list positions
		// through it.
		res = new ArrayList<Pair<String, List<InhaltDataStructure>>>();
		for (int index=0;index<categories.size();index++) {
			res.add(getOneSection(categories.get(index),orgInhaltTable));
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout.LayoutParams params;
		final View viewInhalt = inflater.inflate(R.layout.inhalt, null);
		viewInhalt.bringToFront();
		viewInhalt.setId(2);
		if(isLandscape)
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		else
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// The list box is pushed to the left side by a large right margin, which is wider in
		// landscape.
		if (isLandscape) {
			params.setMargins(30, 100, 820, 50);
		} else {
			params.setMargins(30, 600, 420, 50);
		}
		LinearLayout inhalt_holder = (LinearLayout) viewInhalt.findViewById(R.id.inhalt_holder);
		inhalt_holder.setLayoutParams(params);
				
		AmazingListView inhaltList = (AmazingListView) viewInhalt.findViewById(R.id.inhalt_list);
		InhaltAdapter inhaltAdapter = new InhaltAdapter(this, orgInhaltTable, selectedIssueName, issueType, true,res);
		View header =	LayoutInflater.from(this).inflate(R.layout.item_composer_header, inhaltList, false);
		inhaltList.setPinnedHeaderView(header);
		inhaltList.setAdapter(inhaltAdapter);
		inhaltList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The page number is the four digits before the last '_' of the thumbnail name
				InhaltDataStructure ds = getItem(position);
				String updateStr = ds.imgUrl.substring(ds.imgUrl.lastIndexOf("_")-4,ds.imgUrl.lastIndexOf("_")); 
				Log.e("updateStr", updateStr);
				// For example, a thumbnail name ending "_0012_a.jpg" yields "0012", so page 12 and
				// index 11. A name without four digits before its last '_' throws.
				pageValue = Integer.parseInt(updateStr)-1;
				pageValueNotes = Integer.parseInt(updateStr)-1;
				pageValueLandscape();
				changePage(true);
				RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
				layout_main.removeView(findViewById(2));
				frameLayout.setVisibility(View.GONE);
			}
		});
		
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_main.addView(viewInhalt);
	}
	
	ArrayList<String> categories = new ArrayList<String>();
	List<Pair<String, List<InhaltDataStructure>>> res;
	/**
	 * Scans the whole table once per category and keeps the entries whose category matches x,
	 * ignoring case, in table order. An entry without a category uses its title as category and
	 * its summary as description.
	 */
	private Pair<String,List<InhaltDataStructure>> getOneSection(String x,ArrayList<Object> orgInhaltTable){
		
		ArrayList<InhaltDataStructure> sectionItems = new ArrayList<InhaltDataStructure>();	
		for (int i = 0; i < orgInhaltTable.size(); i++) {
				
				String category = (String) getIssueValue(orgInhaltTable, "category", i);
				String desc = (String) getIssueValue( orgInhaltTable, "title", i);
				String imgUrl;
				if(category==null)
				{
					category=(String) getIssueValue(orgInhaltTable, "title", i);
					desc=(String) getIssueValue( orgInhaltTable, "summary", i);
				}
				imgUrl = (String) getIssueValue(orgInhaltTable, "Thumbnailimagelink", i);
				InhaltDataStructure ds = new InhaltDataStructure(category, desc, imgUrl); 
				// A null category has already been replaced by the title. If both are null,
				// compareToIgnoreCase throws.
				if(category.compareToIgnoreCase(x)==0)
				{
					sectionItems.add(ds);
				}
		}
		Log.e("Each Map Size",sectionItems.size()+"!");
		return new Pair<String,List<InhaltDataStructure>>(x, sectionItems);
	}
	
	/**
	 * Maps a flat position to its item by skipping whole sections. With section sizes 3 and 4,
	 * position 5 passes the first (c = 3) and returns item 2 of the second. A position past the
	 * end gives null.
	 */
	public InhaltDataStructure getItem(int position) {
		int c = 0;
		for (int i = 0; i < res.size(); i++) {
			if (position >= c && position < c + res.get(i).second.size()) {
				return res.get(i).second.get(position-c);
			}
			c += res.get(i).second.size();
		}
		return null;
		
	}

	// In landscape the left page of a spread is always odd (except the cover at 0)
	private void pageValueLandscape() {
		// 6 becomes 5, 5 stays, and 0 becomes -1, which the check below turns back into 0.
		// pageValueNotes is derived from the already snapped pageValue, so both end equal.
		// Portrait leaves the values unchanged.
		pageValue = (isLandscape) ? (pageValue%2 == 0)? pageValue-1: pageValue: pageValue;
		pageValueNotes =(isLandscape) ? (pageValue%2 == 0)? pageValue-1: pageValue: pageValue;
		if (pageValue == -1) {
			pageValue = 0;
			pageValueNotes = 0;
		}
	}

	private String findText = null;
	private Integer currentFindResultPage = null;
	private Integer currentFindResultNumber = null;

	/**
	 * Stores the text in a field, because Finder reads it in its constructor.
	 */
	private void findText(String text, boolean isShowDialog) {

		findText = text;
		find(true, isShowDialog);
	}

	/**
	 * If a current result is known, the method steps to the next or previous result and returns.
	 * Otherwise it starts a new Finder on its own thread.
	 */
	private void find(boolean forward, boolean isShowDialog) {
		if (currentFindResultPage != null) {
			int i;
			if (forward == true) {
				i = currentFindResultNumber + 1;
			} else {
				i = currentFindResultNumber - 1;
			}
			if (i >= 0 && i < pagesView.getFindResults().size()) {
				currentFindResultNumber = i;
				pagesView.scrollToFindResult(i);
				pagesView.invalidate();
				return;
			}
		}
		// Each call replaces finder, and the rotation rebuild uses this field to cancel the latest
		// search.
		finder = new Finder(this, isShowDialog);
		finderThread = new Thread(finder);
		finderThread.start();
	}

	/**
	 * Pages with hits, filled by the finder thread in ascending page order and drained by
	 * showFindResult. An insertion-ordered map keeps the result list in page order.
	 */
	private LinkedHashMap<Integer, Object> searchPages = new LinkedHashMap<Integer, Object>();
	Finder finder;
	Thread finderThread = null;
	/**
	 * Posts to the UI thread. It copies the 0-based page indexes with hits, clears the map, then
	 * either lists the pages or shows a no-results alert.
	 */
	private void showFindResult() {
		runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<Integer> pages = new ArrayList<Integer>();
				Iterator<Integer> val = searchPages.keySet().iterator();
				while (val.hasNext()) {
					pages.add(val.next());
				}
				searchPages.clear();
				ListView searchList = (ListView)findViewById(R.id.search_page_list);
				searchList.setVisibility(View.GONE);
				if (pages.size() == 0) {
					if (searchList.getAdapter() != null) {
						((SearchAdapter)searchList.getAdapter()).Clear();
					}
					Utility utility = new Utility();
					utility.alertboxOk(ReadingLayoutActivity.this, "", getResources().getString(R.string.no_search_found));
				} else {
					searchList.setVisibility(View.VISIBLE);
					if (searchList.getAdapter() != null) {
						((SearchAdapter)searchList.getAdapter()).Clear();
					}
					SearchAdapter searchAdapter = new SearchAdapter(ReadingLayoutActivity.this, pages);
					searchList.setAdapter(searchAdapter);
					searchList.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A result page is a 0-based index. It is snapped to its spread, and
							// the search overlay is hidden but kept for the next search.
							pageValue=pages.get(position);
							pageValueNotes=pages.get(position);
							pageValueLandscape();
							changePage(true);
							findViewById(3).setVisibility(View.GONE);
							frameLayout.setVisibility(View.GONE);
							
						}
					});
				}
			}
		});
	}

	/**
	 * Searches every page of the PDF on its own thread. It touches dialogs only through
	 * runOnUiThread. cancelled is set by the dialog's back-cancel or its negative button, and by
	 * the rotation rebuild, and the loop checks it before each page.
	 */
	class Finder implements Runnable, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

		private ReadingLayoutActivity parent = null;
		private AlertDialog dialog = null;
		private boolean cancelled = false;
		private String text = null;
		private int pageCount, startingPage;
		private boolean isShowDialog = false;

		public Finder(ReadingLayoutActivity parent, boolean isShowDialog) {
			this.parent = parent;
			this.text = parent.findText;
			this.isShowDialog = isShowDialog;
			pageCount = parent.pagesView.getPageCount();
			if (parent.currentFindResultPage != null) {
				// Wraps around with modulo, so 39 + 1 of 40 pages gives 0. startingPage only
				// appears in the dialog text, and the scan always starts at page 0.
				startingPage = (parent.currentFindResultPage + 1) % pageCount;
			} else {
				startingPage = parent.pagesView.getCurrentPage();
			}
		}

		public void setDialog(AlertDialog dialog) {
			this.dialog = dialog;
		}

		public void run() {
			createDialog();
			if (isShowDialog) showDialog();

			// The loop condition already stops on cancel, so the inner check only triggers if
			// cancel arrives between the two reads.
			for (int i = 0; i < pageCount && !cancelled; i++) {
				if (cancelled) {
					dismissDialog();
					return;
				}
				int page = i;
				updateDialog(page);
				List<FindResult> findResults = findOnPage(page);
				if (findResults != null && !findResults.isEmpty()) {
					searchPages.put(page, findResults);
				}
			}

			// After a cancel no results are shown. Pages found so far stay in searchPages until
			// the next showFindResult clears it.
			dismissDialog();
			if (!cancelled) {
				showFindResult();
			}
		}

		private List<FindResult> findOnPage(int page) {

			if (text == null) {
				throw new IllegalStateException("text cannot be null");
			}
			return parent.pdf.find(text, page);
		}

		private void createDialog() {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					// The placeholders are replaced with plain string replacement instead of
					// format().
					String title = parent.getString(R.string.searching_for).replace("%1$s", text);
					String message = parent.getString(R.string.page_of).replace("%1$d", String.valueOf(startingPage)).replace("%2$d", String.valueOf(pageCount));
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					AlertDialog dialog = builder.setTitle(title).setMessage(message).setCancelable(true).setNegativeButton(R.string.cancel, Finder.this).create();
					dialog.setOnCancelListener(Finder.this);
					Finder.this.setDialog(dialog);
				}
			});
		}

		public void updateDialog(final int page) {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					String message = parent.getString(R.string.page_of).replace("%1$d", String.valueOf(page)).replace("%2$d", String.valueOf(pageCount));
					dialog.setMessage(message);
				}
			});
		}

		public void showDialog() {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					dialog.show();
				}
			});
		}

		public void dismissDialog() {
			// The field is read when the runnable runs, after the one posted by createDialog set it.
			parent.runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}

		public void onCancel(DialogInterface dialog) { 
			Log.e("onCancel", "onCancel("+dialog+")");
			cancelled = true;
		}

		public void onClick(DialogInterface dialog, int which) {
			Log.e("onClick", "onClick("+dialog+")");
			cancelled = true;
		}

	}
	
	/**
	 * Releases the view's memory and the drawables, stops the render thread and clears the static
	 * bookmark map. The null checks cover the case where onPause has already torn these down.
	 */
	@Override
	protected void onDestroy() {
		Log.e("onStop", "setCloseReader");
		if(pagesView != null)
			pagesView.clearMemory();
		Utility util = new Utility();
		util.unbindDrawables(findViewById(R.id.layout_main));
		pagesView = null;
		// Leaving for Info has already stopped it in onPause.
		if (pdfPagesProvider != null)
			pdfPagesProvider.stopThread();
		pdfPagesProvider = null;
		pdf = null;
		// bookmarkPages is static, so it is cleared and set to null here, and the next reader
		// fills it again in LoadingTask.
		if (bookmarkPages != null) {
			bookmarkPages.clear();
		}
		bookmarkPages = null;
		isReaderOpen = false;
		setCloseReader = false;
		if(dialog != null && dialog.isShowing()) dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Writes the three toggles to activity-private preferences. commit() writes synchronously, so
	 * they are saved before the activity stops.
	 */
	@Override
	protected void onStop() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isCurlOn", toolbarState.isCurlOn());
		editor.putBoolean("isLockOn", toolbarState.isLock());
		editor.putBoolean("isSoundOn", toolbarState.isSoundOn());
		editor.commit();
		super.onStop();
	}

	/**
	 * When isComingFromBookmark is set, the reader jumps to iBookmarkPageNo. In landscape, an even
	 * nonzero page is lowered to the left page of its spread, for example 6 to 5, and decCheck
	 * records this for the rotation rebuild. The keyboard is then kept hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Reading","onResume");
		Log.e("Reading",iBookmarkPageNo+"");
		if(isComingFromBookmark){
			Log.e("Reading","111");
			if(isLandscape)
			{
				if(iBookmarkPageNo!=0){
					// The cover (0) and odd pages are already left pages, so only even ones move.
					if(iBookmarkPageNo%2 ==0){
						iBookmarkPageNo-=1;
						decCheck = true;
					}
				}
			}
			pageValue=iBookmarkPageNo;
			pageValueNotes=iBookmarkPageNo;
			changePage(true);
			isComingFromBookmark = false;
		}
		
		if (pageEditText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Closes every overlay. If infoClicked is set, the reader is also torn down and finished here,
	 * and onDestroy's null checks then skip what is already released.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hidePopup();
		// Dropping the static bookmark map here means the next reader must load it again.
		if (infoClicked) {
			pagesView.clearMemory();
			RelativeLayout book_holder = (RelativeLayout)findViewById(R.id.book_holder);
			book_holder.removeView(pagesView);
			pagesView = null;
			pdfPagesProvider.stopThread();
			pdfPagesProvider = null;
			pdf = null;			
			bookmarkPages.clear();
			bookmarkPages= null;
			finish();
			infoClicked = false;
		}
	}

	/**
	 * A back press sets the static close flag and is then handled normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode,android.view.KeyEvent event)
	{   
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK)
		{
			setCloseReader = true;
		}
		return super.onKeyDown(keyCode, event);  
	}


	/**
	 * Replaces the content view, shows the cover and the progress dialog, then rebuilds the reader
	 * 300 ms later on the UI thread. The cover, the blank page and the progress dialog are hidden
	 * as soon as the task is scheduled, not after the rebuild.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.reader); 
		RelativeLayout blank_page = (RelativeLayout)findViewById(R.id.blank_page);
		blank_page.setVisibility(View.VISIBLE);
		blank_page.bringToFront();
		loadingCover = (FrameLayout) findViewById(R.id.framelayout_dummy) ;
		loadingCover.setVisibility(View.VISIBLE);
		loadingCover.bringToFront();
		mDlgProgress_ =	showProgress(this);
		long delay = 300; 
		// Rebuild the reader for the new orientation after a short delay; the timer's thread ends
		// once it has fired
		final Timer rebuild = new Timer();
		// The task's work runs on the timer thread only long enough to cancel the timer and post
		// the rebuild to the UI thread.
		rebuild.schedule(new TimerTask(){
			@Override
			public void run(){
				rebuild.cancel();
				runOnUiThread(new Runnable() { 
					@Override
					public void run(){
						// Stops a running search so it does not post results into views that no
						// longer exist.
						if (finder != null) {
							finder.cancelled = true;
						}
						searchText = null;
						if(listview!=null)
							listview.setVisibility(View.GONE);
						listview=null;
						findViewById(R.id.framelayout_HorizontialListView).setVisibility(View.GONE);
						layout_main = null;
						pagesView.clearMemory();
						searchCreated = false;
						pagesView = null;
						pdfPagesProvider.stopThread();
						pdfPagesProvider = null;
						pdf.clearMemory();
						pdf = null;
						System.gc();  
						if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							// Landscape is set only when both the new configuration and the
							// current resources report it.
							if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								isLandscape = true;
						}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
							isLandscape = false;
						}

						pageEditText.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);

						// readToolBarLayout creates the field again if the toolbar plist for the
						// new orientation lists it.
						pageEditText = null;
						changeHeaderFooterBack();

						SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(ReadingLayoutActivity.this);
						pagesView = new PagesView(ReadingLayoutActivity.this,selectedIssueName,issueType,"/");
						if( isLandscape){
							pagesView.setRotationTest(1);
						}
						else {
							pagesView.setRotationTest(0);
						}
						RelativeLayout book_holder = (RelativeLayout)findViewById(R.id.book_holder);
						book_holder.addView(pagesView);
						startPDF(options);
						// The book holder stays hidden while the page and toolbar are rebuilt, and
						// shows again at the end.
						book_holder.setVisibility(View.GONE);
						// Restore page value and callbacks
						if (decCheck) {
							// Adds back a lowering made earlier (from onResume or the page field)
							// before snapping for the new orientation. For example, page 6,
							// lowered to 5 in landscape, turns back into 6 in portrait.
							decCheck = false;
							pageValue++;
						}
						if(editTextDec){
							editTextDec=false;
							pageValue++;
						}
						pageValueLandscape();
						pagesView.mIndex = pageValue;
						pagesView.onCurlPageValue = pageValue;

						// Builds the toolbar for the new orientation. Its updateText call uses
						// pageValue as snapped above.
						readToolBarLayout();
						if (isToolbarVisible) {
							findViewById(R.id.toolbar_holder).setVisibility(LinearLayout.VISIBLE);				
							findViewById(R.id.header).setVisibility(LinearLayout.VISIBLE);
						} else {
							findViewById(R.id.toolbar_holder).setVisibility(LinearLayout.GONE);
							findViewById(R.id.header).setVisibility(LinearLayout.GONE);
						}
						lastPageButtonEvent();
						// Index of the last left page, as in updatePageText.
						int factor = 1;
						if (isLandscape) {
							if  ((totalPage % 2) != 0) factor = 2;
						}
						if (issueType.equalsIgnoreCase("public") && pagesView.onCurlPageValue == (totalPage - factor)) {
							lastPageBtn.setVisibility(View.GONE);
						} else {
							lastPageBtn.setVisibility(View.GONE);
						}


						initPageViewCallback();
						initPageEditText();
						setImagesName();
						String imgPath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/iPad/thumbnail/";
						pagesView.setImages(thumbnailArray,imgPath);
						pagesView.isCurlModeChange = !(toolbarState.isCurlOn());
						pageEditText.clearFocus();		
						book_holder.setVisibility(View.VISIBLE);
							
					}
				});
			}
		}, delay);
		// These run right after the task is scheduled, not after the rebuild.
		loadingCover.setVisibility(View.GONE);
		blank_page.setVisibility(View.GONE) ;
		LoadingHandler.sendEmptyMessage(0); 
	}

	/**
	 * Applies the saved toggles to a newly built button. Only the sound, page-flip and lock
	 * buttons have a saved state.
	 */
	private void restoreToolbarState(View v) {

		switch (v.getId()) {

		case idSoundButton:
			bSound =toolbarState.isSoundOn();
			if (bSound) {
				v.setBackgroundResource(R.drawable.sound_on);
			} else {
				v.setBackgroundResource(R.drawable.sound_off);
			}						
			break;
		case idPageFlip:
			if (toolbarState.isCurlOn()) {
				findViewById(R.id.toolbar_right_pannel).findViewById(idSoundButton).setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.page_flip_on);
			} else {
				findViewById(R.id.toolbar_right_pannel).findViewById(idSoundButton).setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.page_flip_off);
			}
			break;
		case idLock:
			bLockedHeader = toolbarState.isLock();
			if (bLockedHeader) {
				v.setBackgroundResource(R.drawable.lock_on);
			} else {
				v.setBackgroundResource(R.drawable.lock_off);
			}			
			break;
		default:
			break;
		}
	}

	/**
	 * The first call inflates the search overlay (view id 3). If a search text from before exists,
	 * the search runs again without its dialog. Later calls only show the overlay again.
	 */
	private void showSearch() {
		if (!searchCreated) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewSearch = inflater.inflate(R.layout.search, null);
			viewSearch.setId(3);
			viewSearch.bringToFront();
			searchEditText = (EditText)viewSearch.findViewById(R.id.search_edit_text);
			// The rotation rebuild sets searchText back to null, so after a rotation the overlay
			// opens empty.
			if (searchText != null) {
				searchEditText.setText(searchText);
				if(!searchText.equalsIgnoreCase("")){
					findText(searchText,false);
				}
				
			}

			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Reacts to the search action or to any key event. Empty text is consumed but
					// does not start a search.
					if (actionId == EditorInfo.IME_ACTION_SEARCH ||  event != null) {
						String text = searchEditText.getText().toString();
						if(!text.equalsIgnoreCase("")){
							searchText = text;
							findText(searchText,true);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
						}
						return true;
					}
					return false;
				}
			});

			RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
			layout_main.addView(viewSearch);
			searchCreated = true;
		} else {
			findViewById(3).setVisibility(View.VISIBLE);
			findViewById(3).bringToFront();
		}
	}

	/**
	 * Static choice index for dialog 1. It starts at 0 to match the preselected item and is reset
	 * after OK.
	 */
	private static int SelectedIndex=0;
	/**
	 * Only records the chosen row. The OK button acts on it.
	 */
	private final class DialogSelectionClickHandler implements
	DialogInterface.OnClickListener {
		public void onClick(final DialogInterface dialog, final int which) {
			
			SelectedIndex = which;
			Log.e("SelectedIndex",SelectedIndex+"");
		}
	}
	/**
	 * OK turns the chosen page into pageValueNotes, looks up its article id, sets notesCheck, and
	 * opens the note editor unless that page already has a note. Both buttons remove dialog 1 so
	 * the next one is rebuilt.
	 */
	public class DialogButtonClickHandler implements
	DialogInterface.OnClickListener {
		public void onClick(final DialogInterface dialog, final int clicked) {
			
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				Log.e("DialogButtonClickHandler",	"DialogButtonClickHandler");
				if (dialog == dlg_Menu) {
					if(array == null){
						Log.e("null","null");
					}else{
					// array holds 0-based page indexes as strings, in the same order as the labels
					// the dialog showed.
					String selectedPage = array[SelectedIndex];
					if (pageValue == 0) {
						pageValueNotes = Integer.valueOf(selectedPage);
					} else {
						pageValueNotes = Integer.valueOf(selectedPage);
					}
					Log.e("pageValueNotes",pageValueNotes+"");
					// WebLinksMap is keyed by the 1-based page as a string. A page missing from
					// it, or an entry with a null id, gives "-1".
					if (XMLHandlerVideo.WebLinksMap.containsKey(String.valueOf(pageValueNotes+1))) {
						ArticalID = XMLHandlerVideo.WebLinksMap.get(String.valueOf(pageValueNotes+1)).getarticle_id();
						if(ArticalID==null)
							ArticalID="-1";
						Log.e("ArticalID",ArticalID+"");
					}else{
						ArticalID="-1";	
						Log.e("ArticalID",ArticalID+"");
					}
					if(isLandscape){
						notesCheck="1";
					}
					else{
						notesCheck="0";
					}
					// Activity keeps the dialog that onCreateDialog returned. Removing it makes
					// the next showDialog(1) build a new list from the new arrays instead of
					// reusing the old one.
					removeDialog(1);
					array = null;
					dlg_Menu = null;
					SelectedIndex =0;
					// NotesPageChk holds 0-based pages, the same form as pageValueNotes.
					if (NotesPageChk.contains(pageValueNotes)) 
						Toast.makeText(ReadingLayoutActivity.this, "Note with this page no. is already in List", Toast.LENGTH_LONG).show();
					else {
						Uri uri = Uri
								.parse("content://com.google.provider.NotePadlappkabel/notes");
						startActivity(new Intent("android.intent.action.INSERT",uri));
					}
					
					}

				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (dialog == dlg_Menu) {
					if(array != null){
						removeDialog(1);
						array = null;
						dlg_Menu = null;
					}
				}
				break;
			}
		}

	}
	/**
	 * Only id 1 is built: a single-choice list of arrayPagination labels with the first row
	 * preselected. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dlg = null;
		switch (id) {
		case 1:
			dlg = new AlertDialog.Builder(this)
			.setTitle(
					getResources().getString(R.string.select_page_no))
					.setSingleChoiceItems(arrayPagination, 0,
							new DialogSelectionClickHandler())
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogButtonClickHandler())
									.setNegativeButton(
											getResources()
											.getString(R.string.btn_cancel),
											new DialogButtonClickHandler()).create();
			dlg_Menu = dlg;
			break;
		default:
			break;
		}
		return dlg;

	}

	/**
	 * Drops a pending dialog 1 so the cached dialog and its arrays do not outlive this screen.
	 */
	@Override
	public void onBackPressed() {
		if (dlg_Menu != null) {
			removeDialog(1);
			array = null;
			dlg_Menu = null;
		}
		
		super.onBackPressed();
	}

	/**
	 * Web-link rows for the issue ordered by id, with the name quoted by sqlEscapeString.
	 */
	private Cursor getWebLinkBookmarkFormDB(String issueNameOrg) {
		Utility utility = new Utility();
		return utility.getCursor(ReadingLayoutActivity.this, dataBaseObj, "Weblinks", "issueName="+DatabaseUtils.sqlEscapeString(issueNameOrg), null, "id");
	}

	/**
	 * Fills the list only when both the cursor and WeblinkBookmarkCheck exist, and returns an
	 * empty list otherwise. It expects the columns issueName, pageNo, pagination, url, id, x, y
	 * and description, in that order.
	 */
	private ArrayList<webLinkBookmarkData> setWebLinkBookmark(Cursor c1) {
		ArrayList<webLinkBookmarkData> dataList = new ArrayList<webLinkBookmarkData>();
		if (c1 != null && WeblinkBookmarkCheck != null) {
			WeblinkBookmarkCheck.clear();
			while (c1.moveToNext()) {
				String issueName = c1.getString(0);
				int pageNo = c1.getInt(1);
				String pagination = c1.getString(2);
				String url = c1.getString(3);
				int id = c1.getInt(4);
				String Xvalue = c1.getString(5);
				String Yvalue = c1.getString(6);
				String description = c1.getString(7);
				webLinkBookmarkData webLinkData = new webLinkBookmarkData();
				webLinkData.setid(id);
				webLinkData.setissueName(issueName);
				webLinkData.setPageNo(pageNo);
				webLinkData.setpagination(pagination);
				webLinkData.setUrl(url);
				webLinkData.setX(Xvalue);
				webLinkData.setY(Yvalue);
				webLinkData.setDescription(description);
				dataList.add(webLinkData);
				// Stores the url's hash code, not the url, so lookups in WeblinkBookmarkCheck
				// compare hashes.
				WeblinkBookmarkCheck.add(url.hashCode());
			}
			stopManagingCursor(c1);
			c1.close();
			return dataList;
		}
		return dataList;
	}

	/**
	 * Parses the issue's content.plist with SAX through XMLHandlerVideo and returns the handler's
	 * static video list.
	 */
	private ArrayList<VideoData> setVideo() {
		InputStream inVideo = null;
		String VideoFilePath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/Metadata/content.plist";
		try {
			inVideo = new FileInputStream(VideoFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers read localName, which a parser fills only when it is namespace aware.
		spf.setNamespaceAware(true);
		try {
			// Do not resolve external entities from the issue files
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// The handler's collections are static, so they are emptied first. Otherwise entries from
		// a previous parse would remain.
		XMLHandlerVideo VideoHandler = new XMLHandlerVideo();
		XMLHandlerVideo.ClearList();
		XMLHandlerVideo.ClearMap();
		xr.setContentHandler(VideoHandler);
		try {
			xr.parse(new InputSource(inVideo));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			inVideo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return XMLHandlerVideo.getVideoList();

	}

	// Notes of this issue first, then notes of other issues whose article appears in this issue
	private ArrayList<NotesData> setNotes(Cursor c1){
		
		// Both static collections are rebuilt from scratch each time the notes overlay opens.
		NotesdataList.clear();
		NotesPageChk.clear();
		
		while (c1.moveToNext()) {
			
				int _ID = c1.getInt(0);
				String COLUMN_NAME_TITLE = c1.getString(1);
				String COLUMN_NAME_NOTE =c1.getString(2);
				int COLUMN_NAME_CREATE_DATE =c1.getInt(3);
				int COLUMN_NAME_MODIFICATION_DATE =c1.getInt(4);
				int COLUMN_NAME_PAGE_NO = c1.getInt(5);
				String COLUMN_ISSUE_NAME = c1.getString(6);
				String COLUMN_ARTICAL_ID = c1.getString(7);
				String COLUMN_CHECK = c1.getString(8);

				NotesData notesData = new NotesData();
				notesData.set_ID(_ID);
				notesData.setCOLUMN_NAME_TITLE(COLUMN_NAME_TITLE);
				notesData.setCOLUMN_NAME_NOTE(COLUMN_NAME_NOTE);
				notesData.setCOLUMN_NAME_CREATE_DATE(COLUMN_NAME_CREATE_DATE);
				notesData.setCOLUMN_NAME_MODIFICATION_DATE(COLUMN_NAME_MODIFICATION_DATE);
				notesData.setCOLUMN_NAME_PAGE_NO(COLUMN_NAME_PAGE_NO);
				notesData.setCOLUMN_ISSUE_NAME(COLUMN_ISSUE_NAME);
				notesData.setCOLUMN_ARTICAL_ID(COLUMN_ARTICAL_ID);
				notesData.setCOLUMN_CHECK(COLUMN_CHECK);
				NotesPageChk.add(COLUMN_NAME_PAGE_NO);
				Log.e("COLUMN_NAME_PAGE_NO first",COLUMN_NAME_PAGE_NO+"");
				NotesdataList.add(notesData);
				
			}
		stopManagingCursor(c1);
		
		// The second pass reads every note, from all issues. A note counts here when its article
		// id is in ArticalIDMap, and it then takes its page from that map.
		DataBaseHelperNotes myDbHelperNotes= new DataBaseHelperNotes(this);
		Utility utility = new Utility();
		Cursor Notesc1 = utility.getCursorNotes(ReadingLayoutActivity.this, myDbHelperNotes, "notes", null, null, "_id");
		Log.e("Notes Cursor",Notesc1.getCount()+"");
		startManagingCursor(Notesc1);
		while (Notesc1.moveToNext()) {
		
				int _ID = Notesc1.getInt(0);
				String COLUMN_NAME_TITLE = Notesc1.getString(1);
				String COLUMN_NAME_NOTE =Notesc1.getString(2);
				int COLUMN_NAME_CREATE_DATE =Notesc1.getInt(3);
				int COLUMN_NAME_MODIFICATION_DATE =Notesc1.getInt(4);
				int COLUMN_NAME_PAGE_NO = Notesc1.getInt(5);
				String COLUMN_ISSUE_NAME = Notesc1.getString(6);
				String COLUMN_ARTICAL_ID = Notesc1.getString(7);
				String COLUMN_CHECK = Notesc1.getString(8);

				NotesData notesData = new NotesData();
				notesData.set_ID(_ID);
				notesData.setCOLUMN_NAME_TITLE(COLUMN_NAME_TITLE);
				notesData.setCOLUMN_NAME_NOTE(COLUMN_NAME_NOTE);
				notesData.setCOLUMN_NAME_CREATE_DATE(COLUMN_NAME_CREATE_DATE);
				notesData.setCOLUMN_NAME_MODIFICATION_DATE(COLUMN_NAME_MODIFICATION_DATE);
				notesData.setCOLUMN_NAME_PAGE_NO(COLUMN_NAME_PAGE_NO);
				notesData.setCOLUMN_ISSUE_NAME(COLUMN_ISSUE_NAME);
				notesData.setCOLUMN_ARTICAL_ID(COLUMN_ARTICAL_ID);
				notesData.setCOLUMN_CHECK(COLUMN_CHECK);
				Log.e("COLUMN_NAME_PAGE_NO 11111",COLUMN_NAME_PAGE_NO+"");
				Log.e("COLUMN_ARTICAL_ID 11111",COLUMN_ARTICAL_ID+"");
				Log.e("XMLHandlerVideo.ArticalIDMap.containsKey(COLUMN_ARTICAL_ID)",XMLHandlerVideo.ArticalIDMap.containsKey(COLUMN_ARTICAL_ID)+"");
				Log.e("NotesPageChk.contains(COLUMN_NAME_PAGE_NO)",NotesPageChk.contains(COLUMN_NAME_PAGE_NO)+"");
				Log.e("COLUMN_CHECK",COLUMN_CHECK+"");
				// The mapped page is stored 1-based and a check value of "1" lowers it by one. For
				// example, a map page of "12" with check "1" gives 11. A page already in
				// NotesPageChk is skipped, so each page keeps at most one note.
				if (XMLHandlerVideo.ArticalIDMap.containsKey(COLUMN_ARTICAL_ID)){
					Log.e("COLUMN_NAME_PAGE_NO",COLUMN_NAME_PAGE_NO+"");
					COLUMN_NAME_PAGE_NO=Integer.valueOf(XMLHandlerVideo.ArticalIDMap.get(String.valueOf(COLUMN_ARTICAL_ID)).getPageNo());
					Log.e("COLUMN_NAME_PAGE_NO 2222",COLUMN_NAME_PAGE_NO+"");
					if (COLUMN_CHECK.equals("1")) {
						COLUMN_NAME_PAGE_NO = COLUMN_NAME_PAGE_NO-1;
					}
					
					// Deduplication by page is what keeps the first pass's notes from showing
					// twice when they also appear here.
					if (!NotesPageChk.contains(COLUMN_NAME_PAGE_NO)) {
						Log.e("COLUMN_NAME_PAGE_NO",COLUMN_NAME_PAGE_NO+"");
						
						notesData.setCOLUMN_NAME_PAGE_NO(COLUMN_NAME_PAGE_NO);
						NotesdataList.add(notesData);
						NotesPageChk.add(COLUMN_NAME_PAGE_NO);
					}
				}
				stopManagingCursor(Notesc1);
				
		}
		return NotesdataList;
	}
	
	
	/**
	 * Notes of the open issue ordered by _id, as an activity-managed cursor.
	 */
	private Cursor getNotesFormDB() {
		DataBaseHelperNotes myDbHelperNotes= new DataBaseHelperNotes(this);
		Utility utility = new Utility();
		Cursor c1 = utility.getCursorNotes(ReadingLayoutActivity.this, myDbHelperNotes, "notes", "issueName="+DatabaseUtils.sqlEscapeString(selectedIssueName), null, "_id");
		startManagingCursor(c1);
		return c1;
	}
	
	/**
	 * Builds the notes overlay (view id 4). The add button hides once every visible page has a
	 * note: in landscape that is pageValue and pageValue + 1, in portrait pageValue. The edit
	 * button shows only when there are notes.
	 */
	private void showNotes(final ArrayList<NotesData> Data) {
		

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View viewNotes = inflater.inflate(R.layout.notes, null);
		viewNotes.bringToFront();
		viewNotes.setId(4);
		int leftSpace = (isLandscape)? 820: 420;
		int topSpace = (isLandscape)? 100: 600 ;
		int bottomSpace = 50;
		int rightSpace = 30;
		
		final Button AddNote = (Button) viewNotes.findViewById(R.id.btn_addNote);
		final Button editNote = (Button) viewNotes.findViewById(R.id.btn_edit_notes);
		if(isLandscape){
			
			// On the cover, pageValue + 1 is tested too, so the button stays visible as long as
			// the cover has no note.
			if ( NotesPageChk.contains(pageValue) && NotesPageChk.contains(pageValue+1)) {
				AddNote.setVisibility(View.GONE);
			}else{
				AddNote.setVisibility(View.VISIBLE);
			}
		}
		else{
			if (NotesPageChk.contains(pageValue)) {
				AddNote.setVisibility(View.GONE);
			} else {
				AddNote.setVisibility(View.VISIBLE);
			}
		}
		
		if(Data.size()>0){
			editNote.setVisibility(View.VISIBLE);
		}else{
			editNote.setVisibility(View.GONE);
		}
		AddNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In landscape the add button offers a chooser of the spread's pages that still
				// lack a note, each offered as a 0-based index with its printed label. For
				// example, at index 5 with a note on 5, only 6 is offered.
				if (isLandscape) {
					// Cover page: only one page to choose from
					if (pageValue == 0) {
						array = new String[1];
						arrayPagination = new String[1];
						array[0] = String.valueOf(pageValue);
						arrayPagination[0] = String.valueOf(PaginationList.get(pageValue).getPageNo());
						showDialog(1);
						
					}
					// Double page: offer the pages of the spread that have no note yet
					else if (pageValue > 0) {
						
						// One page already has a note, so the other page of the spread is the only
						// choice.
						if (NotesPageChk.contains(pageValue)) {
							array = new String[1];
							arrayPagination = new String[1];
							array[0] = String.valueOf(pageValue+1);
							arrayPagination[0] = String.valueOf(PaginationList.get(pageValue+1).getPageNo());
							showDialog(1);
						}
						else { 
						 
							if (NotesPageChk.contains(pageValue+1)) {
								array = new String[1];
								arrayPagination = new String[1];
								array[0] = String.valueOf(pageValue);
								arrayPagination[0] = String.valueOf(PaginationList.get(pageValue).getPageNo());
								showDialog(1);
							}
							else{
								Log.e("PaginationList.size()",PaginationList.size()+"-"+pageValue);
								// The last left page may have no right page in PaginationList, and
								// then it is offered alone.
								if (pageValue+1>=PaginationList.size()) {
									array = new String[1];
									arrayPagination = new String[1];
									array[0] = String.valueOf(pageValue);
									arrayPagination[0] = String.valueOf(PaginationList.get(pageValue).getPageNo());
									showDialog(1);
								} 
								else {
									array = new String[2];
									arrayPagination = new String[2];
									array[0] = String.valueOf(pageValue);
									array[1] = String.valueOf(pageValue+1);
									arrayPagination[0] = String.valueOf(PaginationList.get(pageValue).getPageNo());
									arrayPagination[1] = String.valueOf(PaginationList.get(pageValue+1).getPageNo());
									showDialog(1);
								}
							}
						}
					}
					
				} 
				else {
					// This branch is only reached in portrait, so notesCheck is always "0" here.
					// WebLinksMap is keyed by the 1-based page as a string, hence the +1.
					if (isLandscape) {						
							notesCheck="1";
						}
					else {
							notesCheck="0";
						}
					Log.e("pageValueNotes", pageValueNotes+"");
					if (XMLHandlerVideo.WebLinksMap.containsKey(String.valueOf(pageValueNotes+1))) {
						ArticalID = XMLHandlerVideo.WebLinksMap.get(String.valueOf(pageValueNotes+1)).getarticle_id();
						Log.e("ArticalID",ArticalID+"");
					}else{
						ArticalID="-1";	
						Log.e("ArticalID",ArticalID+"");
					}
					Uri uri = Uri
							.parse("content://com.google.provider.NotePadlappkabel/notes");
					startActivity(new Intent("android.intent.action.INSERT",uri));
				}
			}
		});
		
		// The overlay box is placed with the same margins as the contents overlay, anchored to the
		// right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		params.setMargins(leftSpace, topSpace, rightSpace, bottomSpace);
		params.gravity = Gravity.RIGHT; 
		LinearLayout notes_holder = (LinearLayout) viewNotes.findViewById(R.id.notes_holder);
		notes_holder.setLayoutParams(params);
		
		notesList = (ListView) viewNotes.findViewById(R.id.notes_list);
		// Delete mode starts on only if the layout's edit button text differs from btn_edit.
		NotesAdapter = new NotesAdapter(this, Data, selectedIssueName, issueType,true,thumbnailArray, !editNote.getText().equals(getResources().getString(R.string.btn_edit)),PaginationList);
		notesList.setAdapter(NotesAdapter);
		editNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((Button)v).getText().equals(getResources().getString(R.string.btn_edit))) {
					((Button)v).setText(getResources().getString(R.string.btn_cancel_bookmark));
					((Button)v).setBackgroundColor(getResources().getColor(R.color.submmit_color));
					NotesAdapter.setDeleteOption(true);
				} else {
					((Button)v).setText(getResources().getString(R.string.btn_edit));
					((Button)v).setBackgroundColor(getResources().getColor(R.color.edit_color));
					NotesAdapter.setDeleteOption(false);
				}
			}
		});
		
		
		// Builds the long-press menu. The header title is column 1 of the row that info.position
		// points to in a query over all notes, ordered by _id. Alternative actions are offered for
		// the activity intent's data URI plus the row id.
		notesList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				
				AdapterContextMenuInfo info;
				try {
					info = (AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					return;
				}
				DataBaseHelperNotes myDbHelperNotes= new DataBaseHelperNotes(ReadingLayoutActivity.this);
				Utility utility = new Utility();
				// This query spans all issues, so its row positions match the list only when the
				// list shows the same rows in the same order.
				Cursor cursor = utility.getCursorNotes(ReadingLayoutActivity.this, myDbHelperNotes, "notes", null, null, "_id");
                cursor.moveToPosition(info.position);
                if (cursor == null) {
                    return;
                }
                // Setup the menu header
                MenuInflater inflater = getMenuInflater();
			    inflater.inflate(R.menu.list_context_menu, menu);
                menu.setHeaderTitle(cursor.getString(1));
                stopManagingCursor(cursor);
                cursor.close();

                // Add menu items for other activities that handle this note
                Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                                                Integer.toString((int) info.id) ));
                // Menu.addIntentOptions adds an item for each activity that handles this
                // alternative intent.
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                        new ComponentName(ReadingLayoutActivity.this, ReadingLayoutActivity.class), null, intent, 0, null);
				
			}
		});
		// Jumps to the note's page, then opens the note in the editor. action holds the notes
		// content URI string, which matches neither ACTION_PICK nor ACTION_GET_CONTENT, so the
		// EDIT branch runs.
		notesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (NotesdataList.size() != 0) {
					Uri uriGetintent = Uri.parse("content://com.google.provider.NotePadlappkabel/notes");

					int itemID = NotesdataList.get(position).get_ID();
					Uri uri = ContentUris.withAppendedId(uriGetintent, itemID);

					final String action = "content://com.google.provider.NotePadlappkabel/notes";	
				
					// Data is the list that setNotes returned, the static NotesdataList itself, so
					// the id above and this page come from the same row.
					pageValue = Data.get(position).getCOLUMN_NAME_PAGE_NO();
					pageValueNotes = Data.get(position).getCOLUMN_NAME_PAGE_NO();

					ArticalID = Data.get(position).getCOLUMN_ARTICAL_ID();
					notesCheck = Data.get(position).getCOLUMN_CHECK();
					System.out.println("pageValue: "+pageValue);
					pageValueLandscape();
					pagesView.scrollToPage(pageValue);
					pagesView.onCurlPageValue  =pageValue;
					String newText = updateText();
					pageEditText.setHint(newText);
					pageEditText.setText("");
					RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
					layout_main.removeView(viewNotes);
					frameLayout.setVisibility(View.GONE);
					pageValueNotes = Data.get(position).getCOLUMN_NAME_PAGE_NO();

					// The result branch would apply only if action equalled one of those two
					// intent actions.
					if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
		                // Return the selected note to the caller
		                setResult(RESULT_OK, new Intent().setData(uri));
		            } else {
		                // Launch activity to view/edit the currently selected item
		            	startActivity(new Intent("android.intent.action.EDIT", uri));
		            }
				}
			}
		});

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_main.addView(viewNotes);
		
		
	}
	/**
	 * Deletes, through the notes content provider, the note at this list position, addressed by
	 * its _ID appended to the URI.
	 */
	public void deleteNote(int pos) {
		if (NotesdataList.size() != 0) {
			int itemID = NotesdataList.get(pos).get_ID();

			Uri uri = Uri.parse("content://com.google.provider.NotePadlappkabel/notes");

			Uri noteUri = ContentUris.withAppendedId(uri, itemID);

			getContentResolver().delete(noteUri, null, null);
			if (notesList != null) {
			}
		}		
	}
	
	/**
	 * Ends edit mode and hides the edit button once the last note is gone.
	 */
	public void allNotesDeleted() {
		Button edit = (Button) findViewById(R.id.btn_edit_notes);
		edit.setText(getResources().getString(R.string.btn_edit));
		edit.setBackgroundColor(getResources().getColor(R.color.edit_color));
		edit.setVisibility(View.GONE);
	}
	
	/**
	 * Handles the note context menu: open in the editor, copy the note URI to the clipboard, or
	 * delete. Deleting also closes the overlays, so the next opening queries again. It returns
	 * false for a menu without adapter info and for an empty list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean check = false;
		AdapterContextMenuInfo info;
        try {
             // Casts the incoming data object into the type for AdapterView objects.
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return check ;
        }
		if (NotesdataList.size() != 0) {
			
			Uri uri = Uri.parse("content://com.google.provider.NotePadlappkabel/notes");
			
			// The adapter's item id is used as an index into NotesdataList, so the two must match.
			int id = NotesdataList.get((int) info.id).get_ID();
			Uri noteUri = ContentUris.withAppendedId(uri, id);
			Log.e("noteUri Read Act",noteUri+"");

			// Items that are not in the note menu go to the default handler.
			switch (item.getItemId()) {
	        case R.id.context_open:
	        	
	        	 // Launch activity to view/edit the currently selected item
	            startActivity(new Intent("android.intent.action.EDIT", noteUri));
	            check = true;
	            break;
	        // Copies the note's content URI, not its text, as a clip labelled "Note".
	        case R.id.context_copy:
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);

                // Copies the note URI to the clipboard
                clipboard.setPrimaryClip(ClipData.newUri(
                        getContentResolver(),
                        "Note",
                        noteUri));

    check = true;
    break;		
            // Deletes through the provider, then closes the overlays through hidePopup.
            case R.id.context_delete:
                
                getContentResolver().delete(
                    noteUri,
                    null,
                    null
                );
                if (notesList != null && NotesAdapter != null) {
					hidePopup();
				}
                
                check = true;
            break;
	        default:
	        	check = super.onContextItemSelected(item);
	        	break;
	        }
		}
        
        return check ;
	}
	
	/**
	 * Reads the printed page labels from content.plist: the "Page Information" dictionary holds
	 * one entry per page under the keys "1" to "n", each with a "pageNumber" value. For example, a
	 * dictionary of size 3 yields the labels of "1", "2" and "3" in that order.
	 */
	private ArrayList<String> setPaginationx(){
		
		InputStream inPage = null;
		ArrayList<String> localFeed = new ArrayList<String>();
		String FilePath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/Metadata/content.plist";
		try {
			inPage = new FileInputStream(FilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		int position = 0;

		XMLPropertyListConfigurationPagination parser = new XMLPropertyListConfigurationPagination(inPage);
		ArrayList<Object> page = parser.getIssueList();
		int number = page.size();
		HashMap<String, Object> Data = (HashMap<String, Object>) getIssueValue(page, "Page Information", position);
		String pageText;
		// The keys must run 1 to size without gaps, or the lookup gives null and the cast fails.
		for (int i = 1; i <= Data.size(); i++) {
			pageText = (String) ((HashMap<String, Object>) Data.get(String.valueOf(i))).get("pageNumber");
			System.out.println("pageText: "+pageText);
			localFeed.add(pageText);
		}

		return localFeed;
	}
	/**
	 * Parses content.plist with SAX into XMLHandlerPagination's static lists and returns its page
	 * list. This class also reads that handler's static list of pages without numbers.
	 */
	private ArrayList<PaginationBookmarkData> setPagination() {
		InputStream inPage = null;
		
		String PaginationFilePath = Constants.SD_CARD_PATH+selectedIssueName+"/"+issueType+"/Metadata/content.plist";
		try {
			inPage = new FileInputStream(PaginationFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers read localName, which a parser fills only when it is namespace aware.
		spf.setNamespaceAware(true);
		try {
			// Do not resolve external entities from the issue files
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Clear() empties the handler's lists before parsing, so entries from an earlier issue do
		// not remain.
		XMLHandlerPagination PaginationHandler = new XMLHandlerPagination();
		PaginationHandler.Clear();
		xr.setContentHandler(PaginationHandler);
		try {
			xr.parse(new InputSource(inPage));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			inPage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns the handler's list as it stands. LoadingTask assigns it to PaginationList.
		return XMLHandlerPagination.getList();	

	}
	
	/**
	 * Builds the export PDF on a worker thread, then offers it through a share chooser. execute
	 * takes four parameters: source path, first page, last page (1-based, inclusive) and output
	 * file name.
	 */
	private class SendEmailPDF extends AsyncTask<String, String, File>{
		
		File decfile;
		public SendEmailPDF(String fileNameLK) {
			decfile = new File(fileNameLK);
		}

		@Override
		protected void onPreExecute() {
			pdfWait = ProgressDialog.show(ReadingLayoutActivity.this, "", getString(R.string.please_wait));
			super.onPreExecute();
		}
		@Override
		protected File doInBackground(String... params) {
			int from=Integer.parseInt(params[1]);
			int to=Integer.parseInt(params[2]);
			List<Integer> pages = new ArrayList<Integer>();
			// Expands the inclusive range: from 6 to 7 gives [6, 7], and the same number twice
			// gives one page.
			for (int i = 0; i <= to-from; i++) {
				pages.add(from+i);
			}
			return generatePdf(params[0], pages, params[3]);
		}

		@Override
		protected void onPostExecute(File result) {
			if (pdfWait!=null &&  pdfWait.isShowing()) {
				pdfWait.dismiss();
			}
			// The PDF is attached as a file URI in EXTRA_STREAM with type application/pdf. A null
			// result means generatePdf failed, and only a toast is shown.
			if (result != null) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  

				emailIntent.setType("application/pdf");  
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));  
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_body));  
				Log.e("PATH",Uri.fromFile(result).toString());  
				Uri myUri = Uri.fromFile(result);  
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
				startActivity(Intent.createChooser(emailIntent, "Send email..."));

			} else {
				// Error output
				Toast.makeText(ReadingLayoutActivity.this,getString(R.string.pdf_error_msg)+"",Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
