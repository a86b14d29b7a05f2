/*
 * Tests StartPageActivity against the local content server. It covers the kiosk cover flow, the
 * grid of two or three columns, the contents screen, downloading, unpacking and opening an issue,
 * the failure cases, deletion in edit mode, the header buttons, Back and connectivity changes.
 * Static helpers fake input: tap and touch send hand-built MotionEvents to the kiosk Gallery,
 * answer presses a dialog button, and connect sets the shadow network state and broadcasts
 * CONNECTIVITY_ACTION. views and loaded inspect the view tree. Downloaded state is checked in the
 * IssueInfo table through getIssueInfoFormDB and in the files under Constants.SD_CARD_PATH.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BookmarkActivity;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.EinstellungenActivity;
import com.lorvanex.dresden.businesspunk.gui.HomePage;
import com.lorvanex.dresden.businesspunk.gui.InfoActivity;
import com.lorvanex.dresden.businesspunk.gui.InhaltActivity;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;
import com.lorvanex.dresden.businesspunk.tools.ZipTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start page: kiosk, grid, contents, opening and deleting issues, header, Back, network. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void kioskStartsAtTheNewestIssueOfTheLanguageAndSelectingChangesTheName() throws Exception {
		// The language preference is written before the page starts, so the kiosk's first
		// selection is made for language 1.
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 1);
		StartPageActivity page = TestSupport.startPage();
		Gallery coverFlow = page.findViewById(R.id.coverFlow);
		TextView name = page.findViewById(R.id.issue_date);
		assertEquals(1, coverFlow.getSelectedItemPosition());
		assertEquals("Katalog Herbst 2013", name.getText().toString());
		// waitFor returns the Gallery once two covers exist; each cover must then hold a bitmap.
		assertCoversShown(TestSupport.waitFor(() -> views(coverFlow, R.id.cover).size() == 2 ? coverFlow : null));
		// A 150 px drag that is not lifted is enough for the Gallery to select the neighbouring
		// cover. Selecting alone changes the title and selectedIssueName, with no tap.
		touch(coverFlow, 150, false);
		TestSupport.waitFor(() -> name.getText().toString().equals("Catalogue Spring 2014"));
		assertEquals("2014_M03", BusinessPunkBase.selectedIssueName);
	}

	@Test
	public void gridHasTwoColumnsInPortraitAndThreeInLandscapeAndSwitchesWithTheKiosk() throws Exception {
		ActivityController<StartPageActivity> controller = TestSupport.startPageController();
		StartPageActivity page = controller.get();
		page.findViewById(R.id.change_to_grid).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.grid_holder).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.kiosk_holder).getVisibility());
		assertTiles(page, 2);
		page.findViewById(R.id.change_to_kiosk).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.grid_holder).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.kiosk_holder).getVisibility());
		page.findViewById(R.id.change_to_grid).performClick();
		// The landscape configuration is applied through the controller, and the qualifiers are
		// set so its resources resolve to landscape.
		Configuration land = new Configuration(page.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		land.screenWidthDp = 470;
		land.screenHeightDp = 320;
		RuntimeEnvironment.setQualifiers("+land");
		// Cursors are recorded before the change, so those opened by the rebuilt tiles are
		// captured.
		List<Cursor> cursors = TestSupport.recordCursors(page);
		controller.configurationChange(land);
		assertEquals(View.VISIBLE, page.findViewById(R.id.grid_holder).getVisibility());
		assertTiles(page, 3);
		// the tiles read which issues are downloaded and close what they read
		assertFalse(cursors.isEmpty());
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}

	private static void assertTiles(Activity page, int columns) throws Exception {
		View pager = page.findViewById(R.id.view_pager);
		// Waits until both tiles have an issue image and returns them.
		List<View> tiles = TestSupport.waitFor(() -> views(pager, R.id.issue_image).size() == 2 ? views(pager, R.id.issue_image) : null);
		// The expected width uses integer division of display pixels; for example, a 470 px
		// display with three columns expects 156.
		int width = page.getWindowManager().getDefaultDisplay().getWidth() / columns;
		for (View tile : tiles)
			assertEquals(width, ((View) tile.getParent().getParent()).getLayoutParams().width);
		// The first tile is the spring 2014 catalogue.
		assertEquals("Catalogue Spring 2014", ((TextView) views(pager, R.id.edition_date).get(0)).getText().toString());
		assertCoversShown(pager);
	}

	static void assertCoversShown(View parent) {
		for (View cover : views(parent, R.id.cover))
			assertTrue(((BitmapDrawable) ((ImageView) cover).getDrawable()).getBitmap() != null);
	}

	@Test
	public void contentButtonShowsTheTableOfContentsOfTheShownIssue() throws Exception {
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 1);
		StartPageActivity page = TestSupport.startPage();
		page.findViewById(R.id.btn_show_content).performClick();
		Intent intent = TestSupport.nextStarted(page);
		assertEquals(InhaltActivity.class.getName(), intent.getComponent().getClassName());
		InhaltActivity inhalt = Robolectric.buildActivity(InhaltActivity.class, intent).setup().get();
		ListView list = inhalt.findViewById(R.id.inhalt_list);
		assertEquals(4, list.getAdapter().getCount());
		// The rows are created asynchronously, so the test waits for the first child. Its
		// thumbnail loads later still, hence the second wait.
		View first = TestSupport.waitFor(() -> list.getChildAt(0));
		assertEquals("Leitungen", ((TextView) first.findViewById(R.id.summary)).getText().toString());
		TestSupport.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);
	}

	@Test
	public void openingAnIssueAsksDownloadsUnpacksAndOpensTheReaderThenOpensItAtOnce() throws Exception {
		// Without the unpacked PDF, the tap below goes through the download question.
		new File(Constants.SD_CARD_PATH + "2014_M03/public/LK_2014_M03.pdf").delete();
		StartPageActivity page = TestSupport.startPage();
		Gallery coverFlow = page.findViewById(R.id.coverFlow);
		TextView loading = page.findViewById(R.id.loading_text);
		List<String> shown = new ArrayList<String>();
		// Records each loading text together with the progress bar value at that moment, giving
		// the sequence of steps.
		loading.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s + " " + ((ProgressBar) page.findViewById(R.id.progress_bar)).getProgress());
			}
		});
		tap(coverFlow);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The question shows the package size, 10 KB for the sample.
		assertTrue(shadowOf(question).getMessage().toString().contains("(10 KB)"));
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent intent = TestSupport.nextStarted(page);
		assertEquals("2014_M03", intent.getStringExtra("issueName"));
		// The download step is shown at 0; extraction is shown once the bar is at 100.
		assertEquals(page.getString(R.string.downloading_priview) + " 0", shown.get(0));
		assertEquals(page.getString(R.string.extracting) + " 100", shown.get(1));
		assertEquals(View.GONE, page.findViewById(R.id.progress_holder).getVisibility());
		// A successful open records one IssueInfo row for the issue.
		assertEquals(1, page.getIssueInfoFormDB("2014_M03").getCount());
		ReadingLayoutActivity reader = Robolectric.buildActivity(ReadingLayoutActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> reader.findViewById(R.id.framelayout_dummy).getVisibility() == View.GONE);
		// Once the issue is recorded, a second tap starts the reader at once, with no question.
		tap(coverFlow);
		assertEquals("2014_M03", TestSupport.nextStarted(page).getStringExtra("issueName"));
	}

	@Test
	public void aFailedDownloadShowsTheOfflineMessageAndRecordsNothing() throws Exception {
		StartPageActivity page = TestSupport.startPage();
		tap((Gallery) page.findViewById(R.id.coverFlow));
		// The server stops after the question and before Ja, so the download itself fails.
		TestSupport.stopServer();
		answer(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> page.getString(R.string.offline_mode_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(View.GONE, page.findViewById(R.id.progress_holder).getVisibility());
		// A failed download leaves no IssueInfo row and starts no reader.
		assertEquals(0, page.getIssueInfoFormDB("2014_M03").getCount());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aPackageThatCannotBeUnpackedShowsTheOfflineMessageAndRecordsNothing() throws Exception {
		// Unpacking first provides the full public.zip; its first 1000 bytes become a cut package.
		TestSupport.unpackIssue("2014_M03");
		// The temporary catalogue copies the real issues.plist beside the cut zip, so the issue
		// list is unchanged and only the package differs.
		File catalogue = Files.createTempDirectory("catalogue").toFile(), cut = new File(catalogue, "2014_M03/public.zip");
		cut.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/catalogue/issues.plist").toPath(), new File(catalogue, "issues.plist").toPath());
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(Constants.SD_CARD_PATH + "2014_M03/public.zip").toPath()), 1000));
		// The server serves this folder for this test only; finally stops it even when an
		// assertion fails.
		TestSupport.startServer(catalogue);
		try {
			StartPageActivity page = TestSupport.startPage();
			tap((Gallery) page.findViewById(R.id.coverFlow));
			answer(DialogInterface.BUTTON_POSITIVE);
			TestSupport.waitFor(() -> page.getString(R.string.offline_mode_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertEquals(View.GONE, page.findViewById(R.id.progress_holder).getVisibility());
			assertEquals(0, page.getIssueInfoFormDB("2014_M03").getCount());
			assertNull(shadowOf(page).getNextStartedActivity());
		} finally {
			TestSupport.stopServer();
		}
	}

	/** Taps the cover shown in the kiosk. */
	static void tap(Gallery coverFlow) throws Exception {
		// dx 0 with a lift gives a down, nine moves on the same point and an up, which is read as
		// a tap.
		touch(coverFlow, 0, true);
	}

	/** Puts a finger on the cover shown in the kiosk and moves it sideways by dx; lifts it if asked. */
	private static void touch(Gallery coverFlow, int dx, boolean lift) throws Exception {
		// The events go to the centre of the selected cover; the test waits until the Gallery has
		// one.
		View cover = TestSupport.waitFor(() -> coverFlow.getSelectedView());
		float x = cover.getLeft() + cover.getWidth() / 2f, y = cover.getTop() + cover.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Sends 11 events 10 ms apart, moving by dx/10 each; with dx 150 the finger moves 15 px a
		// step and ends 150 px away. Without lift the last event is a MOVE, so the finger stays
		// down.
		for (int i = 0; i <= 10; i++)
			coverFlow.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 10 && lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + i * dx / 10f, y, 0));
	}

	@Test
	public void deletingInEditModeUnmarksTheTilesAtOnceAndTheFilesGoWhenTheStartPageCloses() throws Exception {
		ActivityController<StartPageActivity> controller = TestSupport.startPageController();
		StartPageActivity page = controller.get();
		// Both issues are recorded after the page has started; the grid shown next must pick them
		// up and mark them.
		downloaded("2014_M03", "Catalogue Spring 2014");
		downloaded("2013_M10", "Katalog Herbst 2013");
		page.findViewById(R.id.change_to_grid).performClick();
		View pager = page.findViewById(R.id.view_pager);
		TestSupport.waitFor(() -> loaded(pager) == 2);
		page.findViewById(R.id.btn_edit).performClick();
		// Edit mode shows the delete buttons asynchronously; the first button belongs to 2014_M03.
		List<View> delete = TestSupport.waitFor(() -> views(pager, R.id.delete_issue).get(0).getVisibility() == View.VISIBLE ? views(pager, R.id.delete_issue) : null);
		delete.get(0).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The row goes at once, and the tile's mark follows.
		assertEquals(0, page.getIssueInfoFormDB("2014_M03").getCount());
		TestSupport.waitFor(() -> loaded(pager) == 1);
		page.findViewById(R.id.btn_delete_all).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, page.getIssueInfoFormDB("2013_M10").getCount());
		TestSupport.waitFor(() -> loaded(pager) == 0);
		controller.pause().stop().destroy();
		// The files are gone only after the page is destroyed, and closing it also kills the
		// process.
		assertFalse(new File(Constants.SD_CARD_PATH + "2014_M03").exists());
		assertFalse(new File(Constants.SD_CARD_PATH + "2013_M10").exists());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Unpacks the issue and records it in IssueInfo, as its download does. */
	static void downloaded(String issue, String title) throws Exception {
		TestSupport.unpackIssue(issue);
		TestSupport.recordDownload(issue, title);
	}

	private static int loaded(View pager) {
		int count = 0;
		// Counts only visible marks; tiles of issues that are not downloaded keep theirs hidden.
		for (View mark : views(pager, R.id.downloaded_new))
			count += mark.getVisibility() == View.VISIBLE ? 1 : 0;
		return count;
	}

	@Test
	public void headerLeadsToTheOtherScreensFromTheStartPageAndFromTheReader() throws Exception {
		int[] buttons = { R.id.btn_bookmark, R.id.btn_blog, R.id.btn_info, R.id.btn_Einstellungene, R.id.btn_kiosk };
		// Buttons and screens are paired by index.
		Class<? extends Activity>[] screens = new Class[] { BookmarkActivity.class, HomePage.class, InfoActivity.class, EinstellungenActivity.class, StartPageActivity.class };
		StartPageActivity page = TestSupport.startPage();
		// Kiosk on the start page starts nothing, which is why the loop below covers only the
		// first four buttons there.
		page.findViewById(R.id.btn_kiosk).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		for (int i = 0; i < 4; i++) {
			page.findViewById(buttons[i]).performClick();
			Intent intent = TestSupport.nextStarted(page);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Each started screen is also built and set up, so it must open from the intent it was
			// given.
			Robolectric.buildActivity(screens[i], intent).setup();
		}
		ActivityController<ReadingLayoutActivity> controller = TestSupport.openReaderController("2014_M03");
		ReadingLayoutActivity reader = controller.get();
		// From the reader all five buttons start their screen, each with isReaderOpen set.
		for (int i = 0; i < 5; i++) {
			reader.findViewById(buttons[i]).performClick();
			Intent intent = TestSupport.nextStarted(reader);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra("isReaderOpen", false));
		}
		// after Info the reader closes on its way out
		controller.pause();
		assertTrue(reader.isFinishing());
		controller.stop().destroy();
	}

	@Test
	public void backAsksAndJaClosesTheDatabaseAndTheApp() throws Exception {
		StartPageActivity page = TestSupport.startPage();
		// The database handle is taken before Back, so the test can check that Ja closes it.
		SQLiteDatabase database = BusinessPunkBase.dataBaseObj.getWritableDatabase();
		page.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.app_close_confirmation), shadowOf(question).getMessage().toString());
		// The negative answer keeps the page open, and asking again works.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());
		page.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
		assertFalse(database.isOpen());
	}

	@Test
	public void networkChangesSwitchOfflineMode() throws Exception {
		TestSupport.startPage();
		// Settling first means the pages' delayed network check cannot run later and undo what
		// connect sets.
		settle();
		connect(false);
		assertTrue(BusinessPunkBase.isOfflineMode);
		connect(true);
		assertFalse(BusinessPunkBase.isOfflineMode);
	}

	/** Presses the button of the dialog shown last and lets the app handle it. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so the app's click handling has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the start pages' network check a second after they open (StartPageActivity's
	 * Timer, also of pages from earlier tests, whose devices are connected) is handled.
	 */
	static void settle() throws Exception {
		// The Timer runs on a real thread, so real time must pass; 1.1 s covers its one-second
		// delay.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects or disconnects the device and tells the app, as the system does. */
	static void connect(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		// The active network is Wi-Fi, either connected or disconnected. The broadcast then
		// delivers the change to the app's receivers.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views with the id under the root, in layout order. */
	static List<View> views(View root, int id) {
		// Depth-first in pre-order, root included; a root that is not a ViewGroup yields at most
		// itself.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return found;
	}

	@Test
	public void aTapOnAnIssueClosesTheCursorOfItsIssueInfoRow() throws Exception {
		StartPageActivity page = TestSupport.startPage();
		List<Cursor> cursors = TestSupport.recordCursors(page);
		tap((Gallery) page.findViewById(R.id.coverFlow));
		// The tap opens exactly one IssueInfo cursor and closes it.
		assertEquals(1, cursors.size());
		assertTrue(cursors.get(0).isClosed());
	}

	/** A package given as a stream lands in the given folder; a missing or cut-off package is reported. */
	@Test
	public void unpackingFillsTheGivenFolderAndReportsAMissingOrCutPackage() throws Exception {
		File folder = new File(Constants.SD_CARD_PATH + "2014_M03"), zip = new File(folder, "public.zip");
		TestSupport.unpackIssue("2014_M03");
		// Removing the PDF makes the stream extraction below prove that it recreates the file.
		new File(folder, "public/LK_2014_M03.pdf").delete();
		int[] done = new int[2];
		ZipTool stream = new ZipTool(new FileInputStream(zip));
		// done[0] counts calls to callBack and done[1] calls to failCallBack.
		stream.callBack = () -> done[0]++;
		stream.extractAll(folder.getPath(), false);
		assertTrue(new File(folder, "public/LK_2014_M03.pdf").exists());
		// cut.zip holds only the first 100 bytes of the real package.
		Files.write(new File(folder, "cut.zip").toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 100));
		for (String name : new String[] { "missing", "cut" }) {
			// A folder-based ZipTool is given names in that folder: "cut" matches cut.zip, and
			// "missing" has no file.
			ZipTool tool = new ZipTool(folder);
			tool.callBack = () -> done[0]++;
			tool.failCallBack = () -> done[1]++;
			tool.extractAll(name, false);
		}
		// "1 2" means the stream extraction called callBack once, and both named packages called
		// failCallBack instead.
		assertEquals("1 2", done[0] + " " + done[1]);
	}
}
