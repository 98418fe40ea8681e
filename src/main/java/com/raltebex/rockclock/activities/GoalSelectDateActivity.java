/*
 * Lets the user pick a goal's target date, or choose to have no end date, then saves it to the
 * shared goal and moves on to the next screen. onCreate reads the "mode" and "newGoal" intent
 * extras, fills the selection fields from the stored goal (or clears them for a new goal), and
 * wires up three listeners. The date container opens a picker, the no-end-date switch toggles the
 * choice, and the footer button saves through saveGoalDate before navigating. The selection fields
 * are shared state between these listeners; a value of -1 means no date has been chosen yet.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Goal date selection activity
 */
public class GoalSelectDateActivity extends AppCompatActivity {

    private TextView goalDateText;
    private TextView goalDateUnsetText;
    private TextView dayText;
    private TextView monthText;
    private TextView yearText;
    private TextView separatorOneText;
    private TextView separatorTwoText;
    private SwitchCompat noEndDateSwitch;

    /**
     * Year, zero-based month (as Calendar.MONTH and DatePicker use) and day of the chosen date;
     * each is -1 until a date is picked or loaded from the goal.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Mirrors the no-end-date switch and is written to goal.hasStarted on save.
     */
    private boolean noEndDate;
    private boolean newGoal;
    private Context context;
    private Activity activity;
    /**
     * Flow selector: 1 leads to alarm setup, 3 returns to MainActivity, and any other value
     * returns to GoalViewActivity; stays 2 when the intent has no "mode" extra.
     */
    private int mode = 2;

    public GoalSelectDateActivity() {
        super();

        // The -1 sentinels mark an empty selection, which the click listener uses to choose a
        // default date and the switch listener uses to choose highlighting.
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;

        noEndDate = false;
        newGoal = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_select_date);

        context = this;
        activity = this;

        Intent intent = this.getIntent();
        // The default of 1 is used only if the extra holds no int value, because the extra is
        // known to be present here.
        if (intent.getExtras() != null && intent.hasExtra("mode")) {
            mode = intent.getIntExtra("mode", 1);
            Log.d("RCLK:GoalSelectDateActivity", "mode is: " + mode);
            intent.removeExtra("mode");
        } else {
            Log.d("RCLK:GoalSelectDateActivity", "didn't get mode val in intent");
        }

        if (intent.getExtras() != null && intent.hasExtra("newGoal")) {
            Log.d("RCLK:GoalSelectDateActivity", "in new goal / goal complete flow");
            newGoal = true;
            intent.removeExtra("newGoal");
        }

        // New goals in modes 2 and 3 log the new-end-date page and new goals in mode 1 log the
        // end-date page; editing an existing goal logs no page.
        if ((newGoal && mode == 2) || (newGoal && mode == 3)) {
            AnalyticsManager.getInstance(context).trackPage(this, R.string.newenddate_path);
        } else if (newGoal && mode == 1) {
            AnalyticsManager.getInstance(context).trackPage(this, R.string.enddate_path);
        }

        final RockTimeCountdown goal = RockClockDataSource.getInstance(context).getGoal();

        Typeface headingFont = FontManager.getInstance(this).headingTypeface;

        // Tag these text views with their Font

        TextView endDateHeaderTextView = (TextView) findViewById(R.id.text_end_date_header);
        endDateHeaderTextView.setTypeface(headingFont);

        TextView endDateTextView = (TextView) findViewById(R.id.text_end_date);
        endDateTextView.setTypeface(headingFont);

        ViewGroup dateContainer = (ViewGroup) findViewById(R.id.date_container);

        monthText = (TextView) findViewById(R.id.text_date_month);
        monthText.setTypeface(headingFont);

        dayText = (TextView) findViewById(R.id.text_date_day);
        dayText.setTypeface(headingFont);

        yearText = (TextView) findViewById(R.id.text_date_year);
        yearText.setTypeface(headingFont);

