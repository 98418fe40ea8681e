package com.raltebex.rockclock.f;

import android.app.Activity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimerTask;

/**
 * long running task that keeps updating the time.
 */
public class ClockUpdateTask extends TimerTask {

    /** activity used to post updates to the ui thread. */
    private Activity activity;

    /** clock text view reference. */
    private TextView hourView;
    private TextView minuteView;

    /**
     * constructor.
     * @param activity activity owning the views.
     * @param hourView hour text view.
     * @param minuteView minute text view.
     */
    public ClockUpdateTask(final Activity activity, final TextView hourView, final TextView minuteView) {
        this.activity = activity;
        this.hourView = hourView;
        this.minuteView = minuteView;
        // Filled in once here so the views show the time before the first timer tick; the update
        // is posted to the UI thread, so this constructor may run on any thread.
        updateTime();
    }

    /**
     * run task.
     */
    @Override
    public void run() {
        updateTime();
    }

    /**
     * update timer text views.
     */
    private void updateTime() {
        final Calendar currentVal = Calendar.getInstance();
        // "h" is the 12-hour hour with no leading zero and "mm" is zero-padded, so 21:05 shows "9"
        // and "05". Each call builds new formatters, so none is shared between the timer and UI
        // threads.
        final SimpleDateFormat hourFormat = new SimpleDateFormat("h");
        final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

        // Both strings come from the same Calendar, so the hour and minute always belong to one
        // instant.
        final String hour = hourFormat.format(currentVal.getTime());
        final String minute = minuteFormat.format(currentVal.getTime());

        // run() executes on the timer's thread, but views may only be changed on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // update
                hourView.setText(hour);
                minuteView.setText(minute);
            }
        });
    }
}
