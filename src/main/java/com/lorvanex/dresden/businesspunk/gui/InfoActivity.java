/*
 * Shows a local HTML info page from the app's assets, chosen by the stored language and the
 * current orientation. The web view is set up again on every resume and after each configuration
 * change, so a changed language shows up on return. Links inside the page are never loaded in
 * place: a link whose last path segment is "url1" opens a mail chooser addressed by language, and
 * any other link starts HomePage in reader mode with a homepage link for the language. When
 * Constants.localeConsInfo is set on resume, Constants.localeCons is applied to the resources and
 * the activity restarts itself. isReaderOpen and isLandscape are inherited and decide the back
 * button, the header background and the asset folder.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;

public class InfoActivity extends BusinessPunkBase {
	WebView webView;
	Display display;
	ProgressBar mProgress;
	private boolean isProgressVisible = true;
	int language;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		display = wm.getDefaultDisplay();


		// isReaderOpen is not declared here; its value comes from the superclass.
		if (isReaderOpen) {
			changeHeaderFooterBack();
		}
		language = PreferenceConnector.readInteger(this, "Language_id", -1);

		mProgress = (ProgressBar) findViewById(R.id.loading_page);

		if (isReaderOpen) {
			Button btn_infoback = (Button) findViewById(R.id.btn_info_back);
			btn_infoback.setVisibility(View.VISIBLE);
			btn_infoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	private void iniWebView() {
		webView = (WebView) findViewById(R.id.info_image);
		String infoPath = getinfoPath(language);
		if (isLandscape) {
			webView.loadUrl("file:///android_asset/info-land/" + infoPath);
		} else {
			webView.loadUrl("file:///android_asset/info/" + infoPath);
		}
		webView.clearCache(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		webView.getSettings().setLoadWithOverviewMode(true);
		// With overview mode and a wide viewport, an initial scale of 1 percent lets the view
		// settle at the zoom where the whole page width fits.
		webView.setInitialScale(1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mProgress.bringToFront();
				Uri tempPath = Uri.parse(url);
				Log.e("url", url);
				// "url1" links open a mail composer, all other links (also those without a path)
				// the homepage
				if ("url1".equals(tempPath.getLastPathSegment())) {
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { getInfoEmailAddress(language) });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(emailIntent, "Send Mail"));
				} else {
					Intent intent = new Intent(InfoActivity.this,
							HomePage.class);
					// These extras match what HomePage.onCreate reads: inReader makes it load
					// ReaderUrl and hide its arrow, and InfoPage picks the "Homepage" header text.
					intent.putExtra("isReaderOpen", isReaderOpen);
					intent.putExtra("InfoPage", true);
					intent.putExtra("inReader", true);
					// Ids 0 to 4 as in HomePage (0 English, 1 German); -1 and unknown ids give the
					// English link.
					if (language == -1) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_en));
					} else if (language == 0) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_en));
					} else if (language == 1) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_de));
					} else if (language == 2) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_es));
					} else if (language == 3) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_cz));
					} else if (language == 4) {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_it));
					} else {
						intent.putExtra("ReaderUrl", getResources().getString(
								R.string.HomePage_link_en));
					}
					startActivity(intent);
				}
				// Returning true for every link keeps the info page shown in this view while the
				// other activity opens.
				return true;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.GONE);
				// Stored so onConfigurationChanged can keep the spinner hidden once a page has
				// loaded.
				isProgressVisible = false;
				Log.e("info", "onPageFinished");
			}
		});
	}

	/**
	 * Chooses the file from the language field: 3 gives map_cz.html, while -1 and any unknown id
	 * keep map.html, the same file as id 1.
	 */
	private String getinfoPath(int languageID) {
		String infoPath = "map.html";
		if (this.language == 0) {
			infoPath = "map_eng.html";
		} else if (this.language == 1) {
			infoPath = "map.html";
		} else if (this.language == 2) {
			infoPath = "map_es.html";
		} else if (this.language == 3) {
			infoPath = "map_cz.html";
		} else if (this.language == 4) {
			infoPath = "map_it.html";
		}
		return infoPath;
	}

	/**
	 * Uses the same mapping as getinfoPath, so -1 and unknown ids fall back to info_de, although
	 * the homepage link above falls back to English.
	 */
	protected String getInfoEmailAddress(int languageID) {
		String emailAddress = getString(R.string.info_de);
		if (this.language == 0) {
			emailAddress = getString(R.string.info_en);
		} else if (this.language == 1) {
			emailAddress = getString(R.string.info_de);
		} else if (this.language == 2) {
			emailAddress = getString(R.string.info_es);
		} else if (this.language == 3) {
			emailAddress = getString(R.string.info_cz);
		} else if (this.language == 4) {
			emailAddress = getString(R.string.info_it);
		}
		return emailAddress;
	}

	/**
	 * Screen width as a percentage of 1280 in landscape or 900 in portrait, truncated: 720 px in
	 * portrait gives 80.
	 */
	private int getScale() {
		int width = display.getWidth();
		Double val = new Double(width) / new Double(isLandscape ? 1280 : 900);
		val = val * 100d;
		return val.intValue();
	}

	/**
	 * Unlike HomePage's version, this clears the header background with no further condition.
	 */
	public void changeHeaderFooterBack() {
		LinearLayout topfooter = (LinearLayout) findViewById(R.id.header);
		LinearLayout Backgrnd = (LinearLayout) topfooter
				.findViewById(R.id.header_main_layout);
		Backgrnd.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (webView == null) {
		}
	}

	@Override
	protected void onResume() {
		// Marks the info tab as active, then re-reads the language and reloads the page, so a
		// language picked elsewhere takes effect here.
		super.onResume();
		Drawable dr = getResources().getDrawable(R.drawable.info_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		((Button) findViewById(R.id.btn_info)).setCompoundDrawables(null, dr,
				null, null);
		Button btn = (Button) findViewById(R.id.btn_info);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));
		Log.e("OnResume", "OnResume");
		language = PreferenceConnector.readInteger(this, "Language_id", -1);
		iniWebView();
		if (Constants.localeConsInfo != null) {
			Configuration config = new Configuration();
			config.locale = Constants.localeCons;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			// The flag is cleared before refresh, so the restarted activity does not apply the
			// locale and restart a second time.
			Constants.localeConsInfo = null;
			refresh();
		}
	}

	/**
	 * Restarts the activity with its own launching intent and no transition animation, so reloaded
	 * resources use the new locale.
	 */
	public void refresh() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.info);
		// The flag is flipped rather than read from newConfig, so it stays right only while each
		// call here is an orientation change.
		this.isLandscape = !isLandscape;

		if (isReaderOpen) {
			changeHeaderFooterBack();
		}
		// Unlike HomePage, the page is loaded again into the web view from the new layout rather
		// than moved across.
		iniWebView();
		if (isReaderOpen) {
			Button btn_infoback = (Button) findViewById(R.id.btn_info_back);
			btn_infoback.setVisibility(View.VISIBLE);
			btn_infoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mProgress = (ProgressBar) findViewById(R.id.loading_page);
		if (isProgressVisible) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.bringToFront();
		} else {
			mProgress.setVisibility(View.GONE);
		}

		if (isReaderOpen) {
			changeHeaderFooterBack();
		}
		Drawable dr = getResources().getDrawable(R.drawable.info_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		((Button) findViewById(R.id.btn_info)).setCompoundDrawables(null, dr,
				null, null);
		Button btn = (Button) findViewById(R.id.btn_info);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			Log.e("infoDes", "Infodes");
			webView.clearView();
			webView.clearCache(true);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			// Handler() posts to this thread's looper, so the delayed destroy runs on the UI
			// thread after the zoom controls timeout.
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.destroy();
				}
			}, timeout);
		}
		super.onDestroy();
	}

}
