/*
 * A TextView that draws its text in a typeface loaded from the asset path named by the MAIN_FONT
 * string resource.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;

public class TextViewGeorgiaBold extends TextView {

	/**
	 * Field initializers run after the super constructor and before each constructor body, so res
	 * and font_path are ready when the typeface is built.
	 */
	Resources res = getResources();
	String font_path = res.getString(R.string.MAIN_FONT);
	
	 
	
	public TextViewGeorgiaBold(Context context) {
		super(context.getApplicationContext());
		// A new Typeface is created from assets each time a view is constructed.
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
	public TextViewGeorgiaBold(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
	public TextViewGeorgiaBold(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		
		Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), font_path);
		setTypeface(font);
	}
	
}
