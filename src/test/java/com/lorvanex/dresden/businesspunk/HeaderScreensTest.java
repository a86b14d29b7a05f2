/*
 * Drives the screens reached from the app's header buttons under Robolectric: the bookmark list
 * (Merkliste), the settings screen with its language dialog, the info page and the home page web
 * view. Tests write rows straight into the Bookmark and Weblinks tables through
 * BusinessPunkBase.dataBaseObj and click the header buttons. Each next screen is built from the
 * Intent the previous screen started, so every screen sees the extras the screen before it set.
 * The main looper is idled around taps because list rows, expanded children and dialogs only exist
 * once posted work has run.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.DebugExpandableListView;
import com.lorvanex.dresden.businesspunk.gui.BookmarkActivity;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.EinstellungenActivity;
import com.lorvanex.dresden.businesspunk.gui.HomePage;
import com.lorvanex.dresden.businesspunk.gui.InfoActivity;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;

import cx.hell.android.lib.pagesview.PagesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	/** Rows as the reader and the download write them. */
	static void bookmark(String issue, int page, String text) {
		// One Bookmark row, with the page stored twice: as a number in pageNo and as text in
		// Pagination, so page 5 gives 5 and "5".
		ContentValues values = new ContentValues();
		values.put("isBookmarked", 1);
		values.put("issueName", issue);
		values.put("isPublic", "public");
		values.put("pageNo", page);
		values.put("bookmarkText", text);
		values.put("Pagination", String.valueOf(page));
		BusinessPunkBase.dataBaseObj.getWritableDatabase().insert("Bookmark", null, values);
	}

	private static void downloaded(String issue) {
		// The title is the issue name plus " title", so 2014_M03 becomes "2014_M03 title", which
		// is the text the Merkliste group rows are checked for.
		TestSupport.recordDownload(issue, issue + " title");
	}

	private static void link(String issue, int page, String url) {
		// Unlike bookmark, pagination here is one less than pageNo, so page 4 stores "3"; the
		// description is the text the link's row shows in the list.
		ContentValues values = new ContentValues();
		values.put("issueName", issue);
		values.put("pageNo", page);
		values.put("pagination", String.valueOf(page - 1));
		values.put("url", url);
		values.put("Xvalue", "36");
		values.put("Yvalue", "120");
		values.put("description", "Power cables");
		BusinessPunkBase.dataBaseObj.getWritableDatabase().insert("Weblinks", null, values);
	}

	/** Two downloaded issues with bookmarks, one saved link; Merkliste opened from the start page's header. */
	private BookmarkActivity merkliste() throws Exception {
		// The start page is opened before any rows are written. The 2014_M03 bookmarks go in out
		// of page order, 5 before 2, so the Motors-before-Dust order checked later has to come
		// from sorting by page.
		StartPageActivity page = TestSupport.startPage();
		downloaded("2014_M03");
		downloaded("2013_M10");
		bookmark("2014_M03", 5, "Dust");
		bookmark("2014_M03", 2, "Motors");
		bookmark("2013_M10", 3, "Kupfer");
		link("2014_M03", 4, "http://127.0.0.1:8089/web/power-cables.html");
		// The click only starts an Intent; BookmarkActivity is then built from that Intent, so it
		// gets the extras the start page put in it.
		page.findViewById(R.id.btn_bookmark).performClick();
		return Robolectric.buildActivity(BookmarkActivity.class, TestSupport.nextStarted(page)).setup().get();
	}

	/** Taps the row at the flat position of the list, as the list hands a tap on. */
	private static void tap(ExpandableListView list, int flat) {
		// Idling before the tap lets rows the adapter posted be laid out before getChildAt reads
		// them; idling after it gives expanded children or a started activity time to appear
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the rows on screen, so the flat position is offset by the first
		// visible one; with nothing scrolled, flat 2 is child 2.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		// performItemClick goes through the list's own click handling, so a group row expands or
		// collapses and a child row reaches the activity's child listener.
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView text(View row) {
		// Only child rows carry bookmark_text; group rows are read as plain TextViews.
		return row.findViewById(R.id.bookmark_text);
	}

	@Test
	public void merklisteListsBookmarksByIssueAndOpensTheIssueAtTheBookmarkedPage() throws Exception {
		BookmarkActivity merkliste = merkliste();
		// The cursors gathered here are checked further down: there must be at least one, and
		// every one must be closed.
		List<Cursor> cursors = TestSupport.recordCursors(merkliste);
		ExpandableListView list = merkliste.findViewById(R.id.bookmark_list);
		// Two groups, one for each downloaded issue that has bookmarks.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014_M03 title", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("2013_M10 title", ((TextView) list.getChildAt(1)).getText().toString());
		// Expanding group 0 makes flat rows 1 to 3 its children: Motors (page 2), Dust (page 5),
		// and then a nested list holding the issue's saved links.
		tap(list, 0);
		// the bookmarks in page order, then the saved links
		assertEquals("Motors", text(list.getChildAt(1)).getText().toString());
		assertEquals("Dust", text(list.getChildAt(2)).getText().toString());
		assertTrue(list.getChildAt(3) instanceof DebugExpandableListView);
		// the group titles close what they read
		assertFalse(cursors.isEmpty());
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
		// Flat 2 is Dust, so the reader has to open 2014_M03 at page 5.
		tap(list, 2);
		Intent reader = TestSupport.nextStarted(merkliste);
		assertEquals(ReadingLayoutActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("2014_M03", reader.getStringExtra("issueName"));
		assertEquals(5, reader.getIntExtra("pageNumber", -1));
	}

	@Test
	public void aBookmarkOfTheIssueOpenInTheReaderMakesTheReaderJumpToItsPage() throws Exception {
		// The reader is opened first, so the Merkliste is started from the bookmark button of a
		// reader that is already showing 2014_M03.
		ActivityController<ReadingLayoutActivity> reader = TestSupport.openReaderController("2014_M03");
		downloaded("2014_M03");
		bookmark("2014_M03", 5, "Dust");
		reader.get().findViewById(R.id.btn_bookmark).performClick();
		Intent intent = TestSupport.nextStarted(reader.get());
		// The reader is paused while the Merkliste is in front and resumed afterwards; the page it
		// shows is checked only after that resume.
		reader.pause();
		BookmarkActivity merkliste = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
		ExpandableListView list = merkliste.findViewById(R.id.bookmark_list);
		// Flat 0 expands the issue group, and flat 1 is its only bookmark, Dust on page 5.
		tap(list, 0);
		tap(list, 1);
		// For the issue already open in the reader, the tap finishes the Merkliste and starts no
		// second reader. The page reaches the reader through the static
		// BusinessPunkBase.pageValue.
		assertTrue(merkliste.isFinishing());
		assertNull(shadowOf(merkliste).getNextStartedActivity());
		reader.resume();
		assertEquals(5, BusinessPunkBase.pageValue);
		ViewGroup book = reader.get().findViewById(R.id.book_holder);
		// The PagesView is taken as the last child of book_holder.
		assertEquals(5, ((PagesView) book.getChildAt(book.getChildCount() - 1)).getCurrentPage());
	}

	@Test
	public void aSavedLinkOpensHomePageWhichHandsItToTheBrowserAndOfflineTheAlertShows() throws Exception {
		BookmarkActivity merkliste = merkliste();
		ExpandableListView list = merkliste.findViewById(R.id.bookmark_list);
		tap(list, 0);
		// With group 0 expanded, the two bookmarks sit at flat 1 and 2, so the nested link list is
		// at flat 3.
		ExpandableListView links = (ExpandableListView) list.getChildAt(3);
		assertEquals(merkliste.getString(R.string.artcles), ((TextView) links.getChildAt(0)).getText().toString());
		// The nested list has its own group row, titled with the artcles string, and it has to be
		// expanded before the link row appears at flat 1.
		tap(links, 0);
		assertEquals("Power cables", text(links.getChildAt(1)).getText().toString());
		tap(links, 1);
		Intent intent = TestSupport.nextStarted(merkliste);
		// HomePage is built from the intent started by the link tap and loads the saved URL into
		// its popup WebView.
		HomePage home = Robolectric.buildActivity(HomePage.class, intent).setup().get();
		String url = "http://127.0.0.1:8089/web/power-cables.html";
		assertEquals(url, shadowOf((WebView) home.findViewById(R.id.popup)).getLastLoadedUrl());
		// This first click opens the panel with the browser choice; the browser below is
		// registered only after that.
		home.findViewById(R.id.btn_open_browser).performClick();
		// a device without the stock browser hands the page to the browser it has
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		// With checkActivities(true), Robolectric refuses to start an intent that nothing
		// resolves, so the start below succeeds only because of the ResolveInfo just added for
		// this ACTION_VIEW and URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.findViewById(R.id.btn_open).performClick();
		assertEquals(url, shadowOf(home).getNextStartedActivity().getDataString());

		// With the connection switched off, the same link tap shows the offline alert and starts
		// no activity.
		StartPageTest.connect(false);
		tap(links, 1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(merkliste.getString(R.string.offline_mode_header), shadowOf(alert).getTitle().toString());
		assertNull(shadowOf(merkliste).getNextStartedActivity());
	}

	@Test
	public void inEditModeBookmarksAndLinksAreDeletedAndEmptiedIssuesLeaveTheList() throws Exception {
		BookmarkActivity merkliste = merkliste();
		// another issue's bookmark on the same page as Motors stays
		bookmark("2013_M10", 2, "Stecker");
		ExpandableListView list = merkliste.findViewById(R.id.bookmark_list);
		// In edit mode each child row carries a select_bookmark control, and clicking it deletes
		// that row.
		merkliste.findViewById(R.id.btn_edit_bookmark).performClick();
		tap(list, 0);
		// Flat 1 is Motors, 2014_M03 page 2. Of the four bookmark rows, three remain after the
		// click, Stecker among them, although it is on the same page 2 in 2013_M10; so the delete
		// matches both issue and page.
		list.getChildAt(1).findViewById(R.id.select_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, count("Bookmark"));
		// Rows move up after a delete, so Dust is now at flat 1.
		assertEquals("Dust", text(list.getChildAt(1)).getText().toString());
		list.getChildAt(1).findViewById(R.id.select_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 2014_M03 now holds its link alone; deleting it drops the issue
		ExpandableListView links = (ExpandableListView) list.getChildAt(1);
		tap(links, 0);
		links.getChildAt(1).findViewById(R.id.select_bookmark).performClick();
		assertEquals(0, count("Weblinks"));
		// Deleting the only link leaves 2014_M03 with nothing, so its group is removed and one
		// group remains.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2013_M10 title", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Kupfer", text(list.getChildAt(1)).getText().toString());
		list.getChildAt(1).findViewById(R.id.select_bookmark).performClick();
		assertEquals(1, count("Bookmark"));
		// Once the list has no rows left, no_bookmark is shown and the edit button is hidden.
		assertEquals(View.VISIBLE, merkliste.findViewById(R.id.no_bookmark).getVisibility());
		assertEquals(View.GONE, merkliste.findViewById(R.id.btn_edit_bookmark).getVisibility());
	}

	@Test
	public void aChosenLanguageIsStoredAndAppliedAndInfoAndTheStartPageFollowIt() throws Exception {
		// The start page is kept as a controller, so it can be stopped while settings are open and
		// brought back afterwards through restart, start and resume.
		ActivityController<StartPageActivity> start = TestSupport.startPageController();
		assertEquals("Catalogue Spring 2014", ((TextView) start.get().findViewById(R.id.issue_date)).getText().toString());
		start.get().findViewById(R.id.btn_Einstellungene).performClick();
		Intent intent = TestSupport.nextStarted(start.get());
		start.pause().stop();
		EinstellungenActivity settings = Robolectric.buildActivity(EinstellungenActivity.class, intent).setup().get();
		settings.findViewById(R.id.btn_local).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the language dialog is saved as Language_id 1 and applied as locale "de" once
		// OK is pressed.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PreferenceConnector.readInteger(settings, "Language_id", -1));
		assertEquals("de", settings.getResources().getConfiguration().locale.getLanguage());
		// Applying the language finishes this settings screen and starts a new one, which then
		// shows the chosen language's name.
		assertTrue(settings.isFinishing());
		settings = Robolectric.buildActivity(EinstellungenActivity.class, TestSupport.nextStarted(settings)).setup().get();
		assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.btn_local_name)).getText().toString());

		settings.findViewById(R.id.btn_info).performClick();
		// Language_id 1 makes the info screen load map.html from the info assets.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, TestSupport.nextStarted(settings)).setup().get();
		assertEquals("file:///android_asset/info/map.html",
				shadowOf((WebView) info.findViewById(R.id.info_image)).getLastLoadedUrl());
		// InfoActivity is already finishing and has started another InfoActivity, as the next
		// started intent shows.
		assertTrue(info.isFinishing());
		assertEquals(InfoActivity.class.getName(), TestSupport.nextStarted(info).getComponent().getClassName());

		// Back on the start page after the change, blank_page is shown and a new StartPageActivity
		// is started; that new page shows the German title.
		start.restart().start().resume();
		assertEquals(View.VISIBLE, start.get().findViewById(R.id.blank_page).getVisibility());
		StartPageActivity refreshed = Robolectric.buildActivity(StartPageActivity.class,
				TestSupport.nextStarted(start.get())).setup().get();
		assertEquals("Katalog Herbst 2013", ((TextView) refreshed.findViewById(R.id.issue_date)).getText().toString());
		// The refreshed-away page is destroyed as its finish() does on a device.
		start.pause().stop().destroy();
	}

	@Test
	public void theLanguageRowStillOpensTheDialogAfterARotationAndOkKeepsTheSavedLanguage() throws Exception {
		StartPageActivity page = TestSupport.startPage();
		page.findViewById(R.id.btn_Einstellungene).performClick();
		Intent intent = TestSupport.nextStarted(page);
		ActivityController<EinstellungenActivity> settings = Robolectric.buildActivity(EinstellungenActivity.class, intent).setup();
		Configuration land = new Configuration(settings.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the landscape configuration change, the language row still has to open the dialog.
		settings.configurationChange(land);
		settings.get().findViewById(R.id.btn_local).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Language_id is written straight to the preferences, then a fresh settings screen opens
		// the dialog. Pressing OK without choosing an item leaves 3 stored.
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 3);
		Robolectric.buildActivity(EinstellungenActivity.class, intent).setup().get().findViewById(R.id.btn_local).performClick();
		StartPageTest.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, PreferenceConnector.readInteger(RuntimeEnvironment.getApplication(), "Language_id", -1));
	}

	@Test
	public void infoShowsTheLanguagesLandscapePageItsMailLinkOpensAMailChooserAndItsOtherLinkHomePage() throws Exception {
		// The +land qualifier selects the info-land folder, and Language_id 0 selects
		// map_eng.html, where Language_id 1 gave map.html.
		RuntimeEnvironment.setQualifiers("+land");
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 0);
		StartPageActivity page = TestSupport.startPage();
		page.findViewById(R.id.btn_info).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, TestSupport.nextStarted(page)).setup().get();
		WebView web = info.findViewById(R.id.info_image);
		assertEquals("file:///android_asset/info-land/map_eng.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the WebView does not load the URL itself. The url1 link is turned
		// into a chooser that wraps a mail intent addressed to the info_en string.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/info-land/url1"));
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(info.getString(R.string.info_en), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The homepage link starts HomePage with the English home link as its ReaderUrl extra, and
		// a plain http URL starts HomePage too.
		client.shouldOverrideUrlLoading(web, "file:///android_asset/info-land/homepage");
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		assertEquals(info.getString(R.string.HomePage_link_en), home.getStringExtra("ReaderUrl"));
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8089");
		assertEquals(HomePage.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homepageLoadsTheLanguagesLinkAndItsPopupHandsThePageToTheBrowser() throws Exception {
		// Language_id 2 selects the HomePage_link_es string as the page to load.
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 2);
		StartPageActivity page = TestSupport.startPage();
		page.findViewById(R.id.btn_blog).performClick();
		HomePage home = Robolectric.buildActivity(HomePage.class, TestSupport.nextStarted(page)).setup().get();
		String link = home.getString(R.string.HomePage_link_es);
		assertEquals(link, shadowOf((WebView) home.findViewById(R.id.popup)).getLastLoadedUrl());
		// btn_open_browser shows this panel and btn_cancel hides it. btn_open sends the loaded
		// link in an ACTION_VIEW intent, and btn_close_browser finishes HomePage.
		View popup = home.findViewById(R.id.button_panel_open_browser);
		home.findViewById(R.id.btn_open_browser).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		home.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		home.findViewById(R.id.btn_open_browser).performClick();
		home.findViewById(R.id.btn_open).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());
		home.findViewById(R.id.btn_close_browser).performClick();
		assertTrue(home.isFinishing());
	}

	private static long count(String table) {
		// Counts every row of the table in the same BusinessPunkBase.dataBaseObj database the
		// helpers write to.
		return DatabaseUtils.queryNumEntries(BusinessPunkBase.dataBaseObj.getReadableDatabase(), table);
	}
}
