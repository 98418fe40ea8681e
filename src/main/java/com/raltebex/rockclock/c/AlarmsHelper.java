/*
 * Schedules the stored alarms with the system AlarmManager, each as a broadcast to
 * AlarmBroadcastReceiver. scheduleAll cancels every enabled alarm, then reads the alarms again and
 * sets each enabled one at the time the data source computes, and any broadcast this receiver gets
 * triggers the same rebuild. Each alarm's PendingIntent uses the alarm id as its request code, so
 * the set and cancel calls for an alarm address the same slot. Setting an alarm also resets the
 * shared SessionState.
 */
package com.raltebex.rockclock.c;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.receivers.AlarmBroadcastReceiver;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.RockClockDataSource;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules and cancels the stored alarms with the system AlarmManager.
 */
public class AlarmsHelper extends BroadcastReceiver {

    public static void resetAllAlarms(Context  context) {
        Log.d("RockClock:AlarmsHelper", "called reset all alarms");
        AlarmsHelper.scheduleAll(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The whole schedule is rebuilt whatever intent arrives; the intent's contents are not
        // read.
        AlarmsHelper.scheduleAll(context);

    }

    public static void scheduleAll(Context context) {

        // Cancelling first keeps one AlarmManager entry per alarm; only alarms stored as enabled
        // are cancelled here, and setAlarm then replaces the entry for each enabled alarm.
        AlarmsHelper.cancelAll(context);

        // our alarms
        RockClockDataSource ds = RockClockDataSource.getInstance(context);
        List<Alarm> alarms = ds.getAlarms();
        Log.d("RockClock:AlarmsHelper", "alarms size is: "+alarms.size() );

        for (Alarm a : alarms) {
            Log.d("RockClock:AlarmsHelper", "eval alarm:" + a.id);
            if(a.isEnabled) {
                AlarmsHelper.setAlarm(a, context);
            }
            else {
                Log.d("RockClock:AlarmsHelper", "didn't set alarm because disabled");
            }
        }

    }

    public static void setAlarm(Alarm alarm, Context context) {

        Log.d("RockClock:AlarmsHelper", "called set alarm for alarm id:" + alarm.id + " at: " + alarm.hour + ":" + alarm.minute);

        // snooze is false here, and because extras do not take part in PendingIntent matching,
        // this returns the same PendingIntent that an earlier schedule of this alarm used.
        PendingIntent pending = AlarmsHelper.getAlarmIntent(context, alarm, false);

        RockClockDataSource ds = RockClockDataSource.getInstance(context);
        // The data source decides the actual trigger Calendar; this class only hands its
        // milliseconds to AlarmManager.
        Calendar alarmTime = ds.getAlarmTime(alarm);

        // The session state is reset each time any single alarm is scheduled, so scheduleAll
        // resets it once per enabled alarm.
        SessionState.getInstance(context).reset();

        AlarmsHelper.setAlarmManagerTime(context, alarmTime, pending);
    }

    @SuppressLint("NewApi")
    public static void setAlarmManagerTime(Context context, Calendar time, PendingIntent pending) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, plain set may be batched and delivered late, so setExact is used there;
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pending);
        else
            am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pending);
    }

    /**
     * Cancels every enabled alarm with the AlarmManager.
     *
     * @param context Application context
     */
    public static void cancelAll(Context context) {

        // our alarms
        RockClockDataSource ds = RockClockDataSource.getInstance(context);
        List<Alarm> alarms = ds.getAlarms();
        if(alarms != null ) {
            for (Alarm a : alarms) {
                if(a.isEnabled) {
                    AlarmsHelper.cancelAlarm(context, a);
                }
            }
        }
    }
    public static void cancelAlarm(Context context, Alarm alarm) {

        Log.d("RockClock:AlarmsHelper", "called cancel alarm for alarm id:" + alarm.id + " at: " + alarm.hour + ":" + alarm.minute);

        // Disable alarm
        PendingIntent pending = AlarmsHelper.getAlarmIntent(context, alarm, false);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes alarms whose PendingIntent matches by request code and
        // intent filter, so the extras rebuilt here need not equal those used when scheduling.
        if(pending != null) {
            Log.d("RockClock:AlarmsHelper", "pending is not null cancelling");

            am.cancel(pending);
        } else {
            Log.d("RockClock:AlarmsHelper", "pending  is null, not cancelling");

        }
    }

    /**
     * The snooze flag only changes an extra, so a snooze and a normal intent for the same id share
     * one PendingIntent, and FLAG_UPDATE_CURRENT lets the later call overwrite the extras.
     */
    public static PendingIntent getAlarmIntent(Context context, Alarm alarm, Boolean snooze) {
        Intent intent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);
        intent.putExtra("id",alarm.id);
        intent.putExtra("timeHour", alarm.hour);
        intent.putExtra("timeMinute", alarm.minute);
        intent.putExtra("timeSecond", alarm.second);
        intent.putExtra("alarmTone", alarm.tone.toString());
        intent.putExtra("isSnooze", snooze);
        // The long id is narrowed to int to serve as the request code that tells alarms apart.
        return PendingIntent.getBroadcast(context, (int) alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


}
