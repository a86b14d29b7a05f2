package com.lorvanex.dresden.businesspunk.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;

/**
 * Edits one note. Opened by the reader with ACTION_INSERT on the notes URI (a new note for the
 * page the reader set) or ACTION_EDIT on a note's URI. Save stores it and closes; delete removes
 * it after a question; Back leaves it unchanged.
 */
public class NoteEditor extends Activity {

	private Uri noteUri;
	private EditText noteText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notepad_screen);
		noteText = (EditText) findViewById(R.id.note);
		// Any other action leaves noteUri null, so a save inserts a new note.
		if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
			noteUri = getIntent().getData();
			Cursor cursor = getContentResolver().query(noteUri, null, null, null, null);
			if (cursor != null) {
				// After a restart the EditText restores its own text, and loading the stored note
				// would overwrite those edits.
				if (cursor.moveToFirst() && savedInstanceState == null) {
					noteText.setText(cursor.getString(cursor.getColumnIndex(DataBaseHelperNotes.COLUMN_NAME_NOTE)));
				}
				cursor.close();
			}
		}
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
				finish();
			}
		});
		findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NoteEditor.this).setTitle(R.string.delete_note_title)
						.setMessage(R.string.delete_note)
						.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A note that was never saved has nothing to delete; the editor
								// just closes.
								if (noteUri != null) {
									getContentResolver().delete(noteUri, null, null);
								}
								finish();
							}
						}).setNegativeButton(R.string.Nein, null).show();
			}
		});
	}

	/**
	 * A new note gets the page, issue, article id and landscape flag that the reader set before
	 * opening the editor; an edited note keeps them. The title is the start of the text's first
	 * line. A new note with no text is not stored.
	 */
	private void saveNote() {
		String text = noteText.getText().toString();
		// The title is the first line of the trimmed text, cut to 30 characters: "
		// Shopping\nmilk" gives "Shopping".
		String title = text.trim().split("\n", 2)[0];
		if (title.length() > 30) {
			title = title.substring(0, 30);
		}
		ContentValues values = new ContentValues();
		values.put(DataBaseHelperNotes.COLUMN_NAME_NOTE, text);
		values.put(DataBaseHelperNotes.COLUMN_NAME_TITLE, title);
		if (noteUri != null) {
			// The modification time is in seconds, not milliseconds.
			values.put(DataBaseHelperNotes.COLUMN_NAME_MODIFICATION_DATE, System.currentTimeMillis() / 1000);
			getContentResolver().update(noteUri, values, null, null);
		} else if (text.trim().length() > 0) {
			values.put(DataBaseHelperNotes.COLUMN_NAME_PAGE_NO, BusinessPunkBase.pageValueNotes);
			values.put(DataBaseHelperNotes.COLUMN_ISSUE_NAME, BusinessPunkBase.selectedIssueName);
			values.put(DataBaseHelperNotes.COLUMN_ARTICAL_ID, BusinessPunkBase.ArticalID);
			values.put(DataBaseHelperNotes.COLUMN_CHECK, ReadingLayoutActivity.notesCheck);
			// The returned URI replaces null, so a later save in this editor would update this
			// note instead of inserting another.
			noteUri = getContentResolver().insert(NotePadProvider.CONTENT_URI, values);
		}
	}
}
