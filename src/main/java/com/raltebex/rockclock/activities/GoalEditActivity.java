/*
 * Lets the user type a goal, or pick one from RecommendedGoalsActivity, then saves it and moves on
 * to GoalSelectDateActivity. onCreate reads the mode, loads the stored goal into the field and
 * attaches two text watchers. One strips newlines and logs the first typing in intro mode; the
 * other shows the save-blocking overlay while the text is blank. showOverlay and hideOverlay share
 * the overlayHidden flag, so each acts only on a real change. A "newGoal" extra clears the field
 * and is passed on to the date screen.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

public class GoalEditActivity extends android.support.v7.app.AppCompatActivity {

	private EditText goalEditText;
	private TextView recommendedProjectsText;
	private Button footerButton;
	private Context context;
	private Activity activity;
	private View overlaySaveButton;
	/**
	 * 1 is the intro flow and the default; it selects which analytics page and events are logged
	 * and is passed on to the date screen.
	 */
	private int mode = 1;
	/**
	 * Starts false, so showOverlay does nothing until hideOverlay has run at least once.
	 */
	private boolean overlayHidden = false;
	private boolean isNewGoal = false;
	/**
	 * Makes the typing event fire once per activity instance, on the first non-empty text.
	 */
	private boolean typeEventLogged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;
		setContentView(R.layout.activity_goal_edit);
		
		Typeface telegraf = FontManager.getInstance(this).headingTypeface;

		Intent intent = getIntent();
		if ((intent.getExtras() != null) && (intent.hasExtra("mode"))) {
			mode = intent.getIntExtra("mode", 1);
		}
		
		if (mode == 1) {
			System.gc();
			Log.d("RCLK:GoalEditActivity", "intro mode");
			AnalyticsManager.getInstance(context).trackPage(this, R.string.setproject_path);
		} else {
			Log.d("RCLK:GoalEditActivity", "non intro mode: " + mode);
			AnalyticsManager.getInstance(context).trackPage(this, R.string.editproject_path);
		}
		
		overlaySaveButton = findViewById(R.id.overlay_save_button);

		
		goalEditText = (EditText) findViewById(R.id.edit_text_goal);
		goalEditText.setTypeface(telegraf);
		goalEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			// Prevent the user from entering newline
			@Override
			public void afterTextChanged(Editable s) {
				if (mode == 1) {
					if ((!typeEventLogged) && (s.length() > 0)) {
						typeEventLogged = true;
						AnalyticsManager.getInstance(context).trackEvent((Activity)context, R.string.setproject_category, R.string.setproject_type_event );	
					}
				}
				final int count = s.length();
			    // Walks from the end so a removal only shifts characters already checked. For
			    // example, "a\nb" checks "b", then removes the "\n" at index 1, leaving "ab".
			    for (int i=count;i>0;i--) {
			        final CharSequence inputChar =  s.subSequence(i-1, i);
			        if(inputChar.toString().equals("\n")){
			        	s.replace(i-1, i, "");
			        }
			    }
			}
		});

		recommendedProjectsText = (TextView) findViewById(R.id.text_recommended_projects);
		recommendedProjectsText.setTypeface(telegraf);
		
		footerButton = (Button) findViewById(R.id.button_footer);
		footerButton.setTypeface(telegraf);
		footerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSelectDate();	
			}
		});
		
		TextView headerText = (TextView) findViewById(R.id.text_goal_edit_header);
		headerText.setTypeface(telegraf);
	
		ActionBarStyler.styleActionBar(this.getSupportActionBar(), getResources().getString(R.string.title_activity_goal_edit), context);
				
		ViewGroup chooseRecommendedContainer = (ViewGroup)findViewById(R.id.container_rec_projects);
		chooseRecommendedContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 1) {
					AnalyticsManager.getInstance(context).trackEvent(activity, R.string.setproject_category, R.string.setproject_recos_event);
				} else {
					AnalyticsManager.getInstance(context).trackEvent(activity, R.string.editproject_category, R.string.editproject_recos_event);
				}
				Intent intent = new Intent(context, RecommendedGoalsActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(this.getResources().getColor(R.color.black));
		}
		
		// A stored non-blank label is restored and the overlay hidden directly, because the
		// watcher that toggles the overlay is only attached below.
		RockTimeCountdown goal = RockClockDataSource.getInstance(context).getGoal();
		if ((goal.label != null) && (goal.label.trim().length() > 0)) {
			goalEditText.setText(goal.label);
			this.hideOverlay();
		}
		// Shows the overlay while the text is empty or only whitespace and hides it otherwise.
		goalEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if ( (goalEditText.getText().toString() == null) || (goalEditText.getText().toString().trim().length() <= 0) ) {
					showOverlay();
				} else {
					hideOverlay();
				}
			}
			
		});
		Bundle bundle = intent.getExtras();
		// The new-goal flow discards the label just loaded; setText("") already triggers the
		// watcher above, so the explicit showOverlay only matters if the overlay was still hidden.
		// The extra is removed from the intent after it is read.
		if ((bundle != null) && (intent.hasExtra("newGoal"))) {
			isNewGoal = true;
			Log.d("RCLK:GoalEditActivity", "is new goal flow");
			intent.removeExtra("newGoal");
			goalEditText.setText("");
			showOverlay();
		} else {
			Log.d("RCLK:GoalEditActivity", "newGoal is :" + isNewGoal);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Acts only when the overlay is currently hidden, so repeated calls from the watcher change
	 * nothing.
	 */
	private void showOverlay() {
		if (overlayHidden == true) {
			overlaySaveButton.setVisibility(View.VISIBLE);
			this.onOverlayShown();
			overlayHidden = false;
		}
	}
	
	private void onOverlayShown() {
	}
	
	private void hideOverlay() {
		if (overlayHidden == false) {
			overlaySaveButton.setVisibility(View.GONE);
			overlayHidden = true;
		}
	}

	/**
	 * Logs the lower-cased text as an analytics label (an empty string when there is no text) and
	 * plays the tap sound. It then writes the text into the shared goal and calls saveGoal before
	 * starting the date screen with the same mode and, for a new goal, the "newGoal" flag.
	 */
	private void goToSelectDate() {
		if (mode == 1) {
			AnalyticsManager.getInstance(context).trackEvent(activity, R.string.setproject_category, R.string.goal_edit_next_event );		
		}
		String analyticsLabel = goalEditText.getText().toString();
		if (TextUtils.isEmpty(analyticsLabel) ) {
			analyticsLabel = "";
		} else {
			analyticsLabel = analyticsLabel.toLowerCase();
		}
		AnalyticsManager.getInstance(context).trackEvent(activity, R.string.setproject_category, R.string.setproject_goal_text_selection, analyticsLabel );		

		SoundManager.getInstance(context).playTapSound(context);

		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		dataSource.getGoal().label = goalEditText.getText().toString();
		dataSource.saveGoal();
		
		Intent intent = new Intent(context, GoalSelectDateActivity.class);
		intent.putExtra("mode", mode);
		if (isNewGoal == true) {
			intent.putExtra("newGoal", true);
		}
		startActivity(intent);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the action bar shows no menu items.
		return true;	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("RCLK:GoalEditActivity", "called on configuration changed");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("RCLK:GoalEditActivity", "got request code: " + requestCode);
		switch(requestCode) { 
			// Request code 1 is the recommended-goals screen. A returned "goalText" replaces the
			// field text, which runs both watchers, so non-blank text also hides the overlay.
			case (1) : { 
				if ((data != null) && (data.getExtras() != null)) {
					String goalText = data.getStringExtra("goalText");
					if (goalText != null) {
						goalEditText.setText(goalText);
					} 
					data.removeExtra("goalText");
				}
				break; 
			} 
		} 
	} 
}
