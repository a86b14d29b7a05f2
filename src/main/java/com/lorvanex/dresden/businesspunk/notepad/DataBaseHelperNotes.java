/*
 * Declares the name, columns and schema of the notes database. SQLiteOpenHelper runs onCreate the
 * first time the file is opened, and NoteEditor writes through the provider using these column
 * names.
 */
package com.lorvanex.dresden.businesspunk.notepad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database. The reader reads the columns of table notes by position, in this order:
 * _id, title, note, created, modified, pageNo, issueName, articalID, notesCheck ("1" for a note
 * made in landscape).
 */
public class DataBaseHelperNotes extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "note_pad.db";
	/**
	 * onUpgrade does nothing, so changing the schema needs this version and the upgrade step to
	 * change together.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "notes";
	public static final String _ID = "_id";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_NOTE = "note";
	public static final String COLUMN_NAME_CREATE_DATE = "created";
	public static final String COLUMN_NAME_MODIFICATION_DATE = "modified";
	public static final String COLUMN_NAME_PAGE_NO = "pageNo";
	public static final String COLUMN_ISSUE_NAME = "issueName";
	public static final String COLUMN_ARTICAL_ID = "articalID";
	public static final String COLUMN_CHECK = "notesCheck";

	public DataBaseHelperNotes(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here is the order the reader reads by position, so new columns must go
		// at the end. AUTOINCREMENT keeps ids from being reused after a delete. NoteEditor stores
		// dates in seconds.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME_TITLE + " TEXT, " + COLUMN_NAME_NOTE + " TEXT, " + COLUMN_NAME_CREATE_DATE + " INTEGER, "
				+ COLUMN_NAME_MODIFICATION_DATE + " INTEGER, " + COLUMN_NAME_PAGE_NO + " INTEGER, " + COLUMN_ISSUE_NAME
				+ " TEXT, " + COLUMN_ARTICAL_ID + " TEXT, " + COLUMN_CHECK + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
