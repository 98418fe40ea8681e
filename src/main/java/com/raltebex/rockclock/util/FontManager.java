/*
 * Lazily builds one shared holder for a heading typeface, a body typeface and five font sizes read
 * from dimension resources. It then maps a text's length to a size and a line spacing, so longer
 * texts render smaller.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.graphics.Typeface;

import com.raltebex.rockclock.R;

public class FontManager {
	private static FontManager instance = null;
	public Typeface headingTypeface;
	public Typeface bodyTypeface;
	
	public float fontSizeXl = 0;
	public float fontSizeL = 0;
	public float fontSizeM = 0;
	public float fontSizeS = 0;
	public float fontSizeXs = 0;
	
	public static FontManager getInstance(final Context context){
		if (instance == null){
			// Only the first caller's context is used for loading; later calls return the cached
			// instance and ignore their context.
			instance = new FontManager();
			
			instance.headingTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
			instance.bodyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Glegoo-Regular.otf");
			
			instance.fontSizeXl = context.getResources().getDimension(R.dimen.font_size_xl);
			instance.fontSizeL = context.getResources().getDimension(R.dimen.font_size_l);
			instance.fontSizeM = context.getResources().getDimension(R.dimen.font_size_m);
			instance.fontSizeS = context.getResources().getDimension(R.dimen.font_size_s);
			instance.fontSizeXs = context.getResources().getDimension(R.dimen.font_size_xs);
			
	    } else {
			return instance;
		}
		
		return instance;
	}
	
	public float getFontSizeForText(final String text){
		float finalSize = 0;
		
		// Length bands are inclusive: 20 characters gives XL, 30 gives L, 58 gives M, 80 gives S,
		// and 81 or more gives XS.
		if (text.length() <= 20)
			finalSize = fontSizeXl;
		else if (text.length() <= 40)
			finalSize = fontSizeL;
		else if (text.length() <= 58)
			finalSize = fontSizeM;
		else if (text.length() <= 80)
			finalSize = fontSizeS;
		else
			finalSize = fontSizeXs;
		
		return finalSize;
	}
	
	public float getLineSpacingForText(final String text){
		float finalLineSpacing = 0;
		
		// Uses the same 20-character cut as the largest size band.
		if (text.length() <= 20){
			//tighter line spacing for short texts
			finalLineSpacing = 0.8f;
		}else{
			finalLineSpacing = 1.0f;
		}
		
		return finalLineSpacing;
	}
}
