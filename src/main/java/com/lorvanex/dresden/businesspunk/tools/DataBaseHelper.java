package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database. Its callers read columns by position, so the column orders are fixed:
 * Bookmark(isBookmarked, issueName, isPublic, pageNo, bookmarkText, Pagination) and
 * IssueInfo(Issue_Name, flag, isPublic, isPrivate, issueTitle). Weblinks is made by
 * Utility.CreateTable.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "LappKabel.db";
	/**
	 * Raising the version calls onUpgrade, which leaves the tables as they are.
	 */
	private static final int DB_VERSION = 1;
	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Bookmark (isBookmarked INTEGER, issueName TEXT, isPublic TEXT, pageNo INTEGER, bookmarkText TEXT, Pagination TEXT)");
		db.execSQL("CREATE TABLE IssueInfo (Issue_Name TEXT, flag INTEGER, isPublic INTEGER, isPrivate INTEGER, issueTitle TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database with its tables when it does not exist yet.
	 */
	public void createDataBase() throws IOException {
		// getWritableDatabase runs onCreate only for a new file, so the tables are made just once.
		if (!myContext.getDatabasePath(DB_NAME).exists()) {
			try {
				getWritableDatabase();
			} catch (SQLException e) {
				throw new IOException("Error creating database", e);
			}
			// Closed again after creating. openDataBase opens it for use.
			close();
		}
	}

	public void openDataBase() throws SQLException {
		// The helper keeps this database open for its later getWritableDatabase and
		// getReadableDatabase calls.
		getWritableDatabase();
	}
}
