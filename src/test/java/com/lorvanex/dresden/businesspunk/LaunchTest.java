/*
 * Tests how the app starts. On a first online launch, the issue list and images are written to the
 * temp folder under Constants.SD_CARD_PATH and the intro video plays before the start page; a
 * later launch goes straight to the start page. The offline tests first open a start page online
 * so the cached index.xml exists. launchOffline then stops the server, cuts the connection, builds
 * SplashScreen again and accepts its no-connection alert. A last test feeds
 * XMLPropertyListConfiguration a plist directly to check how a keyed integer array is stored.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.MyIssueActivity;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.gui.SplashScreen;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.gui.VideoPlaying;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;
import com.lorvanex.dresden.businesspunk.tools.Utility;
import com.lorvanex.dresden.businesspunk.xml.XMLPropertyListConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * TestSupport.reset runs first and the server is started after it, before every test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void firstLaunchLoadsTheListPlaysTheIntroAndALaterLaunchOpensTheStartPageAtOnce() throws Exception {
		// These files are deleted first, so finding them after the launch shows that this launch
		// wrote them: the list, both issue covers and two small 2014_M03 images.
		String[] cached = { "index.xml", "LK_2014_M03_cover.png", "LK_2013_M10_cover.png", "LK_2014_M03_0002_small.jpg", "LK_2014_M03_0008_small.jpg" };
		for (String name : cached)
			new File(Constants.SD_CARD_PATH + "temp/" + name).delete();
		// Language_id 1, set before the launch, is what makes the launch set the default locale to
		// German.
		PreferenceConnector.writeInteger(RuntimeEnvironment.getApplication(), "Language_id", 1);
		Intent video = TestSupport.launch();
		assertEquals(VideoPlaying.class.getName(), video.getComponent().getClassName());
		assertEquals("de", Locale.getDefault().getLanguage());
		// The launch also creates the Weblinks table that the bookmark screens read.
		assertTrue(new Utility().isTableExists("Weblinks", BusinessPunkBase.dataBaseObj));
		assertEquals(2, BusinessPunkBase.parser.getIssueList().size());
		for (String name : cached)
			assertTrue(name, new File(Constants.SD_CARD_PATH + "temp/" + name).exists());
		VideoPlaying player = Robolectric.buildActivity(VideoPlaying.class, video).setup().get();
		Intent start = TestSupport.nextStarted(player);
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
		StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
		assertEquals("Katalog Herbst 2013", ((TextView) page.findViewById(R.id.issue_date)).getText().toString());
		// Launching a second time starts StartPageActivity directly, without the video.
		assertEquals(StartPageActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
	}

	@Test
	public void aFirstIssueWithAShortTableOfContentsStillLeavesTheListCachedForOffline() throws Exception {
		File catalogue = Files.createTempDirectory("catalogue").toFile();
		// The served catalogue holds one issue whose issueTableOfContents has a single entry; the
		// launch still has to write index.xml.
		Files.write(new File(catalogue, "issues.plist").toPath(), ("<plist version=\"1.0\"><array><dict><key>issueContentFileName</key>"
				+ "<string>2013_M10</string><key>issueCoverImageFileName</key><string>http://127.0.0.1:8089/LK_2013_M10_cover.png</string>"
				+ "<key>issueTableOfContents</key><array><dict><key>Thumbnailimagelink</key><string>LK_2013_M10_0002_small.jpg</string>"
				+ "</dict></array></dict></array></plist>").getBytes("UTF-8"));
		File cached = new File(Constants.SD_CARD_PATH + "temp/index.xml");
		cached.delete();
		TestSupport.startServer(catalogue);
		try {
			TestSupport.launch();
			assertTrue(cached.exists());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave this
			// catalogue being served to later tests.
			TestSupport.stopServer();
		}
	}

	/** Launches again with the content server stopped and the device offline, and accepts the offline alert. */
	private static Intent launchOffline() throws Exception {
		// The order matters: settle runs first, then the server stops and the connection goes off
		// before reset, so the SplashScreen built afterwards launches with neither.
		StartPageTest.settle();
		TestSupport.stopServer();
		StartPageTest.connect(false);
		TestSupport.reset();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The alert is not there right after setup, so waitFor polls until it appears.
		AlertDialog alert = TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(splash.getString(R.string.no_internet_connection), shadowOf(alert).getMessage().toString());
		// Accepting the alert lets the splash screen go on offline; the intent it starts next is
		// returned.
		StartPageTest.answer(DialogInterface.BUTTON_POSITIVE);
		return TestSupport.nextStarted(splash);
	}

	@Test
	public void offlineLaunchOpensTheStartPageFromTheCachedListAndOffersNoDownload() throws Exception {
		TestSupport.startPage();
		Intent start = launchOffline();
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
		// The cached list gives the start page the 2014_M03 title. Tapping a cover then shows the
		// no-connection alert and starts nothing.
		assertTrue(BusinessPunkBase.isOfflineMode);
		StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
		assertEquals("Catalogue Spring 2014", ((TextView) page.findViewById(R.id.issue_date)).getText().toString());
		StartPageTest.tap((Gallery) page.findViewById(R.id.coverFlow));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.no_internet_connection), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void withAnEmptyCachedListMyIssuesOpensADownloadedIssueOffline() throws Exception {
		TestSupport.startPage();
		StartPageTest.downloaded("2013_M10", "Katalog Herbst 2013");
		StartPageTest.downloaded("2014_M03", "Catalogue Spring 2014");
		// The cached index.xml is replaced by an empty array, so the offline launch has no issues
		// to show and opens MyIssueActivity on the two downloaded issues.
		try (FileOutputStream out = new FileOutputStream(Constants.SD_CARD_PATH + "temp/index.xml")) {
			out.write("<plist version=\"1.0\"><array></array></plist>".getBytes("UTF-8"));
		}
		Intent mine = launchOffline();
		assertEquals(MyIssueActivity.class.getName(), mine.getComponent().getClassName());
		MyIssueActivity issues = Robolectric.buildActivity(MyIssueActivity.class, mine).setup().get();
		View pager = issues.findViewById(R.id.view_pager);
		// The pager fills in its covers later, so waitFor runs until both issue_image views exist.
		TestSupport.waitFor(() -> StartPageTest.views(pager, R.id.issue_image).size() == 2);
		// an issue deleted in edit mode leaves the library
		issues.findViewById(R.id.btn_edit).performClick();
		// The delete button is looked up at the title's position, because the test does not fix
		// the pager's order.
		int spring = titles(pager).indexOf("Catalogue Spring 2014");
		StartPageTest.views(pager, R.id.delete_issue).get(spring).performClick();
		StartPageTest.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Katalog Herbst 2013"), titles(pager));
		issues.findViewById(R.id.btn_edit).performClick();
		StartPageTest.assertCoversShown(pager);
		((ViewGroup) StartPageTest.views(pager, R.id.issue_image).get(0)).getChildAt(0).performClick();
		Intent intent = TestSupport.nextStarted(issues);
		assertEquals("2013_M10", intent.getStringExtra("issueName"));
		ReadingLayoutActivity reader = Robolectric.buildActivity(ReadingLayoutActivity.class, intent).setup().get();
		// The reader counts as ready once framelayout_dummy is gone.
		TestSupport.waitFor(() -> reader.findViewById(R.id.framelayout_dummy).getVisibility() == View.GONE);
		// and so do all of them at once
		issues.findViewById(R.id.btn_edit).performClick();
		issues.findViewById(R.id.btn_delete_all).performClick();
		StartPageTest.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, titles(pager).size());
	}

	private static List<String> titles(View pager) {
		// Idling first lets the pager attach its pages; then every edition_date text is read in
		// view order.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<String>();
		for (View title : StartPageTest.views(pager, R.id.edition_date))
			titles.add(((TextView) title).getText().toString());
		return titles;
	}

	/** The issue list parser keeps a keyed array's integers in the array and a later value in the dict. */
	@Test
	public void issueListParserKeepsIntegerArraysAndTheValuesAfterThem() throws Exception {
		// The integers of the sizes array come back as the list [1, 2], and issueName, whose key
		// follows the array, still ends up in the same dict.
		String plist = "<plist version=\"1.0\"><array><dict><key>sizes</key><array><integer>1</integer><integer>2</integer></array>"
				+ "<key>issueName</key><string>x</string></dict></array></plist>";
		HashMap<?, ?> issue = (HashMap<?, ?>) new XMLPropertyListConfiguration(new ByteArrayInputStream(plist.getBytes("UTF-8"))).getIssueList().get(0);
		assertEquals(Arrays.asList(1, 2), issue.get("sizes"));
		assertEquals("x", issue.get("issueName"));
	}
}
