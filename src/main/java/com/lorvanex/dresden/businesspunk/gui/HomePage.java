/*
 * Shows a web page inside a custom web view and offers a popup that opens that page in an outside
 * browser. The launching intent decides what loads: with a ReaderUrl and inReader set, that URL
 * loads and the header text changes; with no ReaderUrl, a homepage link is picked from the stored
 * Language_id preference. baseUrl follows the last page that finished loading, and the open button
 * hands it to a browser. Orientation changes are handled in place by re-inflating the layout and
 * moving the same web view into the new holder, with isLandscape and isProgressVisible carrying
 * state across. Pausing, the close button or a tap on the main layout all finish the activity.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.tools.Popup_webView;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;
import com.lorvanex.dresden.businesspunk.tools.Utility;

public class HomePage extends Activity {

	Button close;
	TextView Header;
	private Popup_webView webViewBlog;
	ProgressBar mProgress;
	/**
	 * Cleared by onPageFinished; onConfigurationChanged reads it to decide whether the re-inflated
	 * progress bar is shown.
	 */
	private boolean isProgressVisible = true;
	private boolean isLandscape = false;
	private boolean isReaderOpen = false;
	private boolean inReader = false;
	private String ReaderUrl = null;
	ImageView arrow;
	int language;
	private boolean InfoPage = false;

	/**
	 * Null until a language link is chosen in onCreate or a page finishes; the open-in-browser
	 * button does nothing while it is null and no ReaderUrl is set.
	 */
	String baseUrl = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_screen);
		Intent intent = getIntent();
		// Extras are optional; a missing key reads as false or null, so a bare intent takes the
		// language-link path.
		if (intent.getExtras() != null) {
			isReaderOpen = intent.getExtras().getBoolean("isReaderOpen");
			inReader = intent.getExtras().getBoolean("inReader");
			ReaderUrl = intent.getExtras().getString("ReaderUrl");
			InfoPage = intent.getExtras().getBoolean("InfoPage");
		}
		// -1 is the fallback when no language was ever stored, and it selects the German link
		// below.
		language = PreferenceConnector.readInteger(this, "Language_id", -1);
		Display display = getWindowManager().getDefaultDisplay();

		// Compares raw pixel sizes, so a square display counts as portrait.
		if (display.getWidth() > display.getHeight()) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		arrow = (ImageView) findViewById(R.id.arrow);
		close = (Button) findViewById(R.id.btn_close_browser);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Header = (TextView) findViewById(R.id.browser);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.web_view, null);
		webViewBlog = (Popup_webView) contentView.findViewById(R.id.popup);
		webViewBlog.setBackgroundResource(R.color.orange_white);
		webViewBlog.getSettings().setDefaultZoom(
				WebSettings.ZoomDensity.FAR);
		webViewBlog.getSettings().setJavaScriptEnabled(true);
		webViewBlog.getSettings().setAllowFileAccess(true);
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.webview_holder);
		holder.addView(webViewBlog);
		mProgress = (ProgressBar) findViewById(R.id.loading_page);
		// Each link is loaded in this same view, and returning true keeps the system from passing
		// the URL to another app.
		webViewBlog.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				mProgress.bringToFront();
				return true;
			}

			// Recording the URL here makes the open button show the page the user navigated to,
			// not the first one loaded.
			public void onPageFinished(WebView view, String url) {
				Log.e("HomePage URL", url);
				baseUrl = url;
				mProgress.setVisibility(View.GONE);
				isProgressVisible = false;
			}
		});
		if (ReaderUrl != null) {
			// With a ReaderUrl but inReader false, nothing is loaded, and baseUrl stays null until
			// some page finishes.
			if (inReader) {
				arrow.setVisibility(View.GONE);
				Log.e("ReaderUrl", ReaderUrl);
				webViewBlog.loadUrl(ReaderUrl);
				if (InfoPage) {
					Header.setText("Homepage");
				} else {
					Header.setText("Lapp Group");
				}
			}
		} else {
			// Language ids: -1 (none stored), 1 and any unknown id give the German link, 0 English,
			// 2 Spanish, 3 Czech, 4 Italian.
			if (language == -1) {
				baseUrl = getResources().getString(R.string.HomePage_link_de);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_de));

			} else if (language == 0) {
				baseUrl = getResources().getString(R.string.HomePage_link_en);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_en));

			} else if (language == 1) {
				baseUrl = getResources().getString(R.string.HomePage_link_de);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_de));

			} else if (language == 2) {
				baseUrl = getResources().getString(R.string.HomePage_link_es);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_es));

			} else if (language == 3) {
				baseUrl = getResources().getString(R.string.HomePage_link_cz);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_cz));

			} else if (language == 4) {
				baseUrl = getResources().getString(R.string.HomePage_link_it);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_it));

			} else {
				baseUrl = getResources().getString(R.string.HomePage_link_de);
				webViewBlog.loadUrl(getResources().getString(
						R.string.HomePage_link_de));

			}
		}
		// Passes one sixth of the screen width: a 720 px wide screen gives 120.
		layoutSetup(display.getWidth() / 6);
		if (isReaderOpen) {
			changeHeaderFooterBack();
		}

	}

	public void onButtonClick(View v) {
		finish();
	}

	/**
	 * Clears the header background only on the plain homepage path; reader launches keep their
	 * header as it is.
	 */
	public void changeHeaderFooterBack() {
		if (ReaderUrl == null && !inReader) {
			LinearLayout topfooter = (LinearLayout) findViewById(R.id.header);
			LinearLayout Backgrnd = (LinearLayout) topfooter
					.findViewById(R.id.header_main_layout);
			Backgrnd.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

	}

	/**
	 * Wires the tap-to-close and open-browser listeners, then places the arrow from the right edge
	 * using width as one sixth of the screen.
	 */
	private void layoutSetup(int width) {
		LinearLayout llMain = (LinearLayout) findViewById(R.id.main_layout_blog);
		llMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn = (Button) findViewById(R.id.btn_open_browser);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBrowserPopupVisibility(View.VISIBLE);
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		System.out.println("(width >> 1)" + (width >> 1));
		System.out.println("(width)" + (width));

		// Right margin is 3.5 slots minus the arrow's own width and an orientation offset: width
		// 120, a 40 px arrow, portrait gives 360 + 60 - 40 - 60 = 320 px from the right edge. The
		// bottom margin of -3 lets the arrow overlap what lies below it.
		params.setMargins(
				0,
				0,
				width * 3 + (width >> 1)
						- arrow.getDrawable().getIntrinsicWidth() +
						(isLandscape ? -100 : -60),
				-3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrow.setLayoutParams(params);
	}

	/**
	 * Dispatches by view id between the popup's cancel and open buttons; any other id does
	 * nothing.
	 */
	public void onBtnClick_browser(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setBrowserPopupVisibility(View.GONE);
			break;

		case R.id.btn_open:
			Intent browserIntent = null;
			// With a ReaderUrl, the browser is opened only when inReader is true, and then by
			// explicit class name where that browser exists. Otherwise baseUrl is used, and a null
			// baseUrl opens nothing.
			if (ReaderUrl != null) {
				if (inReader) {
					String packageName = "com.android.browser";
					String className = "com.android.browser.BrowserActivity";
					browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(ReaderUrl));
					browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					browserIntent.setClassName(packageName, className);
				}
			} else if (baseUrl != null) {
				browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(baseUrl));
			}

			if (browserIntent != null) {
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					// No stock browser on this device: any app that views the page will do.
					startActivity(new Intent(Intent.ACTION_VIEW, browserIntent.getData()));
				}
			}
			break;
		}
	}

	/**
	 * Looks the views up on every call because onConfigurationChanged replaces the layout; this
	 * local arrow is a different view from the field of the same name.
	 */
	private void setBrowserPopupVisibility(int value) {
		ImageView arrow = (ImageView) findViewById(R.id.arrow_browser);
		LinearLayout ll = (LinearLayout) findViewById(R.id.button_panel_open_browser);

		arrow.setVisibility(value);
		ll.setVisibility(value);

	}

	@Override
	protected void onStop() {
		// Drawables under the main layout are unbound before the superclass stops the activity.
		Utility util = new Utility();
		View v = findViewById(R.id.main_layout_blog);
		util.unbindDrawables(v);
		super.onStop();
	}

	protected void onResume() {
		super.onResume();

		// setCompoundDrawables draws a drawable with the bounds it already has, so the bounds must
		// be set to its intrinsic size first or the icon would not appear.
		Drawable dr = getResources().getDrawable(R.drawable.homepage_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		Button btn = (Button) findViewById(R.id.btn_blog);
		// Only the plain homepage path marks its tab button as active.
		if (ReaderUrl == null && !inReader) {
			((Button) findViewById(R.id.btn_blog)).setCompoundDrawables(null, dr,
					null, null);
			btn.setTextColor(getResources().getColor(R.color.header_Text_color));
		}
	}

	protected void onPause() {
		super.onPause();
		// The WebView is destroyed after the zoom controls timeout, on the UI thread, and the
		// activity finishes whenever it is paused. onDestroy schedules a second destroy of the
		// same view.
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webViewBlog.destroy();
			}
		}, timeout);
		finish();
	}

	@Override
	protected void onDestroy() {
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webViewBlog.destroy();
			}
		}, timeout);
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole screen by hand, so every listener and view field set in onCreate must be
	 * wired again here on the new views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape is taken only when the current resources agree; an orientation that is
			// neither landscape nor portrait leaves isLandscape unchanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		// Detach the web view so it can be moved into the re-inflated layout
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.webview_holder);
		// A view still attached to a parent cannot be added to another one, so this must happen
		// before the web view is added to the new holder.
		holder.removeAllViews();
		setContentView(R.layout.homepage_screen);

		arrow = (ImageView) findViewById(R.id.arrow);
		close = (Button) findViewById(R.id.btn_close_browser);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Header = (TextView) findViewById(R.id.browser);

		RelativeLayout holder1 = (RelativeLayout) findViewById(R.id.webview_holder);
		// Reusing the same web view instance keeps the loaded page and its history across the
		// change.
		holder1.addView(webViewBlog);

		mProgress = (ProgressBar) findViewById(R.id.loading_page);
		// The freshly inflated progress bar starts in its layout default, so its last state is
		// restored from the flag.
		if (isProgressVisible) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.bringToFront();
		} else {
			mProgress.setVisibility(View.GONE);
		}

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth() / 6;
		LinearLayout llMain = (LinearLayout) findViewById(R.id.main_layout_blog);
		llMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn = (Button) findViewById(R.id.btn_open_browser);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBrowserPopupVisibility(View.VISIBLE);
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		language = PreferenceConnector.readInteger(this, "Language_id", -1);

		// Same arrow placement as layoutSetup, worked out from the display width after the change.
		params.setMargins(
				0,
				0,
				width * 3 + (width >> 1)
						- arrow.getDrawable().getIntrinsicWidth() +
						(isLandscape ? -100 : -60),
				-3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrow.setLayoutParams(params);
		// Info-page launches hide the arrow; reader launches hide it again just below.
		if (InfoPage) {
			arrow.setVisibility(View.GONE);
		} else {
			arrow.setVisibility(View.VISIBLE);
		}

		if (ReaderUrl != null && inReader) {
			arrow.setVisibility(View.GONE);
			if (InfoPage) {
				Header.setText("Homepage");
			} else {
				Header.setText("Lapp Group");
			}
		}
		Drawable dr = getResources().getDrawable(R.drawable.homepage_active);
		Button btn1 = (Button) findViewById(R.id.btn_blog);
		if (ReaderUrl == null && !inReader) {
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			((Button) findViewById(R.id.btn_blog)).setCompoundDrawables(null, dr,
					null, null);
			btn1.setTextColor(getResources().getColor(R.color.header_Text_color));
		}
		if (isReaderOpen) {
			changeHeaderFooterBack();
		}
	}

}
