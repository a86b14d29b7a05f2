package com.lorvanex.dresden.businesspunk.gui;

import android.view.View;

/**
 * Notifies a caller, for example after a file download, and passes along the view that the event
 * concerns.
 */
public interface PagerCallback {
	/**
	 * Ein Callback das zum Beispiel nach dem Download einer Datei 
	 * aufgerufen werden kann.
	 */
	public void callbackCall(View callbackView);
}
