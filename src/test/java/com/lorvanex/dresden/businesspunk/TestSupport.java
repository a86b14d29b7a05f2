package com.lorvanex.dresden.businesspunk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.gui.SplashScreen;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.server.Downloader;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.DataBaseHelper;
import com.lorvanex.dresden.businesspunk.tools.ZipTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * Runs the app as a user does: the content stand-in at the port that plist_link names, the launch
 * from SplashScreen, and waiting for the app's background work.
 */
public class TestSupport {

	/**
	 * Static so that one server serves every test of a run.
	 */
	private static ContentServer server;

	public static void startServer() throws Exception {
		if (server == null)
			server = ContentServer.start(port());
	}

	/** Starts the content stand-in on the catalogue in the folder instead of the sample one. */
	public static void startServer(File catalogue) throws Exception {
		// startServer() does nothing while a server runs, so the running one is stopped first. The
		// property is cleared afterwards, so later starts serve the sample catalogue.
		stopServer();
		System.setProperty("contentserver.catalogue", catalogue.getPath());
		try {
			startServer();
		} finally {
			System.clearProperty("contentserver.catalogue");
		}
	}

	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	static int port() {
		// The app's requests go to the port in plist_link, so the server has to listen there.
		return URI.create(RuntimeEnvironment.getApplication().getString(R.string.plist_link)).getPort();
	}

	/** Clears the app's shared state, which lives on across the tests of one run. */
	public static void reset() {
		BusinessPunkBase.parser = null;
		BusinessPunkBase.isOfflineMode = false;
		BusinessPunkBase.offlinecheck = false;
		BusinessPunkBase.isReaderOpen = false;
		BusinessPunkBase.isKioskShowing = true;
		BusinessPunkBase.deletedIssues = null;
		Constants.localeCons = null;
		Constants.localeConsInfo = null;
		// Every data source becomes a 200 ms clip with no preparation delay. Robolectric's media
		// player rejects a data source that has no media info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Idles the main looper until the condition holds, while background threads work. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the main-looper tasks that fall due within 20 ms of shadow time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			// A null or Boolean.FALSE result means "not yet"; anything else is returned, including
			// Boolean.TRUE.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Gives background threads real time to work between checks.
			Thread.sleep(20);
		}
	}

	/** The next activity that the given one starts. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** Launches from SplashScreen (a later launch: no intro) and opens the start page. */
	public static StartPageActivity startPage() throws Exception {
		return startPageController().get();
	}

	/** As startPage(), kept in its controller for the lifecycle. */
	public static ActivityController<StartPageActivity> startPageController() throws Exception {
		// With video_initialized set, SplashScreen treats this as a later launch and skips the
		// intro.
		RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreen.class.getName(), Context.MODE_PRIVATE).edit()
				.putBoolean("video_initialized", true).commit();
		return Robolectric.buildActivity(StartPageActivity.class, launch()).setup();
	}

	/** Unpacks the issue's package from the content stand-in, as a download does. */
	public static void unpackIssue(String issue) throws Exception {
		File folder = new File(Constants.SD_CARD_PATH + issue);
		folder.mkdirs();
		try (InputStream in = new URL("http://127.0.0.1:" + port() + "/" + issue + "/public.zip").openStream()) {
			// Replaces a package left by an earlier call.
			Files.copy(in, new File(folder, "public.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZipTool zipTool = new ZipTool(folder);
		Downloader.callBackProcess = () -> { };
		zipTool.callBack = () -> { };
		// Extracts public.zip into the issue's folder.
		zipTool.extractAll("public", false);
	}

	/** The IssueInfo row that a finished download writes. */
	public static void recordDownload(String issue, String title) {
		ContentValues row = new ContentValues();
		row.put("Issue_Name", issue);
		row.put("flag", 0);
		row.put("isPublic", 1);
		row.put("isPrivate", 0);
		row.put("issueTitle", title);
		BusinessPunkBase.dataBaseObj.getWritableDatabase().insert("IssueInfo", null, row);
	}

	/** Opens the reader on a downloaded issue from the start page, as a tap on it does. */
	public static ReadingLayoutActivity openReader(String issue) throws Exception {
		return openReaderController(issue).get();
	}

	/** As openReader(), kept in its controller for the lifecycle. */
	public static ActivityController<ReadingLayoutActivity> openReaderController(String issue) throws Exception {
		StartPageActivity page = startPage();
		unpackIssue(issue);
		// These two calls are what a tap on a downloaded issue does.
		page.updateSelectedIssue(issue, null, 0, issue);
		page.pdfView("public");
		ActivityController<ReadingLayoutActivity> reader = Robolectric.buildActivity(ReadingLayoutActivity.class, nextStarted(page)).setup();
		// Waits until the reader has hidden its placeholder frame, which marks the issue as open.
		waitFor(() -> reader.get().findViewById(R.id.framelayout_dummy).getVisibility() == View.GONE);
		return reader;
	}

	/** From now on the app's database reads go through cursors that are kept in the list returned. */
	public static List<Cursor> recordCursors(Context context) {
		List<Cursor> cursors = new ArrayList<Cursor>();
		// The cursor factory adds every cursor the database creates to the list before returning
		// it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("LappKabel.db").getPath(), (d, driver, table, query) -> {
			cursors.add(new SQLiteCursor(driver, table, query));
			return cursors.get(cursors.size() - 1);
		}, SQLiteDatabase.OPEN_READWRITE);
		// Only getReadableDatabase is overridden, so reads made through getWritableDatabase are
		// not recorded.
		BusinessPunkBase.dataBaseObj = new DataBaseHelper(context) {
			public SQLiteDatabase getReadableDatabase() {
				return db;
			}
		};
		return cursors;
	}

	/** Launches from SplashScreen and returns the intent of the screen it goes on to. */
	public static Intent launch() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The screen that SplashScreen starts next is the start page, with the extras it passes.
		return nextStarted(splash);
	}
}
