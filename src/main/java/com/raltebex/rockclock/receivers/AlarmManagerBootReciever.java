/*
 * On a received broadcast (logged as boot), refreshes configuration and messages through the
 * RockClockDataSource singleton, then reschedules every alarm and the periodic config sync. The
 * singleton's shared dirty flag marks a fetch in progress. If it is already set, alarms are
 * rescheduled at once with no fetch. Otherwise the receiver sets it, fetches configuration, then
 * fetches messages whatever the configuration outcome, and clears the flag before rescheduling.
 */
package com.raltebex.rockclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.ResultCallback;
import com.raltebex.rockclock.util.RockClockDataSource;

public class AlarmManagerBootReciever extends BroadcastReceiver {

    /**
     * Stored in onReceive so the asynchronous callbacks can reach it; it must be set before
     * loadConfiguration runs.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String TAG = "AlarmManagerBootReciever";
        Log.d(TAG, "got service call on boot");

        RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());
        this.context = context;

        // The flag may have been set by ServerSyncBroadcastReceiver's sync, so this path
        // reschedules from the data already stored.
        if (dataSource.dirty) {
            Log.d("RockClock:AlarmManagerBootReciever", "already loading");
            resetAlarms();
        } else {
            dataSource.dirty = true;

            loadConfiguration();
        }
    }

    /**
     * A configuration error does not stop the chain; both callbacks move on to loading messages.
     */
    private void loadConfiguration() {
        RockClockDataSource.getInstance(context.getApplicationContext()).fetchConfiguration(new ResultCallback<Config>() {

            @Override
            public void onSuccess(Config config) {
                Log.d("RockClock:AlarmManagerBootReciever", "got callback success");
                loadMessages();
            }

            @Override
            public void onError(String error, Exception e) {
                Log.d("RockClock:AlarmManagerBootReciever", "error when getting configuration");
                loadMessages();
            }
        });
    }

    private void loadMessages() {
        final RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());

        dataSource.fetchMessages(new ResultCallback<WakeUpMessage[]>() {

            @Override
            public void onSuccess(WakeUpMessage[] messages) {
                Log.d("RockClock:AlarmManagerBootReciever", "got callback success");

                // Cleared before rescheduling so that later broadcasts can start a new fetch.
                dataSource.dirty = false;
                resetAlarms();
            }

            @Override
            public void onError(String error, Exception e) {
                Log.d("RockClock:AlarmManagerBootReciever", "error when getting configuration");
                dataSource.dirty = false;
                resetAlarms();
            }
        });
    }

    /**
     * Both branches of onReceive end here, directly or through the message callbacks.
     */
    private void resetAlarms() {
        Log.d("RockClock:AlarmManagerBootReciever", "resetting all alarms");
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());
        AlarmsHelper.scheduleAll(context);
        dataSource.scheduleConfigSync();
    }
}
