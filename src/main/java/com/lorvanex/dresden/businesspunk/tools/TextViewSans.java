/*
 * A TextView whose text uses the typeface at the asset path named by the SANS_BOLD_FONT string
 * resource.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;

public class TextViewSans extends TextView {

	/**
	 * Initialized after super returns and before each constructor body, so font_path is set before
	 * createFromAsset reads it.
	 */
	Resources res = getResources();
	String font_path = res.getString(R.string.SANS_BOLD_FONT);
	
	public TextViewSans(Context context) {
		// Built on the application context, so assets and resources come from the app rather than
		// from the passed context.
		super(context.getApplicationContext());
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
	public TextViewSans(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
	public TextViewSans(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
}