        separatorOneText = (TextView) findViewById(R.id.separator_one);
        separatorOneText.setTypeface(headingFont, Typeface.ITALIC);

        separatorTwoText = (TextView) findViewById(R.id.separator_two);
        separatorTwoText.setTypeface(headingFont, Typeface.ITALIC);

        goalDateText = (TextView) findViewById(R.id.text_goal_date);
        goalDateText.setTypeface(headingFont);

        final TextView setEndDateText = (TextView) findViewById(R.id.text_set_end_date);
        setEndDateText.setTypeface(headingFont);

        final TextView editEndDateText = (TextView) findViewById(R.id.text_edit_end_date);
        editEndDateText.setTypeface(headingFont);

        goalDateUnsetText = (TextView) findViewById(R.id.text_goal_date_unset);
        goalDateUnsetText.setTypeface(headingFont);

        final View overlaySaveButton = findViewById(R.id.overlay_save_button);

        // For an existing goal already flagged with no end date there is nothing left to choose,
        // so the save overlay is hidden.
        if (goal.hasStarted && !newGoal) {
            overlaySaveButton.setVisibility(View.GONE);
        }

        // An existing goal with a stored date shows it highlighted under the "edit" label;
        // otherwise the placeholders appear dimmed under the "set" label.
        if (goal.startDay != -1 && !newGoal) {
            // Set the date!

            showDate(goal.startDay, goal.startMonth, goal.startYear);

            highlightDate();

            setEndDateText.setVisibility(View.GONE);
            editEndDateText.setVisibility(View.VISIBLE);

            overlaySaveButton.setVisibility(View.GONE);
        } else {
            setDateText("DD", "MM", "YYYY");

            dimDate();

            setEndDateText.setVisibility(View.VISIBLE);
            editEndDateText.setVisibility(View.GONE);
        }

        // This runs even for a new goal, but the newGoal block below then clears these values so a
        // new goal always starts empty.
        if (goal.startDay != -1) {
            Log.d("RCLK:GoalSelectDateActivity", "here " + goal.startDay);

            selectedDay = goal.startDay;
            selectedMonth = goal.startMonth;
            selectedYear = goal.startYear;
        }

        // Restores the switch state from the flag that saveGoalDate writes, so the choice survives
        // a save and reload.
        noEndDate = goal.hasStarted;

        if (newGoal) {
            selectedDay = -1;
            selectedMonth = -1;
            selectedYear = -1;
            noEndDate = false;
        }

        // The listener reads noEndDateSwitch, which is assigned further down; that works because
        // clicks can only arrive after onCreate has finished.
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = selectedYear;
                int day = selectedDay;
                int month = selectedMonth;

