package com.raltebex.rockclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.raltebex.rockclock.activities.AlarmAlertActivity;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String TAG = "AlarmBroadcastReceiver";
        Log.d(TAG, "Got the aarm broadcaste");
        // A broadcast receiver can be the first code to run in a fresh process, so crash reporting
        // is set up here.
        Bugsnag.init(context);
        // The intent must carry extras. If "id" is missing, getLong returns 0.
        Bundle bundle = intent.getExtras();
        SoundManager.getInstance(context);

        Intent i = new Intent(context, AlarmAlertActivity.class);
        i.putExtra("id", bundle.getLong("id"));
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        Alarm alarm;
        alarm = dataSource.getAlarm(bundle.getLong("id"));

        if (alarm == null) {
            Log.d("RockClock:AlarmBroadcastReceiver", "alarm in db was null for id: " + bundle.getLong("id"));
            return;
        }
        SessionState sessionState = SessionState.getInstance(context);
        // Records the id of the alarm that just fired.
        sessionState.firedAlarmId = alarm.id;

        // A loaded session means an alarm is snoozing, and its id is held in
        // sessionState.snoozingAlarmId. If the same alarm fires again, it stays enabled. If a different
        // alarm fires, the snoozing one is cancelled and the firing one is disabled.
        if (sessionState.loaded) {

            // a different alarm is snoozing: cancel it and reset the session
            if (alarm.id != sessionState.snoozingAlarmId) {
                Log.d("RockClock:AlarmBroadcastReceiver", "snoozing alarm is different from one that fires");
                Alarm snoozingAlarm = dataSource.getAlarm(sessionState.snoozingAlarmId);
                AlarmsHelper.cancelAlarm(context, snoozingAlarm);
                sessionState.reset();

                // disable alarm
                alarm.isEnabled = false;
            }

            Log.d(TAG, "called from snooze");
        } else {
            // disable alarm
            alarm.isEnabled = false;
        }
        // save alarm
        dataSource.updateAlarm(alarm);

        // NEW_TASK is required to start an activity from a non-activity context. SINGLE_TOP reuses
        // an alert activity that is already on top.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(i);
    }
}
