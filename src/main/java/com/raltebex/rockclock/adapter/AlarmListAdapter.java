/*
 * Backs the alarm list. Each Alarm in the supplied list becomes a row whose switch enables or
 * disables it: it passes the alarm to the data source, recolors the row and sets or cancels the
 * alarm through AlarmsHelper. Rock-time alarms get their own layout with a bull icon and play a
 * chant when switched on. Other alarms route touches to a gesture detector: a tap opens
 * AlarmTimeEditActivity for that alarm, and a long press opens an action mode that deletes it and
 * reloads the list. The context is cast to Activity for analytics and for the action mode.
 */
package com.raltebex.rockclock.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.AlarmTimeEditActivity;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.SoundManager;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter{	
	private Context context;
	private List<Alarm> alarms;
	private Typeface titleTypeface;
	private Typeface subtitleTypeface;
	/**
	 * Read only in getView's rock-time branch. enterEditMode and exitEditMode do not notify the
	 * list, so a change shows only when rows are next rebuilt.
	 */
	private boolean editMode = false;

	/**
	 * The context must be an Activity, because the switch listeners and the long-press handler
	 * cast it. The typefaces are fetched once here and shared by every row.
	 */
	public AlarmListAdapter (Context aContext){
		context = aContext;
		titleTypeface = FontManager.getInstance(aContext).headingTypeface;
		subtitleTypeface = FontManager.getInstance(aContext).bodyTypeface;		
	}

	public void enterEditMode(){
		editMode = true;		
	}

	public void exitEditMode(){
		editMode = false;
	}

	/**
	 * Stores the caller's list itself and must run before the list first calls getCount, which
	 * dereferences it. Deleting an alarm replaces this field with the list returned by
	 * getSortedAlarms.
	 */
	public void setAlarms(List<Alarm> alarmList) {
		this.alarms = alarmList;
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the alarm's hashCode as the id, so the id follows the alarm object rather than its
		// position.
		return alarms.get(position).hashCode();
	}

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused. Each row's
		// listeners therefore close over that position's own alarm, views and data source.
		final View rowView;
		final RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		final Alarm alarm = alarms.get(position);

		if(alarm.isRockTime){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listrow_alarm_rocktime, null);
			final TextView title = (TextView) rowView.findViewById(R.id.text_alarm_title);
			title.setTypeface(titleTypeface);

			final TextView subtitle = (TextView) rowView.findViewById(R.id.text_alarm_subtitle);
			subtitle.setTypeface(subtitleTypeface);
			subtitle.setText(alarms.get(position).formatTime());

			final ImageView bullIcon = (ImageView) rowView.findViewById(R.id.bull_icon);
			if(alarm.isEnabled){
				bullIcon.setImageResource(R.drawable.logo_bull_rock_time_orange);
			}else{
				bullIcon.setImageResource(R.drawable.logo_bull_rock_time);
			}

			final SwitchCompat alarmSwitch = (SwitchCompat) rowView.findViewById(R.id.switch_alarm);
			// The checked state is restored before the listener is attached below. Drawing the row
			// therefore does not fire onCheckedChanged, and does not update or reschedule the
			// alarm.
			alarmSwitch.setChecked(alarm.isEnabled);

			if(editMode){
				alarmSwitch.setVisibility(View.GONE);
			}else{
				alarmSwitch.setVisibility(View.VISIBLE);
			}
			final ViewGroup switchSwapArea = (ViewGroup) rowView.findViewById(R.id.switch_container);
			// Taps on the wider container toggle the switch. Toggling fires the checked-change
			// listener just as a direct tap on the switch would.
			switchSwapArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("AlarmListAdapter", "clicked on the container area");	
					alarmSwitch.toggle();
				}
			});
			
			if(alarm.isEnabled){
				title.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
				subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
				// In this branch the white thumb filter is applied only to enabled alarms, while
				// the plain-alarm branch applies it to every row.
				alarmSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			} else{
				title.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
				subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
			}

			alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// isEnabled is set on the shared Alarm before updateAlarm, so the stored
					// record carries the new state. Setting or cancelling goes through the
					// application context, not the Activity.
					if(isChecked){

						AnalyticsManager.getInstance(context).trackEvent((Activity) context, R.string.home_category, R.string.home_time_enabled_event);

						SoundManager.getInstance(context).playRockTimeChant();

						bullIcon.setImageResource(R.drawable.logo_bull_rock_time_orange);
						alarm.isEnabled = true;
						dataSource.updateAlarm(alarm);

						title.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
						subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
						alarmSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
						AlarmsHelper.setAlarm(alarm, context.getApplicationContext());
					} else{
						alarm.isEnabled = false;
						bullIcon.setImageResource(R.drawable.logo_bull_rock_time);
						dataSource.updateAlarm(alarm);
						title.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
						subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
						AlarmsHelper.cancelAlarm(context.getApplicationContext(), alarm);
					}
				}
			});						
		}else{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listrow_alarm, null);
			// Plain rows send every touch to a detector bound to this row's alarm. The detector
			// maps a tap to editing and a long press to deletion.
			final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new AlarmRowGestureListener(alarm));

			rowView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns the detector's result, so events it does not consume fall through to
					// the row's own touch handling.
					return gestureDetector.onTouchEvent(event);
				}
			});
			
			final TextView title = (TextView) rowView.findViewById(R.id.text_alarm_title);
			title.setTypeface(titleTypeface);
			title.setText(alarms.get(position).formatTime());

			final TextView subtitle = (TextView) rowView.findViewById(R.id.text_alarm_subtitle);
			subtitle.setTypeface(subtitleTypeface);
			final SwitchCompat alarmSwitch = (SwitchCompat) rowView.findViewById(R.id.switch_alarm);
			// Set before the listener exists below, so building a row never triggers an update or
			// reschedule.
			alarmSwitch.setChecked(alarm.isEnabled);
			
			alarmSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			if(alarm.isEnabled){
				title.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));		
				subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));	
			} else{
				title.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
				subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
			}

			alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						AnalyticsManager.getInstance(context).trackEvent((Activity) context, R.string.home_category, R.string.home_time_enabled_event);						

						alarm.isEnabled = true;
						dataSource.updateAlarm(alarm);
						title.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
						subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
						alarmSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
						AlarmsHelper.setAlarm(alarm, context.getApplicationContext());
					} else{
						alarm.isEnabled = false;
						dataSource.updateAlarm(alarm);
						title.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
						subtitle.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
						AlarmsHelper.cancelAlarm(context.getApplicationContext(), alarm);
					}
				}
			});									
			final ViewGroup switchSwapArea = (ViewGroup) rowView.findViewById(R.id.switch_container);
			switchSwapArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("AlarmListAdapter", "clicked on the container area");	
					alarmSwitch.toggle();
				}
			});
		}
		return rowView;

	}

	/**
	 * Per-row gesture handler. It is an inner class so the delete action can replace the adapter's
	 * alarms field and notify the adapter.
	 */
	public class AlarmRowGestureListener extends GestureDetector.SimpleOnGestureListener {

		private Alarm alarm;
		
		private AlarmRowGestureListener(Alarm alarmObj) {
			alarm = alarmObj;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Intent intent = new Intent(context, AlarmTimeEditActivity.class);
			intent.putExtra("alarmId", alarm.id);
			intent.putExtra("mode", 2);
			// With CLEAR_TOP, if an AlarmTimeEditActivity is already in the task, the activities
			// above it are cleared and it receives this intent rather than a new copy being
			// stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			
			String debugTag = "AlarmListAdapter";
			Log.d(debugTag, "onSingleTapUp: X=" + String.valueOf(e.getX()) + ", Y=" + String.valueOf(e.getY()));
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			final String debugTag = "AlarmListAdapter";
			
			((Activity) context).startActionMode(new ActionMode.Callback() {
												
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					Log.d(debugTag, "action mode destroyed");					
				}
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					mode.getMenuInflater().inflate(R.menu.menu_alarm_delete, menu);
					
					Log.d(null, "Menu Inflado");
					// Returning true lets the action mode start with the delete menu. Returning
					// false would abort it.
					return true; 
				}
				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
										
					// The clicked item is never inspected, so any item in the menu runs the
					// delete.
					RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
					
					SessionState session = SessionState.getInstance(context);
					// A match with the snoozing alarm is only logged, and the session state is
					// left unchanged.
					if(session.loaded && session.snoozingAlarmId == alarm.id){
						Log.d(debugTag, "cleared the snoozing alarm");
					}					
					// The alarm is cancelled using the in-memory object before its record is
					// deleted by id.
					AlarmsHelper.cancelAlarm(context, alarm);
					Log.d(debugTag, "called on prepare action on clicked");	
					
					dataSource.deleteAlarm(alarm.id);	
					
					// Replaces the adapter's list with the data source's sorted alarms.
					// notifyDataSetChanged then rebuilds every row from that list, so getCount
					// reflects the deletion.
					alarms = dataSource.getSortedAlarms();
					
					AlarmListAdapter.this.notifyDataSetChanged();
					
					// Finishing the mode closes the contextual bar, which then calls
					// onDestroyActionMode.
					mode.finish();
					
					return true; 
				}
				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					Log.d(debugTag, "called on prepare action mode");	
					// False reports that the menu was not changed; onCreateActionMode has already
					// filled it.
					return false; 
				}
			});

			Log.d(debugTag, "onLongPress: X=" + String.valueOf(e.getX()) + ", Y=" + String.valueOf(e.getY()));
		}
	}
}
