/*
 * Fixes the local time near 12:00 by installing a default time zone whose offset cancels the
 * current UTC time of day. Against that clock it checks RockClockDataSource's ring times, the
 * per-weekday rock-time table, the list order and the choice of next alarm. The alarm and day
 * helpers build alarms and calendars in that zone, and setRockTime writes into the configuration's
 * rock-time map by weekday name. Each test restores the saved zone afterward.
 */
package com.raltebex.rockclock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** When alarms ring and in which order they are listed, with the local clock near noon. */
public class AlarmRulesTest extends RockClockTestCase {
    /**
     * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
     * it indexes the table directly.
     */
    private static final String[] DAYS =
            {"", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private TimeZone savedZone;
    private RockClockDataSource dataSource;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        long utcOfDay = System.currentTimeMillis() % 86400000L;
        // Example: at 09:30 UTC, utcOfDay is 34,200,000 ms, so the offset is 43,200,000 −
        // 34,200,000 = 9,000,000 ms (+2:30), and local time reads 12:00. The offset stays within
        // ±12 h, which fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - utcOfDay), "Noon"));
        dataSource = RockClockDataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    static Alarm alarm(int hour, int minute, boolean enabled) {
        Alarm alarm = new Alarm();
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.isEnabled = enabled;
        return alarm;
    }

    /**
     * Only day, hour and minute are set; seconds and milliseconds keep the current clock's values.
     */
    private static Calendar day(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * Compares Date.toString text, which shows seconds but not milliseconds, so expected and
     * actual must agree to the second.
     */
    private static void assertSameMinute(Calendar expected, Calendar actual) {
        assertEquals(expected.getTime().toString(), actual.getTime().toString());
    }

    private void setRockTime(int days, int hour, int minute) {
        // Takes the weekday name of the day that many days from now, so offsets 0 and 1 edit
        // today's and tomorrow's entries.
        String name = DAYS[day(days, 0, 0).get(Calendar.DAY_OF_WEEK)];
        dataSource.getConfiguration().rockTime.get(name).put("hour", hour);
        dataSource.getConfiguration().rockTime.get(name).put("minute", minute);
    }

    @Test
    public void alarmRingsTodayWhileAheadOtherwiseTomorrow() {
        assertSameMinute(day(0, 13, 5), dataSource.getAlarmTime(alarm(13, 5, true)));
        // 11:05 has already passed at local noon, so the alarm moves to tomorrow.
        assertSameMinute(day(1, 11, 5), dataSource.getAlarmTime(alarm(11, 5, true)));
    }

    @Test
    public void rockTimeFollowsTheDayTable() {
        Alarm rock = new Alarm();
        rock.isRockTime = true;
        rock.id = dataSource.insertAlarm(rock);
        setRockTime(0, 18, 5);
        setRockTime(1, 6, 40);
        assertSameMinute(day(0, 18, 5), dataSource.getAlarmTime(rock));
        // formatTime on the alarm read back shows the table's time, 18:05 as 6:05 PM, not the
        // row's own.
        assertEquals("6:05 PM", dataSource.getAlarm(rock.id).formatTime());

        setRockTime(0, 10, 15);
        // Today's rock time, moved to 10:15, has passed by noon, so the next ring is tomorrow's
        // entry at 6:40.
        assertSameMinute(day(1, 6, 40), dataSource.getAlarmTime(rock));
        assertEquals("6:40 AM", dataSource.getAlarm(rock.id).formatTime());
    }

    @Test
    public void listPutsRockTimeFirstThenAlarmsByTime() {
        Alarm rock = new Alarm();
        rock.isRockTime = true;
        dataSource.insertAlarm(alarm(23, 10, true));
        dataSource.insertAlarm(alarm(7, 5, false));
        dataSource.insertAlarm(rock);
        dataSource.insertAlarm(alarm(13, 0, true));

        List<String> order = new ArrayList<String>();
        for (Alarm each : dataSource.getSortedAlarms()) {
            order.add(each.timeText);
        }
        // Rock time lists first with a timeText of 0, then the others by time; the disabled 07:05
        // still sits in its place, so the order ignores isEnabled.
        assertEquals("[0, 07:05, 13:00, 23:10]", order.toString());
    }

    @Test
    public void nextEnabledAlarmIsTheSoonestToRing() {
        assertNull(dataSource.getNextEnabledAlarm());
        dataSource.insertAlarm(alarm(11, 0, true));
        dataSource.insertAlarm(alarm(12, 30, false));
        dataSource.insertAlarm(alarm(15, 0, true));
        dataSource.insertAlarm(alarm(13, 0, true));
        Alarm next = dataSource.getNextEnabledAlarm();
        // 11:00 has passed and 12:30 is disabled, so 13:00 wins over 15:00.
        assertEquals(13, next.hour);
        assertEquals(0, next.minute);
    }
}
