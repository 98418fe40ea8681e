/*
 * Opens the alarm editor with mode 2, either alone for a new alarm or with alarmId for a stored
 * one. The first test walks a new alarm through: save is blocked until a time is picked, the tone
 * comes from a SelectToneActivity built from the intent the editor started for a result, and its
 * result is handed back through receiveResult. Saving stores the alarm enabled and scheduled; the
 * second test deletes a stored alarm from the menu.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.RockClockDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Adding an alarm: its time, its tone from SelectToneActivity, saving and deleting. */
public class AlarmTimeEditActivityTest extends RockClockTestCase {

    @Test
    public void newAlarmTakesTimeAndToneThenSavesEnabledAndScheduled() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlarmTimeEditActivity.class).putExtra("mode", 2);
        AlarmTimeEditActivity edit = Robolectric.buildActivity(AlarmTimeEditActivity.class, open).setup().get();
        View overlay = edit.findViewById(R.id.overlay_save_button);
        // Until a time is picked the overlay covers save, and tapping save leaves the editor open.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(edit.findViewById(R.id.button_save));
        assertFalse(edit.isFinishing());

        tap(edit.findViewById(R.id.container_alarm_time));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 6:45 hides the overlay and shows the hour with a leading zero.
        picker.updateTime(6, 45);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("06", ((TextView) edit.findViewById(R.id.text_time_hour)).getText().toString());

        tap(edit.findViewById(R.id.container_choose_tone));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the started screen, so it is built from the requested
        // intent.
        ActivityController<SelectToneActivity> toneScreen = Robolectric.buildActivity(SelectToneActivity.class, pick).setup();
        SelectToneActivity tones = toneScreen.get();
        ListView list = tones.findViewById(R.id.list_tones);
        // The tone list has 24 entries.
        assertEquals(24, list.getAdapter().getCount());
        tap(list.getChildAt(1));
        Object preview = ReflectionHelpers.getField(list.getAdapter(), "player");
        // Tapping a row previews its tone on the adapter's private player.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) preview).getState());
        tap(tones.findViewById(R.id.button_save));
        assertEquals(Activity.RESULT_OK, shadowOf(tones).getResultCode());
        // The tone screen is taken down through its lifecycle before its result is handed back.
        toneScreen.pause().stop().destroy();
        // Delivered against the same request intent, so the editor can match it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(tones).getResultIntent());
        // Row 1 is shown as "Silverback" and saved under the key "alarm_silverback".
        assertEquals("Silverback", ((TextView) edit.findViewById(R.id.tone_name)).getText().toString());

        tap(edit.findViewById(R.id.button_save));
        List<Alarm> alarms = RockClockDataSource.getInstance(edit).getAlarms();
        assertEquals(1, alarms.size());
        Alarm saved = alarms.get(0);
        // Time, tone and enabled state in one string, so a failure shows all three at once.
        assertEquals("06:45 alarm_silverback true", saved.timeText + " " + saved.tone + " " + saved.isEnabled);
        AlarmManager alarmManager = edit.getSystemService(AlarmManager.class);
        // Compared in whole seconds.
        assertEquals(RockClockDataSource.getInstance(edit).getAlarmTime(saved).getTimeInMillis() / 1000,
                shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime / 1000);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deleteMenuRemovesStoredAlarm() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(RuntimeEnvironment.getApplication());
        Alarm alarm = new Alarm();
        alarm.hour = 8;
        alarm.minute = 0;
        alarm.id = dataSource.insertAlarm(alarm);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlarmTimeEditActivity.class)
                .putExtra("alarmId", alarm.id).putExtra("mode", 2);
        AlarmTimeEditActivity edit = Robolectric.buildActivity(AlarmTimeEditActivity.class, open).setup().get();

        // Delete needs no confirmation here: the stored row is gone and the editor closes.
        tap(edit.findViewById(R.id.action_delete));
        assertNull(dataSource.getAlarm(alarm.id));
        assertTrue(edit.isFinishing());
    }
}
