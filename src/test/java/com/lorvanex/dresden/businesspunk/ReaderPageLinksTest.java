/*
 * Checks page links in the reader. tap maps a point in PDF page coordinates to PagesView pixels
 * and sends a down/up pair. Online, a hit starts HomePage with the link's URL; offline, the reader
 * asks first and on Ja stores the link in the Weblinks table. The third test feeds a small
 * content.plist straight to XMLHandlerVideo and checks how link entries with and without
 * article_id end up in its static LinksData list and ArticalIDMap.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.HomePage;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.xml.XMLHandlerVideo;

import cx.hell.android.lib.pagesview.PagesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.time.Duration;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ReaderPageLinksTest {

	private static final int NEXT_BUTTON = 106;
	/**
	 * The link the sample's page points to, served by the local test server.
	 */
	private static final String URL = "http://127.0.0.1:8089/web/power-cables.html";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	/**
	 * Taps the point (x, y), in PDF points from the top left, of the shown page slot (0 left, 1
	 * right in a spread). The sample's page images are 60x80, drawn fitted and centred.
	 */
	private static void tap(PagesView view, int slot, boolean spread, float x, float y) {
		// box is the width one page may fill: half the view in a spread, the whole view otherwise.
		float width = view.getWidth(), height = view.getHeight(), box = spread ? width / 2 : width;
		// scale fits the 60x80 image into the box. In a spread the pages meet at the centre line,
		// so slot 0 starts 60*scale left of it and slot 1 starts on it. Example: an 800x1000 view
		// without a spread gives scale = min(800/60, 1000/80) = 12.5 and left = (800 - 750) / 2 =
		// 25.
		float scale = Math.min(box / 60, height / 80), left = spread ? width / 2 - (1 - slot) * 60 * scale : (width - 60 * scale) / 2;
		// PDF points are scaled by the 420x595 page size. Continuing the example, (210, 140) gives
		// viewX = 25 + 0.5*750 = 400 and viewY = 0 + 140/595*1000 ≈ 235.3.
		float viewX = left + x / 420 * 60 * scale, viewY = (height - 80 * scale) / 2 + y / 595 * 80 * scale;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
		// Advances the looper 500 ms, so handlers posted with a delay after the up event run
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Online: a tap on the link of page "3" opens HomePage with its URL; a tap beside it does not. */
	@Test
	public void linkTapOnlineOpensHomePage() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		PagesView pages = ReaderBookmarksTest.findPagesView(reader);
		// Two next clicks from the title reach index 2, the page that holds the link.
		reader.findViewById(NEXT_BUTTON).performClick();
		reader.findViewById(NEXT_BUTTON).performClick();
		// tap's arithmetic needs a laid-out view; with width 0 every tap would land at the left
		// edge.
		assertTrue(pages.getWidth() > 0);
		// y 200 is below the link, so no activity may start; y 140 is inside it.
		tap(pages, 0, false, 210, 200);
		assertNull(shadowOf(reader).getNextStartedActivity());
		tap(pages, 0, false, 210, 140);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), intent.getComponent().getClassName());
		assertEquals(URL, intent.getStringExtra("ReaderUrl"));
		assertTrue(intent.getBooleanExtra("isReaderOpen", false));
		assertTrue(intent.getBooleanExtra("inReader", false));
	}

	/** Offline, on the right page of a landscape spread: Ja saves the link into Weblinks. */
	@Test
	public void linkTapOfflineSavesTheLink() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		PagesView pages = ReaderBookmarksTest.findPagesView(reader);
		reader.findViewById(NEXT_BUTTON).performClick();
		// The flag is set after opening, so the tap below takes the offline branch.
		BusinessPunkBase.isOfflineMode = true;
		// Slot 1 of the first spread is index 2, the same linked page as in portrait.
		tap(pages, 1, true, 40, 125);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is Ja; it saves the link without starting any screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(reader).getNextStartedActivity());
		Cursor c = BusinessPunkBase.dataBaseObj.getReadableDatabase().rawQuery(
				"SELECT issueName, pageNo, pagination, url, description FROM Weblinks", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The expected row is issue 2014_M03, pageNo 3, pagination "2", the URL and the link's
		// description.
		assertEquals("2014_M03 3 2 " + URL + " Power cables online",
				c.getString(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		c.close();
	}

	/** content.plist as the reader parses it: links without article_id neither stop the parse nor take the id before them. */
	@Test
	public void linksWithoutArticleIdKeepTheArticleIdsApart() throws Exception {
		// Link entry without article_id; it is used for "a" on page 2 and for "c" after the SP-1
		// link on page 3.
		String link = "<dict><key>url</key><string>%s</string></dict>";
		String plist = "<plist version=\"1.0\"><dict><key>Page Information</key><dict>"
				+ "<key>2</key><dict><key>links</key><array>" + String.format(link, "a") + "</array></dict>"
				+ "<key>3</key><dict><key>links</key><array><dict><key>article_id</key><string>SP-1</string>"
				+ "<key>url</key><string>b</string></dict>" + String.format(link, "c") + "</array></dict></dict></dict></plist>";
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		// The handler's lists and map are static, so they are cleared first to keep links from
		// earlier parses out of the counts.
		XMLHandlerVideo.ClearList();
		XMLHandlerVideo.ClearMap();
		xr.setContentHandler(new XMLHandlerVideo());
		xr.parse(new InputSource(new StringReader(plist)));
		// All three links are kept; a missing article_id does not end the parse.
		assertEquals(3, XMLHandlerVideo.LinksData.size());
		assertEquals(1, XMLHandlerVideo.ArticalIDMap.size());
		// SP-1 keeps "b". The id-less link "c" that follows it neither enters the map nor replaces
		// that entry.
		assertEquals("b", XMLHandlerVideo.ArticalIDMap.get("SP-1").getUrl());
	}
}
