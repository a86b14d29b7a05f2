package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.server.ServerResponse;

import cx.hell.android.lib.pagesview.PagesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderBookmarksTest {

	/**
	 * The reader's toolbar buttons carry these plain numeric view ids, not resource ids. Each
	 * NEXT_BUTTON click in portrait moves PagesView.mIndex on by one.
	 */
	private static final int BOOKMARK_BUTTON = 102, NEXT_BUTTON = 106;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so that the Bookmark table starts empty and the counts below are
		// exact.
		TestSupport.reset();
		TestSupport.startServer();
	}

	/**
	 * Counts every row of the table. The cursor is closed here so repeated counts within one test
	 * do not leave cursors open.
	 */
	private static int count(String table) {
		Cursor c = BusinessPunkBase.dataBaseObj.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Idles the main looper so the popup is attached before the lookup. The popup has view id 1,
	 * and the lookup gives null once it is closed.
	 */
	private static View popup(ReadingLayoutActivity reader) {
		reader.findViewById(BOOKMARK_BUTTON).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return reader.findViewById(1);
	}

	/** Add the shown page, list it, jump to it from another page, delete it in edit mode. */
	@Test
	public void bookmarkAddListJumpAndDelete() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		PagesView pages = findPagesView(reader);
		reader.findViewById(NEXT_BUTTON).performClick();
		reader.findViewById(NEXT_BUTTON).performClick();
		// Two clicks from the front page (index 0) leave index 2 shown.
		assertEquals(2, pages.mIndex);
		View popup = popup(reader);
		popup.findViewById(R.id.btn_current_bookmark_page1).performClick();
		assertEquals(1, count("Bookmark"));
		// Closes the popup and then turns to index 3, so the jump below has to move back to index
		// 2.
		reader.findViewById(R.id.framelayout_reader).performClick();

		reader.findViewById(NEXT_BUTTON).performClick();
		popup = popup(reader);
		ListView list = popup.findViewById(R.id.bookmark_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(2, pages.mIndex);
		// Picking a bookmark also closes the popup.
		assertEquals(null, reader.findViewById(1));

		popup = popup(reader);
		list = popup.findViewById(R.id.bookmark_list);
		popup.findViewById(R.id.btn_edit_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// another issue's bookmark on the same page stays
		HeaderScreensTest.bookmark("2013_M10", 2, "Kupfer");
		list.getAdapter().getView(0, null, list).findViewById(R.id.select_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("Bookmark"));
		assertEquals(0, list.getAdapter().getCount());
		// the page is offered again, under its printed page label
		assertEquals(View.VISIBLE, popup.findViewById(R.id.current_bookmark_holder).getVisibility());
		assertEquals("Seite 2", text(popup, R.id.bookmark_page_no1));
	}

	/** Landscape: both pages of the spread are offered; adding the right one leaves the left one. */
	@Test
	public void landscapeOffersBothPagesOfTheSpread() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		reader.findViewById(NEXT_BUTTON).performClick();
		View popup = popup(reader);
		assertEquals("Editorial Seite 1", text(popup, R.id.bookmark_text1) + " " + text(popup, R.id.bookmark_page_no1));
		assertEquals("Power Cables Seite 2", text(popup, R.id.bookmark_text2) + " " + text(popup, R.id.bookmark_page_no2));
		popup.findViewById(R.id.btn_current_bookmark_page2).performClick();
		Cursor c = BusinessPunkBase.dataBaseObj.getReadableDatabase().rawQuery("SELECT pageNo, Pagination FROM Bookmark", null);
		c.moveToFirst();
		// After one click the landscape spread shows indexes 1 and 2. Adding the right slot stores
		// pageNo 2 with the printed label "2".
		assertEquals("2 2", c.getInt(0) + " " + c.getString(1));
		c.close();
		assertEquals(View.GONE, popup.findViewById(R.id.btn_current_bookmark_page2).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_current_bookmark_page1).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.current_bookmark_holder).getVisibility());
	}

	private static String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test when no PagesView is found. ReaderPagesTest.pages returns null in that case
	 * instead.
	 */
	static PagesView findPagesView(ReadingLayoutActivity reader) {
		android.view.ViewGroup holder = reader.findViewById(R.id.book_holder);
		for (int i = 0; i < holder.getChildCount(); i++)
			if (holder.getChildAt(i) instanceof PagesView)
				return (PagesView) holder.getChildAt(i);
		throw new AssertionError("no PagesView");
	}

	@Test
	public void aDownloadedIssueWithoutABookmarksFileHasNoHeadings() throws Exception {
		TestSupport.unpackIssue("2014_M03");
		// With no bookmarks file in the unpacked issue, readCSV yields an empty list rather than
		// failing.
		assertTrue(new ServerResponse().readCSV("2014_M03", "public").isEmpty());
	}
}
