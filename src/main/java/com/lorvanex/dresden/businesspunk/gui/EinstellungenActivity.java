package com.lorvanex.dresden.businesspunk.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.tools.Constants;
import com.lorvanex.dresden.businesspunk.tools.PreferenceConnector;

import java.util.Locale;

/**
 * The Class EinstellungenActivity is use for set language of application.
 */
public class EinstellungenActivity extends BusinessPunkBase {

	/**
	 * Int value used in ID variable. When open the choose language dialog then
	 * onCreateDialog function is called with id 1.
	 */
	private static final int SHOW_DLG_ONCLICK = 1;
	/** The m_dlg_menu. */
	private Dialog m_dlg_menu = null;
	/** The language_check. */
	static private final String languageCheck = "language_check";
	/** The selected language index. */
	private static int SelectedIndex = 0;
	/** The display. */
	Display display;

	Locale locale;

	/**
	 * Set the content view for Einstellungen and register the click listener on
	 * local button. Reads the stored language from preference and updates the
	 * label for the current selected language. {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.einstellungen);
		final TextView btn_local_name = (TextView) findViewById(R.id.btn_local_name);

		// The stored value is an index into R.array.language; -1 means no language has been saved
		// yet.
		int initial_language_label = PreferenceConnector.readInteger(this, "Language_id", -1);
		if (initial_language_label == -1) {
			btn_local_name.setText(" ");
		} else {
			String[] arry = getResources().getStringArray(R.array.language);
			String Selected_Lang = arry[initial_language_label];
			btn_local_name.setText(Selected_Lang);
		}

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.btn_local);
		/* Set onclick listener on local button */
		rl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(SHOW_DLG_ONCLICK);
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		if (BusinessPunkBase.isReaderOpen) {
			changeHeaderFooterBack();
		}

	}

	/**
	 * Make the header background transparent when reader is open.
	 */
	public void changeHeaderFooterBack() {
		/* get header linear layout object */
		LinearLayout header_layout = ((LinearLayout) findViewById(R.id.header).findViewById(R.id.header_main_layout));
		/* make header background transparent */
		header_layout.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Finish the activity when it is stopped. {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		// finish() runs before super.onStop(), so this screen never survives being stopped.
		finish();
		super.onStop();
	}

	/**
	 * On activity resume just change the background for footer icon. {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/* Highlight the settings footer button. */
		Drawable dr = getResources().getDrawable(R.drawable.einstellungen_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		((Button) findViewById(R.id.btn_Einstellungene)).setCompoundDrawables(null, dr, null, null);
		Button btn = (Button) findViewById(R.id.btn_Einstellungene);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));

	}

	/** This method calls at onPause {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Set the content view for Einstellungen again and reapply the stored
	 * language. {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.einstellungen);
		// The new layout's language row needs its listener again; with a saved language the
		// refresh below restarts the screen anyway.
		findViewById(R.id.btn_local).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(SHOW_DLG_ONCLICK);
			}
		});

		// Orientation is toggled rather than read, so it stays right only if every change flips
		// it.
		isLandscape = !isLandscape;

		if (BusinessPunkBase.isReaderOpen) {
			changeHeaderFooterBack();
		}

		if (BusinessPunkBase.isReaderOpen) {
			changeHeaderFooterBack();
		}

		/* Highlight the settings footer button. */
		Drawable dr = getResources().getDrawable(R.drawable.einstellungen_active);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		((Button) findViewById(R.id.btn_Einstellungene)).setCompoundDrawables(null, dr, null, null);
		Button btn = (Button) findViewById(R.id.btn_Einstellungene);
		btn.setTextColor(getResources().getColor(R.color.header_Text_color));

		// The same index is read against language_values here, so the language and language_values
		// arrays must keep matching positions.
		int language = PreferenceConnector.readInteger(this, "Language_id", -1);
		if (language != -1) {
			String[] arry = getResources().getStringArray(R.array.language_values);
			String Selected_Lang = arry[language];
			locale = new Locale(Selected_Lang);
			Constants.localeCons = new Locale(Selected_Lang);
			Constants.localeConsInfo = new Locale(Selected_Lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			// refresh() restarts the activity so the new locale takes effect in all its views.
			refresh();
		}

	}

	/**
	 * To destroy the activity objects when activity close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Creates the dialog.
	 * 
	 * @param id
	 *            the id for the global static dialog IDs. When open the language
	 *            dialog then the id passed to this function is 1. This function
	 *            will open a single choice language dialog with an OK button.
	 *            If the id passed is not matching then no dialog is created.
	 * @return the dialog which is created with id passed. {@inheritDoc}
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dlg = null;
		switch (id) {
		case (SHOW_DLG_ONCLICK): {
			int language = PreferenceConnector.readInteger(this, "Language_id", -1);
			// OK without a tap keeps the preselected language (English when none is saved).
			SelectedIndex = Math.max(language, 0);

			// The saved index preselects the item; -1 shows no item checked.
			dlg = new AlertDialog.Builder(this).setTitle(R.string.settingstitle)
					.setSingleChoiceItems(R.array.language, language, new DialogSelectionClickHandler()).setPositiveButton("OK", new DialogButtonClickHandler()).create();

			m_dlg_menu = dlg;
			break;
		}
		}
		return dlg;
	}

	/**
	 * Refresh.
	 */
	void refresh() {
		// The same intent is reused without animation, so the restart looks like an in-place
		// reload.
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	/**
	 * Handles the OK button of the language dialog.
	 */
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		/**
		 * This method will be invoked when a button in the dialog is clicked. This
		 * function is used for OK button because after selecting language from language
		 * dialog click on OK button will triggers this function.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param clicked
		 *            The button that was clicked. {@inheritDoc}
		 */
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				Log.e("DialogButtonClickHandler", "DialogButtonClickHandler");
				// Only the language dialog built in onCreateDialog is handled.
				if (dialog == m_dlg_menu) {
					final String[] arry = getResources().getStringArray(R.array.language_values); // Select among values
					// SelectedIndex is the preselected language until an item is tapped.
					final String Selected_Lang = arry[SelectedIndex];

					PreferenceConnector.writeInteger(EinstellungenActivity.this, "Language_id", SelectedIndex);

					Log.e("Selected_Lang", Selected_Lang);
					locale = new Locale(Selected_Lang);
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					Constants.localeCons = new Locale(Selected_Lang);
					Constants.localeConsInfo = new Locale(Selected_Lang);
					// The dialog is removed, not just dismissed, so the next showDialog builds it
					// again with the new preselection.
					EinstellungenActivity.this.removeDialog(SHOW_DLG_ONCLICK);
					refresh();

				}
				break;

			}
		}
	}

	/**
	 * Remembers the language chosen in the language dialog.
	 */
	private final class DialogSelectionClickHandler implements DialogInterface.OnClickListener {
		/**
		 * This method will be invoked when a item in the dialog is clicked. This
		 * function is used for language selection from the list on Einstellungen
		 * Activity.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param which
		 *            The position of the item clicked. {@inheritDoc}
		 */
		public void onClick(DialogInterface dialog, int which) {

			// Only remembers the choice; nothing is saved or applied until OK is pressed.
			SelectedIndex = which;

			Log.e("SelectedIndex", String.valueOf(SelectedIndex));
		}
	}
}
