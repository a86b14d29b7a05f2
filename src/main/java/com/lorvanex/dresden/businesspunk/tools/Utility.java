package com.lorvanex.dresden.businesspunk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.Callback;
import com.lorvanex.dresden.businesspunk.notepad.DataBaseHelperNotes;

/**
 * Alerts, database cursors and view helpers shared by the screens.
 */
public class Utility {

	/**
	 * Run by the OK button of alertboxOkWithFunctionlity and the yes button of alertboxYesNo. It is
	 * read when the button is pressed, so callers set it right after showing the alert.
	 */
	public Callback callBack;

	public void alertboxOk(Context context, String title, String message) {
		alertboxOkWithNoFunctionlity(context, title, message);
	}

	public void alertboxOkWithNoFunctionlity(Context context, String title, String message) {
		// With a null listener, OK only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.btn_ok), null).show();
	}

	public void alertboxOkWithFunctionlity(Context context, String title, String message) {
		// Not cancelable: the back key cannot close it, so OK, which runs callBack, is the only
		// way out.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.callbackCall();
					}
				}).show();
	}

	public void alertboxYesNo(Context context, String title, String message) {
		// Only yes runs callBack; no just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.ja), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.callbackCall();
					}
				}).setNegativeButton(context.getString(R.string.Nein), null).show();
	}

	/**
	 * Queries all columns of the table in their table order. The cursor is managed by the activity
	 * (context); callers stop managing it when done.
	 */
	public Cursor getCursor(Context context, DataBaseHelper dataBaseHelper, String table, String selection,
			String[] selectionArgs, String orderBy) {
		return query(context, dataBaseHelper, table, selection, selectionArgs, orderBy);
	}

	public Cursor getCursorNotes(Context context, DataBaseHelperNotes dataBaseHelperNotes, String table,
			String selection, String[] selectionArgs, String orderBy) {
		return query(context, dataBaseHelperNotes, table, selection, selectionArgs, orderBy);
	}

	/**
	 * context must be an Activity. Its startManagingCursor deactivates and requeries the cursor
	 * along with the activity's lifecycle.
	 */
	private Cursor query(Context context, SQLiteOpenHelper helper, String table, String selection,
			String[] selectionArgs, String orderBy) {
		// A null projection returns every column in table order, as the callers read them by
		// position.
		Cursor c = helper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
		((Activity) context).startManagingCursor(c);
		return c;
	}

	public boolean isTableExists(String tableName, DataBaseHelper dataBaseHelper) {
		Cursor c = dataBaseHelper.getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * Creates the named table (only Weblinks is known here); false when it could not be made.
	 */
	public boolean CreateTable(String tableName, DataBaseHelper dataBaseHelper) {
		// Any other name gives false and creates nothing.
		if (!"Weblinks".equals(tableName)) {
			return false;
		}
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		try {
			db.execSQL("CREATE TABLE Weblinks (issueName TEXT, pageNo INTEGER, pagination TEXT, url TEXT, "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, Xvalue TEXT, Yvalue TEXT, description TEXT)");
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * Detaches the drawables of the view and of all views below it so they can be freed. A null
	 * view (a layout id the screen does not have) is ignored.
	 */
	public void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Drops the drawable's reference back to the view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}

	public static float convertDpToPixel(float dp) {
		// densityDpi / 160 is the pixels per dp: at 320 dpi, 10 dp is 20 px. Uses the system's
		// display metrics, not a context.
		return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
	}
}
