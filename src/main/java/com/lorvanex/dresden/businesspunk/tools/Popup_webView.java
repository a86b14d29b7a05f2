/*
 * Configures a WebView for popup content with one setup routine that every constructor runs.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Popup_webView extends WebView {

	/**
	 * Turns on JavaScript, DOM storage, app cache, file access, form saving, geolocation and
	 * built-in zoom, and stops pages from opening new windows on their own.
	 */
	private void init(){			
		
			WebSettings settings = getSettings();
			settings.setSaveFormData(true);
			
			settings.setLoadWithOverviewMode(true);			
			
			settings.setGeolocationEnabled(true);
			// Geolocation data goes in the databases folder under the app's private data path.
			settings.setGeolocationDatabasePath(getContext().getApplicationInfo().dataDir+"/databases/");
		    settings.setJavaScriptEnabled(true);
		    settings.setSavePassword(false); 
		    settings.setSupportMultipleWindows(false);
		    settings.setBlockNetworkLoads(false);
		    settings.setAllowFileAccess(true);
		    settings.setJavaScriptCanOpenWindowsAutomatically(false);
		    requestFocus(View.FOCUS_DOWN); // give focus to webView
		    /* For Cache*/
		    settings.setDomStorageEnabled(true);
            setDrawingCacheQuality(100);
            setDrawingCacheEnabled(true);
            settings.setAppCacheEnabled(true);
		    
		    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		   
		  
		   /* For SCROLLING*/
		    
		    setHorizontalScrollBarEnabled(false);
            // Scroll bars are hidden in both directions; the content itself can still scroll.
            setVerticalScrollBarEnabled(false);
	        
		    /*Zoom Controller */

		    settings.setSupportZoom(true); 
		    // Pages open zoomed out to fit through overview mode and can then be zoomed with the
		    // built-in controls.
		    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        	
		    settings.setBuiltInZoomControls(true);	          
		    
		    settings.setPluginState(WebSettings.PluginState.ON);
}

	public Popup_webView(Context context) {
		// The view is built on the application context rather than the one passed in, so it keeps
		// no reference to the calling activity.
		super(context.getApplicationContext());
		init();
	}
	public Popup_webView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs); 
		init();
	} 
	public Popup_webView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		init();
	}

}
