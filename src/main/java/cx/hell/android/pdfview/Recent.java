package cx.hell.android.pdfview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last page read in each opened file.
 */
public class Recent {

	private SharedPreferences preferences;

	public Recent(Context context) {
		preferences = context.getSharedPreferences("recent", Context.MODE_PRIVATE);
	}

	/**
	 * Stores page (counted from 0) as the last page read in the file at path.
	 */
	public void add(int page, String path) {
		// commit() writes at once; a later add for the same path replaces its page.
		preferences.edit().putInt(path, page).commit();
	}

}
