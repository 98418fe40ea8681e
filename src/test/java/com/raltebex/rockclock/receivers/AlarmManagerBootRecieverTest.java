/*
 * Inserts alarms at 5, 6 and 7 o'clock with only the 6 o'clock one disabled, then sends the boot
 * broadcast. It compares the one-shot alarms the AlarmManager shadow then holds against the
 * PendingIntents AlarmsHelper builds for the two enabled alarms. The id returned by insertAlarm is
 * stored on each alarm before its intent is built.
 */
package com.raltebex.rockclock.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.RockClockDataSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

/** After boot every enabled alarm is scheduled again, even with the server out of reach. */
public class AlarmManagerBootRecieverTest extends RockClockTestCase {

    @Test
    public void bootSchedulesEveryEnabledAlarmAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RockClockDataSource dataSource = RockClockDataSource.getInstance(app);
        Set<PendingIntent> expected = new HashSet<PendingIntent>();
        for (int hour = 5; hour < 8; hour++) {
            Alarm alarm = new Alarm();
            alarm.hour = hour;
            alarm.isEnabled = hour != 6;
            alarm.id = dataSource.insertAlarm(alarm);
            if (alarm.isEnabled) {
                expected.add(AlarmsHelper.getAlarmIntent(app, alarm, false));
            }
        }
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waits until anything is scheduled, so the test holds whether the receiver schedules at
        // once or after background work.
        idleUntil(() -> !alarms.getScheduledAlarms().isEmpty());

        Set<PendingIntent> scheduled = new HashSet<PendingIntent>();
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            // Entries with an interval repeat, like the daily sync, so only interval 0 entries
            // count as alarm rings.
            if (each.interval == 0) {
                scheduled.add(each.operation);
            }
        }
        // Set equality means the 6 o'clock alarm must be absent and each enabled one scheduled,
        // with no duplicates counted.
        assertEquals(expected, scheduled);
    }
}
