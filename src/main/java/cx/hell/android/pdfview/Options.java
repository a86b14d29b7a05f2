package cx.hell.android.pdfview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

/**
 * The reader's display options, kept as strings in the default shared preferences.
 */
public class Options {

	public static final int COLOR_MODE_NORMAL = 0;
	public static final int COLOR_MODE_GRAY = 1;

	/**
	 * A missing or non-numeric "colorMode" falls back to COLOR_MODE_NORMAL.
	 */
	public static int getColorMode(SharedPreferences preferences) {
		return getIntFromString(preferences, "colorMode", COLOR_MODE_NORMAL);
	}

	public static boolean isGray(int colorMode) {
		return colorMode == COLOR_MODE_GRAY;
	}

	/**
	 * The "orientation" option: 1 keeps the activity in portrait, 2 in landscape, anything else
	 * leaves the orientation as the manifest and the device give it.
	 */
	public static void setOrientation(Activity activity) {
		int orientation = getIntFromString(PreferenceManager.getDefaultSharedPreferences(activity), "orientation", 0);
		// The default 0 and any value but 1 or 2 make no call here, so an orientation requested
		// earlier stays in force.
		if (orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Reads an option stored as a string as a number; a missing or unreadable value gives
	 * defaultValue.
	 */
	public static int getIntFromString(SharedPreferences preferences, String key, int defaultValue) {
		try {
			// The default goes in as a string so that a missing key parses back to defaultValue; a
			// stored string such as "abc" throws and is caught below.
			return Integer.parseInt(preferences.getString(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
