/*
 * Covers the reader's tool buttons on the 2014_M03 sample: contents (100), search (101), the
 * thumbnail strip (111) and e-mail (113), each clicked by its int id. pick idles the looper and
 * clicks a list row as a user would. page reads the shown index through ReaderPagesTest.pages.
 * email clicks the send button and unwraps the chooser. It returns the ACTION_SEND intent whose
 * stream extra points at the PDF file written for the shown page or spread.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The reader's contents, search, thumbnails and e-mailed pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	static void pick(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// The row view is built through the adapter, so rows that are not laid out can still be
		// clicked; the position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int page(ReadingLayoutActivity reader) {
		return ReaderPagesTest.pages(reader).mIndex;
	}

	@Test
	public void contentsListSectionsAndGoesToTheEntrysPage() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		reader.findViewById(100).performClick();
		ListView list = reader.findViewById(R.id.inhalt_list);
		// Section headers come from the list adapter's SectionIndexer.
		assertArrayEquals(new Object[] { "Editorial", "Cables", "Connectors", "Accessories", "Service" },
				((SectionIndexer) list.getAdapter()).getSections());
		// Data Cables, the second entry of Cables, is on page 3 (LK_2014_M03_0004).
		pick(list, 2);
		// After the pick, the reader is on index 3 and the view with id 2 is gone.
		assertEquals(3, page(reader));
		assertNull(reader.findViewById(2));
	}

	@Test
	public void searchListsHitsByPageAndAlertsWhenThereIsNone() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		reader.findViewById(101).performClick();
		EditText field = reader.findViewById(R.id.search_edit_text);
		ListView list = reader.findViewById(R.id.search_page_list);
		// An empty query must not open a dialog, so the latest dialog after the search must be the
		// same one as before it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		field.setText("copper");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search completes asynchronously; the hit list shows only when it is done.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 is labelled "Seite 4", and picking it goes to index 4 and hides view 3.
		assertEquals("Seite 4", ((TextView) row.findViewById(R.id.page_no)).getText().toString());
		pick(list, 1);
		assertEquals(4, page(reader));
		assertEquals(View.GONE, reader.findViewById(3).getVisibility());
		reader.findViewById(101).performClick();
		field.setText("fibre");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A query with no hits shows the no_search_found dialog, and the hit list stays hidden.
		TestSupport.waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() && reader.getString(R.string.no_search_found)
					.equals(shadowOf(latest).getMessage().toString());
		});
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void thumbnailGalleryGoesToTheTappedPage() throws Exception {
		ActivityController<ReadingLayoutActivity> controller = TestSupport.openReaderController("2014_M03");
		ReadingLayoutActivity reader = controller.get();
		// a rotation rebuilds the reader with one thumbnail a page
		Configuration land = new Configuration(reader.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(land);
		// After the rebuild, the PagesView is added anew, so the test waits for it before using
		// the toolbar.
		TestSupport.waitFor(() -> ReaderPagesTest.pages(reader) != null);
		reader.findViewById(111).performClick();
		// Eight thumbnails: the title page plus seven pages, one each, even in landscape.
		assertEquals(8, ((AdapterView<?>) reader.findViewById(R.id.HorizontialListView)).getAdapter().getCount());
		View strip = reader.findViewById(R.id.framelayout_HorizontialListView);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Picking thumbnail 5 goes to index 5 and hides the strip.
		pick((AdapterView<?>) reader.findViewById(R.id.HorizontialListView), 5);
		assertEquals(5, page(reader));
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void emailSendsTheShownPageAsAPdf() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		ReaderPagesTest.enterPage(reader, "3");
		assertEquals(3, page(reader));
		Intent send = email(reader);
		// The stream extra is a Uri; its path is the PDF file the reader wrote.
		File pdf = new File(Uri.parse(send.getParcelableExtra(Intent.EXTRA_STREAM).toString()).getPath());
		// The file is named after the issue and the shown page; the PDF holds just that one page.
		assertEquals("2014_M03 Seite 3.pdf", pdf.getName());
		assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
	}

	@Test
	public void emailInLandscapeSendsBothPagesOfTheSpread() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		reader.findViewById(106).performClick();
		File pdf = new File(Uri.parse(email(reader).getParcelableExtra(Intent.EXTRA_STREAM).toString()).getPath());
		// For the spread 1-2 the name joins both pages with "+", and the PDF has two pages.
		assertEquals("2014_M03 Seite 1+2.pdf", pdf.getName());
		assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());
	}

	static Intent email(ReadingLayoutActivity reader) throws Exception {
		reader.findViewById(113).performClick();
		// The reader starts a chooser that wraps the actual send intent.
		Intent chooser = TestSupport.nextStarted(reader);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		return send;
	}
}
