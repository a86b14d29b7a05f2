/*
 * Drives the reader's notes popup with Robolectric on issue 2014_M03, after setUp calls
 * TestSupport.reset and starts the local server. notesPopup opens the popup from the toolbar. edit
 * takes the NoteEditor intent the reader started, types into the editor and saves. notes reads
 * every NotePadProvider row back as one string, so each assertion compares the whole table at
 * once. The portrait test adds, lists, opens, edits and deletes a note. The landscape test checks
 * which pages of a spread are offered for a new note and deletes through the context menu.
 */
package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;
import com.lorvanex.dresden.businesspunk.notepad.NoteEditor;
import com.lorvanex.dresden.businesspunk.notepad.NotePadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {

	/**
	 * Plain int view ids of the notes and next-page buttons, looked up with findViewById instead
	 * of through R.id.
	 */
	private static final int NOTES_BUTTON = 112, NEXT_BUTTON = 106;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	/**
	 * Returns the popup as the view with id 4. If one is already shown, a click on the reader
	 * frame comes first; the tests also use that click to close the popup. The notes button then
	 * opens a fresh popup rather than acting on the old one. Idling the main looper lets the
	 * popup's posted work run before the lookup.
	 */
	private static View notesPopup(ReadingLayoutActivity reader) {
		View old = reader.findViewById(4);
		if (old != null)
			reader.findViewById(R.id.framelayout_reader).performClick();
		reader.findViewById(NOTES_BUTTON).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return reader.findViewById(4);
	}

	/** Opens the editor with the intent the reader started, writes the text and saves. */
	private static void edit(ReadingLayoutActivity reader, String action, String expected, String text) {
		// Idles first, so the startActivity from the add or list click has been recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each call to edit handles exactly one
		// started editor.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		// The editor gets the reader's own intent, so it opens in insert or edit mode as the
		// reader asked.
		NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
		EditText note = editor.findViewById(R.id.note);
		// expected is "" for a new note and the stored text when an existing note is edited.
		assertEquals(expected, note.getText().toString());
		note.setText(text);
		editor.findViewById(R.id.btn_save).performClick();
		assertTrue(editor.isFinishing());
	}

	/** pageNo, issueName, articalID, notesCheck and the text of the stored notes. */
	private static String notes(ReadingLayoutActivity reader) {
		// With a null projection, columns are read by position, so a change in the provider's
		// column order breaks the expected strings. An empty table gives "".
		Cursor c = reader.getContentResolver().query(NotePadProvider.CONTENT_URI, null, null, null, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getInt(5)).append(' ').append(c.getString(6)).append(' ').append(c.getString(7))
					.append(' ').append(c.getString(8)).append(' ').append(c.getString(2)).append(';');
		c.close();
		return rows.toString();
	}

	/** Add a note on the shown page, list it, open it (to its page) and edit it, delete it in edit mode. */
	@Test
	public void noteAddListOpenEditAndDelete() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		View popup = notesPopup(reader);
		// With no notes yet, the popup hides its edit button.
		assertEquals(View.GONE, popup.findViewById(R.id.btn_edit_notes).getVisibility());
		popup.findViewById(R.id.btn_addNote).performClick();
		edit(reader, Intent.ACTION_INSERT, "", "Kabel prüfen");
		// The first note is on page 0 of 2014_M03, whose article id is -1, with notesCheck 0.
		assertEquals("0 2014_M03 -1 0 Kabel prüfen;", notes(reader));

		popup = notesPopup(reader);
		ListView list = popup.findViewById(R.id.notes_list);
		assertEquals(1, list.getAdapter().getCount());
		// one note a page: no add on a page that has one
		assertEquals(View.GONE, popup.findViewById(R.id.btn_addNote).getVisibility());
		// Closing the popup and turning to page 1 first makes the list click below prove that it
		// returns to the note's page 0.
		reader.findViewById(R.id.framelayout_reader).performClick();
		reader.findViewById(NEXT_BUTTON).performClick();
		list = notesPopup(reader).findViewById(R.id.notes_list);
		// The row view is built through the adapter and clicked as a user tap would be.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(0, ReaderBookmarksTest.findPagesView(reader).mIndex);
		edit(reader, Intent.ACTION_EDIT, "Kabel prüfen", "Kabel bestellen");
		assertEquals("0 2014_M03 -1 0 Kabel bestellen;", notes(reader));

		popup = notesPopup(reader);
		list = popup.findViewById(R.id.notes_list);
		// Edit mode gives each row a select control; clicking it deletes the note with no
		// confirmation in this flow.
		popup.findViewById(R.id.btn_edit_notes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getAdapter().getView(0, null, list).findViewById(R.id.select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", notes(reader));
		// The popup that is still open drops the row at once, so its adapter is empty.
		assertEquals(0, list.getAdapter().getCount());

		// a note takes the article of its own page
		reader.findViewById(R.id.framelayout_reader).performClick();
		// From page 0, two next clicks reach page 2, whose article is SP-102.
		reader.findViewById(NEXT_BUTTON).performClick();
		reader.findViewById(NEXT_BUTTON).performClick();
		notesPopup(reader).findViewById(R.id.btn_addNote).performClick();
		edit(reader, Intent.ACTION_INSERT, "", "Stecker");
		assertEquals("2 2014_M03 SP-102 0 Stecker;", notes(reader));
	}

	/** Landscape: the pages of the spread without a note to choose from; delete from the context menu. */
	@Test
	public void landscapeNoteOffersTheFreePagesOfTheSpreadAndContextMenuDeletes() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		// In landscape, one next click from the title shows the spread of pages 1 and 2.
		reader.findViewById(NEXT_BUTTON).performClick();
		notesPopup(reader).findViewById(R.id.btn_addNote).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both pages of the spread are still free, so both are offered.
		assertArrayEquals(new CharSequence[] { "1", "2" }, shadowOf(dialog).getItems());
		// Item 1 is page "2", which is why the stored row has pageNo 2 and article SP-102.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit(reader, Intent.ACTION_INSERT, "", "Stecker");
		assertEquals("2 2014_M03 SP-102 1 Stecker;", notes(reader));

		View popup = notesPopup(reader);
		// Add stays visible in landscape because page 1 of the spread still has no note, and only
		// that page is offered next.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_addNote).getVisibility());
		popup.findViewById(R.id.btn_addNote).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "1" }, shadowOf(dialog).getItems());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		ListView list = popup.findViewById(R.id.notes_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the list lay out its child. Row 0 is then long-pressed through
		// showContextMenuForChild, which must report that it handled the request.
		assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The third context menu item deletes the note.
		shadowOf(dialog).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", notes(reader));
		// Deleting the last note also removes the popup.
		assertNull(reader.findViewById(4));
	}
}
