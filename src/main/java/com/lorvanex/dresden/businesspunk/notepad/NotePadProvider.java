/*
 * Serves a notes table through content URIs: the matcher tells a URI for all notes from one for a
 * single note, and any other URI is rejected with IllegalArgumentException. query, update and
 * delete pass the caller's selection through selection and selectionArgs, which add an id
 * condition for a single-note URI. insert accepts only the collection URI and fills in missing
 * timestamps. insert, update and delete call notifyChange, so cursors that query registered are
 * told of the change. dbHelper is set in onCreate, which the platform calls before the other
 * methods.
 */
package com.lorvanex.dresden.businesspunk.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves the notes table under content://com.google.provider.NotePadlappkabel/notes (all notes)
 * and .../notes/<id> (one note).
 */
public class NotePadProvider extends ContentProvider {

	public static final String AUTHORITY = "com.google.provider.NotePadlappkabel";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.note";
	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;
	/**
	 * A URI matching neither pattern gives NO_MATCH, which each switch sends to its throwing
	 * default; "#" matches only a numeric segment.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "notes", NOTES);
		uriMatcher.addURI(AUTHORITY, "notes/#", NOTE_ID);
	}
	private DataBaseHelperNotes dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DataBaseHelperNotes(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case NOTES:
			return CONTENT_TYPE;
		case NOTE_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The selection helpers run before the database is touched, so an unknown URI throws
		// without a query; with no sort order, rows come by _ID.
		Cursor c = dbHelper.getReadableDatabase().query(DataBaseHelperNotes.TABLE_NAME, projection,
				selection(uri, selection), selectionArgs(uri, selectionArgs), null, null,
				(sortOrder == null) ? DataBaseHelperNotes._ID : sortOrder);
		// Ties the cursor to the URI, so a notifyChange from insert, update or delete on this URI
		// reaches it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uriMatcher.match(uri) != NOTES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Copies the values so adding timestamps leaves the caller's object untouched; a null gets
		// an empty set.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		// Seconds, not milliseconds: 12345 ms gives 12. Both dates get the same value unless the
		// caller gave its own.
		long now = System.currentTimeMillis() / 1000;
		if (!values.containsKey(DataBaseHelperNotes.COLUMN_NAME_CREATE_DATE)) {
			values.put(DataBaseHelperNotes.COLUMN_NAME_CREATE_DATE, now);
		}
		if (!values.containsKey(DataBaseHelperNotes.COLUMN_NAME_MODIFICATION_DATE)) {
			values.put(DataBaseHelperNotes.COLUMN_NAME_MODIFICATION_DATE, now);
		}
		long rowId = dbHelper.getWritableDatabase().insert(DataBaseHelperNotes.TABLE_NAME, null, values);
		// SQLiteDatabase.insert gives -1 when the row could not be written; then no URI is
		// returned and no change is announced.
		if (rowId < 0) {
			return null;
		}
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(DataBaseHelperNotes.TABLE_NAME, values,
				selection(uri, selection), selectionArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(DataBaseHelperNotes.TABLE_NAME,
				selection(uri, selection), selectionArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The selection for the URI: a note URI adds "_id = ?" with its id as the first argument.
	 */
	private String selection(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
		case NOTES:
			return selection;
		case NOTE_ID:
			// The id condition comes first, e.g. "_id = ?" with "title = ?" becomes "(_id = ?) AND
			// (title = ?)", so its placeholder is the first one.
			return DatabaseUtils.concatenateWhere(DataBaseHelperNotes._ID + " = ?", selection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String[] selectionArgs(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != NOTE_ID) {
			return selectionArgs;
		}
		// Puts the id first to match the first placeholder: .../notes/7 with arguments {"x"} gives
		// {"7", "x"}.
		String[] id = new String[] { uri.getLastPathSegment() };
		return (selectionArgs == null) ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}
}