                // With no selection the picker opens a week ahead, and Calendar.add rolls over
                // month ends, so from the 28th of a 30-day month it opens on the 5th of the next
                // month.
                if (year == -1) {
                    Calendar c = Calendar.getInstance();

                    // Default to a week from today
                    c.add(Calendar.DATE, 7);

                    // getting a week from today
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                Log.d("RCLK:GoalSelectDateActivity", "d: " + Integer.toString(selectedDay) + " m: " + Integer.toString(selectedMonth) + " y: " + Integer.toString(selectedYear));

                // While "no end date" is on, taps on the date do nothing.
                boolean switchChecked = noEndDateSwitch.isChecked();

                if (!switchChecked) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {

                        // These parameters shadow the outer year, month and day locals, which only
                        // seed the picker's initial position.
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Log.d("RCLK:GoalSelectDateActivity", "d: " + Integer.toString(day) + " m: " + Integer.toString(month) + " y: " + Integer.toString(year));

                            // The picker's zero-based month is stored unchanged, matching what
                            // showDate and saveGoalDate expect.
                            selectedDay = day;
                            selectedMonth = month;
                            selectedYear = year;
                            showDate(selectedDay, selectedMonth, selectedYear);

                            Log.d("RCLK:GoalSelectDateActivity", "got callback from date");

                            // Both goal date labels are hidden once a concrete date has been
                            // picked.
                            goalDateUnsetText.setVisibility(View.GONE);
                            goalDateText.setVisibility(View.GONE);

                            setEndDateText.setVisibility(View.GONE);
                            editEndDateText.setVisibility(View.VISIBLE);

                            // Once a date exists the overlay is hidden, the same state the switch
                            // listener restores when it is turned off with a date set.
                            overlaySaveButton.setVisibility(View.GONE);

                            highlightDate();
                        }
                    }, year, month, day);

                    DatePicker datePicker = datePickerDialog.getDatePicker();

                    Calendar minDateCal = Calendar.getInstance();
                    // Earliest selectable date is today
                    minDateCal.set(Calendar.HOUR, 0);
                    minDateCal.set(Calendar.MINUTE, 0);
                    minDateCal.set(Calendar.SECOND, 1);
                    // The picker rejects any date before this timestamp.
                    datePicker.setMinDate(minDateCal.getTimeInMillis());

                    datePickerDialog.show();
                } else {
                    Log.d("RCLK:GoalSelectDateActivity", "not showing dialog, switch disabled");
                }

            }
        });

        final Button nextButton = (Button) findViewById(R.id.button_footer);
        nextButton.setTypeface(headingFont);

        // Only the first-time setup flow (mode 1) continues to another screen, so its button reads
        // "Next"; every other mode ends here with "Save".
        if (mode == 1) {
            nextButton.setText("Next");
        } else {
            nextButton.setText("Save");
        }

        ActionBarStyler.styleActionBar(getSupportActionBar(), getResources().getString(R.string.title_activity_goal_edit), context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("RCLK:GoalSelectDateActivity", "new goal: " + newGoal + "mode: " + mode);

                // Only a new goal in mode 2 logs the "still working" save event; every other case,
                // including new goals in mode 3, logs the plain end-date-set event.
                if (newGoal && mode == 2) {
                    AnalyticsManager.getInstance(context).trackEvent(activity, R.string.newenddate_category, R.string.newenddate_save_event, getResources().getString(R.string.newenddate_still_working_label));
                } else {
                    AnalyticsManager.getInstance(context).trackEvent(activity, R.string.enddate_category, R.string.enddate_set_event);
                }

                // play encouragement
                SoundManager.getInstance(context).playEncouragement();

                // The goal is saved before any navigation starts, so the next screen reads the
                // updated goal.
                saveGoalDate();
                // set up alarm
                if (mode == 1) {
                    Intent alarmEditIntent = new Intent(context, AlarmTimeEditActivity.class);
                    alarmEditIntent.putExtra("mode", 1);
                    // This activity is not finished here, so the alarm screen stacks on top of it.
                    startActivity(alarmEditIntent);
                } else if (mode == 3) {
                    // return to main activity. do not stack.
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity instead of
                    // pushing a new copy, and finish() removes this screen too.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                } else {
                    Intent goalIntent = new Intent(context, GoalViewActivity.class);
                    goalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goalIntent);
                    finish();
                }

            }
        });

        noEndDateSwitch = (SwitchCompat) findViewById(R.id.switch_no_end_date);

        noEndDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on dims the date and hides the overlay, but it keeps the
                // selected date fields, so turning it off again restores the highlight.
                if (isChecked) {
                    AnalyticsManager.getInstance(context).trackEvent(activity, R.string.enddate_category, R.string.enddate_noend_event);
                    noEndDate = true;
                    overlaySaveButton.setVisibility(View.GONE);
                    noEndDateSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    dimDate();
                    setEndDateText.setTextColor(getResources().getColor(R.color.rock_clock_grey));

                } else {
                    noEndDate = false;

                    // Turning the switch off restores the look of the current selection: orange if
                    // a date exists, grey placeholders with the overlay shown if not.
                    if (selectedDay != -1) {
                        highlightDate();
                    } else {
                        dimDate();
                    }
                    setEndDateText.setTextColor(getResources().getColor(R.color.rock_clock_orange));

                    if (selectedDay == -1) {
                        overlaySaveButton.setVisibility(View.VISIBLE);
                    } else {
                        overlaySaveButton.setVisibility(View.GONE);
                    }

                }
            }
        });

        // The listener is attached first, so if this call changes the switch state the listener
        // applies the matching colours and overlay state; if the state is unchanged, the listener
        // does not run.
        noEndDateSwitch.setChecked(noEndDate);

        // Colours the goal date label grey for no end date and orange otherwise, matching the
        // switch state just applied.
        if (noEndDate) {
            goalDateText.setTextColor(getResources().getColor(R.color.rock_clock_grey));
        } else {
            goalDateText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the display strings for a date: the day is zero-padded to two digits (5 becomes
     * "05"), and the zero-based month becomes its short name in the device locale (month 0 gives
     * "Jan" in an English locale).
     */
    private void showDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        Log.d("RCLK:GoalSelectDateActivity", "d: " + Integer.toString(day) + " m: " + Integer.toString(month) + " y: " + Integer.toString(year));

        // All three fields are set before getDisplayName is called, so the month name comes from
        // the requested month, not from today's date.
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        // get month name from calendar
        String shortMonth = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String dayDisplay = Integer.toString(day);
        if (day < 10) {
            dayDisplay = "0" + dayDisplay;
        }
        setDateText(dayDisplay, shortMonth, Integer.toString(year));
    }

    /**
     * Arguments arrive in day, month, year order but are shown in the month, day, year views;
     * callers pass either formatted values or the "DD"/"MM"/"YYYY" placeholders.
     */
    private void setDateText(String day, String month, String year) {
        Log.d("RCLK:GoalSelectDateActivity", "d: " + day + " m: " + month + " y: " + year);

        monthText.setText(month);
        dayText.setText(day);
        yearText.setText(year);
    }

    /**
     * The orange state marks a chosen date; dimDate below is the counterpart used for placeholders
     * or when "no end date" is on.
     */
    private void highlightDate() {
        monthText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
        dayText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
        yearText.setTextColor(getResources().getColor(R.color.rock_clock_orange));

        separatorOneText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
        separatorTwoText.setTextColor(getResources().getColor(R.color.rock_clock_orange));
    }

    private void dimDate() {
        monthText.setTextColor(getResources().getColor(R.color.rock_clock_grey));
        dayText.setTextColor(getResources().getColor(R.color.rock_clock_grey));
        yearText.setTextColor(getResources().getColor(R.color.rock_clock_grey));

        // When dimmed, the separators use a darker grey than the date parts.
        separatorOneText.setTextColor(getResources().getColor(R.color.rock_clock_dark_grey));
        separatorTwoText.setTextColor(getResources().getColor(R.color.rock_clock_dark_grey));
    }

    /**
     * Copies the current selection into the goal and persists it; with "no end date" on and no
     * date picked, the -1 sentinels are stored as the date.
     */
    private void saveGoalDate() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        RockTimeCountdown goal = dataSource.getGoal();

        goal.startDay = selectedDay;
        goal.startMonth = selectedMonth;
        goal.startYear = selectedYear;
        goal.hasStarted = noEndDate;
        // showDays is always turned on when a goal date is saved from this screen.
        goal.showDays = true;

        // record today unless an existing goal already has this date set
        if (goal.endDay == -1 || newGoal) {
            Log.d("RCLK:GoalSelectDateActivity", "setting the start date");

            Calendar today = Calendar.getInstance();

            goal.endDay = today.get(Calendar.DAY_OF_MONTH);
            goal.endMonth = today.get(Calendar.MONTH);
            goal.endYear = today.get(Calendar.YEAR);
        } else {
            Log.d("RCLK:GoalSelectDateActivity", "not setting start date, no completion flag should be true: " + goal.hasStarted);
        }

        // Persists the goal object that was just changed through the data source.
        dataSource.saveGoal();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("RCLK:GoalSelectDateActivity", "called on configuration changed");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the action bar shows no options.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
