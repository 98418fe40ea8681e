/*
 * Lets the user set the time and tone of one alarm, then stores the alarm and schedules it.
 * onCreate wires the views and loads the alarm named by the "alarmId" extra, or creates a new
 * Alarm. onResume and the time picker both feed into updateViews, which switches the screen
 * between an unset state (hour below zero) and a set one. The tone chooser reports back through
 * onActivityResult with request code 1. The save button calls saveAlarm, then either moves on to
 * MainActivity when mode is 1 or finishes. The menu's delete item is shown only for an alarm whose
 * id is above zero.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.LabelValue;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

import java.util.Calendar;

public class AlarmTimeEditActivity extends android.support.v7.app.AppCompatActivity {

	private Context context;
	private Activity activity;
	private TextView alarmDisplay;
	private TextView minuteText;
	private TextView hourText;
	private TextView amPmText;
	private TextView toneNameText;
	private TextView headerText;
	private TextView alarmEditText;
	private TextView alarmSetText;
	private ImageView greySeparator;
	private ImageView orangeSeparator;
	private ViewGroup alarmTimeContainer;
	private Button saveButton;
	private View overlaySaveButton;
	/**
	 * 1 is the intro flow and the default when the launching intent has no "mode" extra; any other
	 * value makes the save button simply finish this screen.
	 */
	private int mode = 1;
	
	/**
	 * onCreate always leaves this non-null, either from the data source or as a new Alarm, so
	 * later callbacks read it without a check.
	 */
	private Alarm alarm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;
		AnalyticsManager.getInstance(this).trackPage(this, R.string.alarm_path);
		
		Typeface telegraf = FontManager.getInstance(this).headingTypeface;
		// Status bar colouring needs API 21, so older devices keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(this.getResources().getColor(R.color.black));
		}
		setContentView(R.layout.activity_alarm_time_edit);
		
		alarmDisplay = (TextView) findViewById(R.id.text_alarm_display);
		alarmDisplay.setTypeface(telegraf);
		minuteText = (TextView) findViewById(R.id.text_time_minute);
		minuteText.setTypeface(telegraf);
		hourText = (TextView) findViewById(R.id.text_time_hour);
		hourText.setTypeface(telegraf);
		alarmEditText = (TextView) findViewById(R.id.text_alarm_edit);
		alarmEditText.setTypeface(telegraf);
		alarmSetText = (TextView) findViewById(R.id.text_alarm_set);
		alarmSetText.setTypeface(telegraf);
		amPmText = (TextView) findViewById(R.id.text_am_pm);
		amPmText.setTypeface(telegraf);
		
		overlaySaveButton = findViewById(R.id.overlay_save_button);
		// Returning true consumes every touch, so the save button under the overlay can't be
		// pressed while the overlay is visible; updateViews hides the overlay once an hour is set.
		overlaySaveButton.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		orangeSeparator = (ImageView) findViewById(R.id.time_separator_orange);
		greySeparator = (ImageView) findViewById(R.id.time_separator_grey);
		
		alarmTimeContainer = (ViewGroup)findViewById(R.id.container_alarm_time);
		alarmTimeContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final false asks for a 12-hour picker to match the am/pm label; the listener
				// writes the picked 24-hour values straight into alarm and redraws.
				TimePickerDialog tpd = new TimePickerDialog(context, 
	                 AlertDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							alarm.hour = hourOfDay;
							alarm.minute = minute;
							updateViews();
						}
					}, alarm.hour, alarm.minute, false);
					
				// An hour below zero marks an alarm with no time yet, so the picker opens at the
				// current clock time instead of the stored values.
				if ((alarm == null) || (alarm.hour < 0)) {
					Calendar now = Calendar.getInstance();
					tpd.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
					Log.d("RCLK:AlarmTimeEdit", "setting current time");
				}
				tpd.show();	
			}
		});
		saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setTypeface(telegraf);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAlarm();
				RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
				// In intro mode the completed intro is recorded and MainActivity starts on a
				// cleared task, so back cannot return to the intro screens.
				if (mode == 1) {
					Log.d("RCLK:AlarmTimeEdit", "is in intro mode");
					dataSource.markCompletedIntro();
					Intent intent = new Intent(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});

		ViewGroup chooseToneContainer = (ViewGroup)findViewById(R.id.container_choose_tone);
		chooseToneContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.alarm_category, R.string.alarm_ringtone_event);
				Intent intent = new Intent(context, SelectToneActivity.class);
				// The current tone key is passed along, and request code 1 below is the one
				// onActivityResult matches when it reads the returned "toneId".
				intent.putExtra("toneId", alarm.tone);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mode", 2);
				startActivityForResult(intent, 1);
			}
		});
	
		ActionBarStyler.styleActionBar(this.getSupportActionBar(), "ALARM", context);

		toneNameText = (TextView)findViewById(R.id.tone_name);
		toneNameText.setTypeface(telegraf);
		
		headerText = (TextView) findViewById(R.id.text_alarm_header);
		headerText.setTypeface(telegraf);
		
		Intent intent = getIntent();
		if ((intent.getExtras() != null) && (intent.hasExtra("mode"))) {
			mode = intent.getIntExtra("mode", 1);
		}
		
		if (intent.getExtras() != null) {
			// A missing "alarmId" reads as 0, and the id > 0 check treats that as no alarm to
			// load.
			Long id = intent.getExtras().getLong("alarmId");
			if ((id != null) && (id > 0)) {
				Log.d("RCLK:AlarmTimeEdit", "got alarm id: " + id);
				alarm  = RockClockDataSource.getInstance(context).getAlarm(id);
				if (alarm != null) {
					alarmDisplay.setText(alarm.formatTime());
				} else {
					Log.d("RCLK:AlarmTimeEdit", "error couldn't find alarm for that id: " + id);
				}
			}
		}
		// Also covers a lookup that found nothing, so editing continues on a blank alarm.
		if (alarm == null) {
			this.alarm = new Alarm();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateViews();
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		Log.d("RCLK:AlarmTimeEdit", "onresume alarm tone is:" + alarm.tone);
		// If the stored tone key is unknown, the default tone's label is shown instead; alarm.tone
		// itself is left unchanged.
		LabelValue lv = dataSource.getToneByKey(alarm.tone);
		if (lv == null) {
			Log.d("RCLK:AlarmTimeEdit", "getting default tone because tone wasn't found");
			lv = dataSource.getDefaultTone();
		}
		toneNameText.setText(lv.value);
	}
	
	/**
	 * Derives the whole time display from alarm.hour. Below zero it shows grey digits, the set
	 * label, the grey separator and the save-blocking overlay. Otherwise it shows orange digits,
	 * the edit label, am/pm and the orange separator, and it removes the overlay.
	 */
	private void updateViews() {
		if (alarm.hour < 0) {
			this.amPmText.setVisibility(View.GONE);
			this.alarmEditText.setVisibility(View.GONE);
			this.alarmSetText.setVisibility(View.VISIBLE);
			minuteText.setTextColor(getResources().getColor(R.color.rock_clock_grey));
			hourText.setTextColor(getResources().getColor(R.color.rock_clock_grey));
			this.orangeSeparator.setVisibility(View.GONE);
			this.greySeparator.setVisibility(View.VISIBLE);
			this.overlaySaveButton.setVisibility(View.VISIBLE);
		} else {
			this.hourText.setText(alarm.getHourText());
			this.minuteText.setText(alarm.getMinuteText());
			this.amPmText.setVisibility(View.VISIBLE);
			minuteText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
			hourText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
			this.alarmEditText.setVisibility(View.VISIBLE);
			this.alarmSetText.setVisibility(View.GONE);
			
			// hour runs 0 to 23 here: 12 gives pm, 11 gives am, and 0 (midnight) gives am.
			if (alarm.hour >= 12) {
				this.amPmText.setText("pm");
			} else {
				this.amPmText.setText("am");
			}
			this.orangeSeparator.setVisibility(View.VISIBLE);
			this.greySeparator.setVisibility(View.GONE);
			this.overlaySaveButton.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("RCLK:AlarmTimeEdit", "called on configuration changed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_goal_edit,menu);
		MenuItem item = menu.findItem(R.id.action_delete);
		item.setVisible(false);
		// Delete is offered only for an alarm that already has a stored id.
		if (alarm.id > 0) {
			item.setVisible(true);
		}
		return true;	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item is handled as delete, and only for a stored alarm; true is returned
		// either way, so the selection is consumed.
		if (alarm.id > 0) {
			Log.d("RCLK:AlarmTimeEdit", "deleted alarm");
			RockClockDataSource.getInstance(context).deleteAlarm(alarm.id);
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("RCLK:AlarmTimeEdit", "got request code: " + requestCode);
		switch(requestCode) { 
			case (1) : { 
				if ((data != null) && (data.getExtras() != null)) {
					String toneId = data.getStringExtra("toneId");
					if (toneId != null) {
						RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());
						LabelValue lv = dataSource.getToneByKey(toneId);
						Log.d("RCLK:AlarmTimeEdit", "The tone name is: " + lv.value);
						toneNameText.setText(lv.value);
						Log.d("RCLK:AlarmTimeEdit", "chose a tone: " + toneId);
						alarm.tone = toneId;
						// A stored alarm gets the new tone saved at once; a new alarm keeps it in
						// memory until saveAlarm inserts it.
						if (alarm.id > 0) {
							Log.d("RCLK:AlarmTimeEdit", "saving alarm");
							dataSource.updateAlarm(alarm);
						} else {
							Log.d("RCLK:AlarmTimeEdit", "not saving, alarm not yet created");
						}
						data.removeExtra("toneId");
					} else {
						Log.d("RCLK:AlarmTimeEdit", "didn't choose a tone");
					}
				} else {
						Log.d("RCLK:AlarmTimeEdit", "no extras");
				}
				break;
			} 
		}
	}
	
	/**
	 * Marks the alarm enabled and inserts it when id is below zero, taking the returned id;
	 * otherwise it updates the alarm, so an id of exactly 0 takes the update path. The alarm is
	 * handed to AlarmsHelper only after that, so scheduling sees the assigned id.
	 */
	private void saveAlarm() {
		AnalyticsManager.getInstance(context).trackEvent(activity, R.string.alarm_category, R.string.alarm_set_event );
		SoundManager.getInstance(context).playTapSound(context);
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		alarm.isEnabled = true;
		if (alarm.id < 0) {
			//new alarm
			alarm.id = dataSource.insertAlarm(alarm);
			alarm.updateTimeText();
			Log.d("RCLK:AlarmTimeEdit","created new alarm with id:" + alarm.id);
		} else {
			//update existing alarm
			dataSource.updateAlarm(alarm);
		}
		//now schedule the alarm
		AlarmsHelper.setAlarm(alarm, this.getApplicationContext());
		


	}
}
