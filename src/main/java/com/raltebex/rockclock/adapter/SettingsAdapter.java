/*
 * Fills the settings list, choosing a layout and click action for each row by its position. On
 * Android M (API 23) or later, an auto-brightness row is inserted at index 3, which shifts terms
 * and conditions from 3 to 4. Click handlers record an analytics event and then share the app,
 * reopen the intro in view-only mode, enable auto-brightness, or open a web page. The context is
 * cast to Activity in several handlers, so it must be one.
 */
package com.raltebex.rockclock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.WelcomeActivity;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.BrightnessSettings;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.ShareHelper;

public class SettingsAdapter extends BaseAdapter {

	String[] shortTitles = new String[]{
		"SHARE THIS APP",
		"REPEAT INTRO ANIMATION",
		"VISIT ACME STUDIO",
		"TERMS & CONDITIONS"
	};
	String[] longTitles = new String[]{
		"SHARE THIS APP",
		"REPEAT INTRO ANIMATION",
		"VISIT ACME STUDIO",
		"ENABLE AUTO BRIGHTNESS",
		"TERMS & CONDITIONS"
	};
	
	private Context	 context;
	/**
	 * Fixed at construction and used to choose between the two title arrays and to place the terms
	 * row.
	 */
	private boolean marshmallowOrLater = false;
	
	public SettingsAdapter(Context context) {
		marshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		this.context	= context;
	}
	
	@Override
	public int getCount() {
		return marshmallowOrLater ? longTitles.length : shortTitles.length;
	}

	@Override
	public Object getItem(int pos) {
		return marshmallowOrLater ? longTitles[pos] : shortTitles[pos];
	}

	@Override
	public long getItemId(int pos) {
		return marshmallowOrLater ? longTitles[pos].hashCode() : shortTitles[pos].hashCode();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		// On API 23 and above this becomes 4. For example, position 3 is the brightness row there
		// but the terms row below API 23.
		int termsPosition = 3;
		
		String title = "";
		
		// if SDK >= marshmallow, there's an extra auto brightness row,
		// so the terms & conditions row moves down by one
		if( marshmallowOrLater ) {
			title = longTitles[position];
			termsPosition++;
		}
		else {
			title = shortTitles[position];
		}
		
		if( position == 0 ) {
			LayoutInflater inflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v							= inflater.inflate(R.layout.listrow_settings_share, null);
			
			final TextView txtTitle = (TextView) v.findViewById(R.id.text_title);
			txtTitle.setText(title);
			txtTitle.setTypeface(FontManager.getInstance(context).headingTypeface);
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tracking
					AnalyticsManager.getInstance(context).trackEvent( (Activity) context, 
																			R.string.generalsettings_category, 
																			R.string.generalsettings_share_event);
					
					shareApp();
				}
			});
		}
		else if( position == 1 ) {
			LayoutInflater inflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v							= inflater.inflate(R.layout.listrow_settings_label_only, null);
			final TextView txtTitle 	= (TextView) v.findViewById(R.id.text_title);
			
			txtTitle.setText(title);
			txtTitle.setTextColor(context.getResources().getColor(android.R.color.white));
			txtTitle.setTypeface(FontManager.getInstance(context).headingTypeface);
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tracking
					AnalyticsManager.getInstance(context).trackEvent( (Activity) context, 
																			R.string.generalsettings_category, 
																			R.string.generalsettings_repeat_intro_event);
					
					Intent intent = new Intent(context, WelcomeActivity.class);
					intent.putExtra("mode", WelcomeActivity.MODE_VIEW_ONLY);
					context.startActivity(intent);
				}
			});
		}
		else if( position == 3 && marshmallowOrLater) {
			LayoutInflater inflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v							= inflater.inflate(R.layout.listrow_settings_label_only, null);
			final TextView txtTitle 	= (TextView) v.findViewById(R.id.text_title);
			
			txtTitle.setText(title);
			txtTitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
			txtTitle.setTypeface(FontManager.getInstance(context).headingTypeface);
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BrightnessSettings.enableAutoBrightness( (Activity) context );
				}
			});
		}
		else if( position == 2 ||  position == termsPosition ) {
			LayoutInflater inflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v							= inflater.inflate(R.layout.listrow_settings_label_only, null);
			final TextView txtTitle 	= (TextView) v.findViewById(R.id.text_title);
			
			txtTitle.setText(title);
			txtTitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
			txtTitle.setTypeface(FontManager.getInstance(context).headingTypeface);
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url;
					
					// Any position other than 2 that reaches this branch is the terms row, which
					// is 3 or 4 depending on the API level.
					if( position != 2) {
						// tracking
						AnalyticsManager.getInstance(context).trackEvent( (Activity) context, 
																				R.string.generalsettings_category, 
																				R.string.generalsettings_tandc_event);
						url = "http://vendor.example/eula.html";
					}
					else {
						// tracking
						AnalyticsManager.getInstance(context).trackEvent( (Activity) context, 
																				R.string.generalsettings_category, 
																				R.string.generalsettings_visit_projectrock_event);
						url = "http://vendor.example/";
					}
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
				}
			});
		}
		else {
			v = null;
		}
		
		
		return v;
	}
	
	/**
	 * Requires a stored goal; its label is appended after a space to the base share text, so a
	 * label "Run 5k" gives the base text followed by " Run 5k".
	 */
	private void shareApp() {
		RockClockDataSource rockClockDataSource	= RockClockDataSource.getInstance(context);
		final RockTimeCountdown goal			= rockClockDataSource.getGoal();
		
		Resources res = context.getResources();
		String shareText = res.getString(R.string.share_goal_base_text);
		shareText += " " + goal.label;

		ShareHelper.share( shareText, (Activity) context );
	}

}
