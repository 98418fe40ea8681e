/*
 * Before each test two disabled alarms are stored: a rock time alarm, shown in row 0, and a 7:30
 * alarm, shown in row 1. openList marks the intro as seen, so the first-run modal stays away,
 * builds MainActivity and runs its posted work before rows are read. The tests check that switches
 * save and schedule or cancel, that a short press opens the editor and a long press starts the
 * delete action mode, and that the info modal shows once and leads to the write-settings request.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.press;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.RockClockDataSource;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The alarm list on MainActivity: its switches, taps, long press and the first-run modal, on a
 * phone's screen, which shows the list's first two rows.
 */
@Config(qualifiers = "w360dp-h640dp")
public class AlarmListTest extends RockClockTestCase {
    private Application app;
    private RockClockDataSource dataSource;
    /**
     * The 7:30 alarm with its stored id, so a test can reload it from the data source.
     */
    private Alarm alarm;

    @Before
    public void addAlarms() {
        app = RuntimeEnvironment.getApplication();
        dataSource = RockClockDataSource.getInstance(app);
        // Inserted first; the tests reach it as row 0 and as getAlarms().get(0).
        Alarm rock = new Alarm();
        rock.isRockTime = true;
        rock.isEnabled = false;
        dataSource.insertAlarm(rock);
        alarm = new Alarm();
        alarm.hour = 7;
        alarm.minute = 30;
        alarm.isEnabled = false;
        alarm.id = dataSource.insertAlarm(alarm);
    }

    private MainActivity openList() {
        // The last test leaves this unset to see the modal.
        dataSource.markSawRockClockIntro();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View row(MainActivity main, int position) {
        // Child index counts visible rows; the screen qualifier keeps rows 0 and 1 on screen.
        return ((ListView) main.findViewById(R.id.listview)).getChildAt(position);
    }

    @Test
    public void rowSwitchSavesAndSchedulesOrCancels() {
        MainActivity main = openList();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        SwitchCompat rowSwitch = row(main, 1).findViewById(R.id.switch_alarm);

        tap(rowSwitch);
        assertTrue(dataSource.getAlarm(alarm.id).isEnabled);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // Compared in whole seconds, so any milliseconds in the trigger time are dropped.
        assertEquals(dataSource.getAlarmTime(alarm).getTimeInMillis() / 1000, scheduled.getTriggerAtMs() / 1000);
        // Must equal the PendingIntent AlarmsHelper builds for this alarm with false, so that a
        // later cancel with that same intent finds it.
        assertEquals(AlarmsHelper.getAlarmIntent(app, alarm, false), scheduled.operation);

        tap(rowSwitch);
        assertFalse(dataSource.getAlarm(alarm.id).isEnabled);
        // A second tap turns the alarm off and removes its schedule.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // The switch's container also toggles the row's alarm.
        tap(row(main, 0).findViewById(R.id.switch_container));
        assertTrue(dataSource.getAlarms().get(0).isEnabled);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void tapOnRowOpensItsEditor() {
        MainActivity main = openList();
        // 50 ms is far short of the 1000 ms long press used below, so this counts as a tap.
        press(row(main, 1), 50);

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmTimeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(alarm.id, edit.getLongExtra("alarmId", 0));
        // Mode 2, the value the other editor tests also pass.
        assertEquals(2, edit.getIntExtra("mode", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later no action mode exists, so the tap did not start one.
        assertNull(ReflectionHelpers.getField(main.getDelegate(), "mActionMode"));
    }

    @Test
    public void longPressDeletesAlarmThroughActionMode() {
        // 10 is inserted before 9; the check that 9 comes right after the rock alarm shows the
        // list does not keep insertion order.
        for (int hour : new int[] {10, 9}) {
            Alarm other = new Alarm();
            other.hour = hour;
            dataSource.insertAlarm(other);
        }
        MainActivity main = openList();
        // Enabled first, so deleting it must also cancel its schedule.
        tap(row(main, 1).findViewById(R.id.switch_alarm));
        press(row(main, 1), 1000);

        tap(main.findViewById(R.id.action_delete));
        // Choosing delete ends the action mode.
        assertNull(ReflectionHelpers.getField(main.getDelegate(), "mActionMode"));

        assertNull(dataSource.getAlarm(alarm.id));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        ListAdapter list = ((ListView) main.findViewById(R.id.listview)).getAdapter();
        // Four alarms less the deleted one leave 3.
        assertEquals(3, list.getCount());
        assertEquals(9, ((Alarm) list.getItem(1)).hour);
    }

    @Test
    public void plusButtonOpensEditorForNewAlarm() {
        MainActivity main = openList();
        tap(main.findViewById(R.id.button_new_alarm));

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmTimeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.hasExtra("alarmId"));
    }

    @Test
    public void infoModalShowsOnceThenAsksForSettingsAccess() {
        // Write-settings access is refused, so after the modal the app asks for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Intro not marked seen, so the modal shows on this launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog modal = ShadowDialog.getLatestDialog();
        assertNotNull(modal.findViewById(R.id.your_goal_tooltip_label));

        tap(modal.findViewById(R.id.close_dialog_button_container));
        // Closing the modal records the intro as seen.
        assertTrue(dataSource.hasSawRockClockIntro());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens the system screen for granting write-settings access.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Clears the recorded dialogs so a second launch that shows none leaves null.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
