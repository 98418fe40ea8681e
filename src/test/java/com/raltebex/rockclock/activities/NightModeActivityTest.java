/*
 * Tests NightModeActivity: the clock and next-alarm text it shows, the screen dimming after a
 * minute and brightening again on a tap, and the snooze sound on each visit whose intent asks for
 * it. Alarms are inserted straight into data(), and the brightness comes from the system setting.
 * Media players are watched through ShadowMediaPlayer's create listener. Each test pauses its
 * screens at the end.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.started;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Night mode, opened from the alarm list. */
public class NightModeActivityTest extends RockClockTestCase {

    /**
     * Sets only the time and the enabled flag; every other alarm field keeps the value a new Alarm
     * has.
     */
    private static void addAlarm(int hour, int minute, boolean enabled) {
        Alarm alarm = new Alarm();
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.isEnabled = enabled;
        data().insertAlarm(alarm);
    }

    @Test
    public void showsTheClockAndTheNextEnabledAlarmAndDimsAfterAMinute() {
        // The disabled 6:00 alarm comes earlier than 7:30, so showing 7:30 proves disabled alarms
        // are skipped.
        addAlarm(7, 30, true);
        addAlarm(6, 0, false);
        // A system brightness of 128 out of 255 should become a window brightness of 128 / 255,
        // about 0.502.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        data().markSawRockClockIntro();
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = list.get();
        tap(main.findViewById(R.id.button_overnightmode));
        // The time is read before and after setup, since the minute may roll over in between; the
        // clock must match one of them. The hh pattern is a zero-padded 12-hour hour, so 7:05 in
        // the morning reads 07:05.
        String before = new SimpleDateFormat("hh:mm").format(new Date());
        ActivityController<NightModeActivity> night =
                Robolectric.buildActivity(NightModeActivity.class, started(main, NightModeActivity.class)).setup();
        String after = new SimpleDateFormat("hh:mm").format(new Date());

        String clock = ((TextView) night.get().findViewById(R.id.text_time_hour)).getText() + ":"
                + ((TextView) night.get().findViewById(R.id.text_time_minute)).getText();
        assertTrue(clock, clock.equals(before) || clock.equals(after));
        assertEquals("NEXT ALARM 7:30 AM",
                ((TextView) night.get().findViewById(R.id.text_next_alarm)).getText().toString());

        assertEquals(128 / 255f, night.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // 61 seconds of looper time pass the one-minute mark. The window then drops to 1 / 255,
        // about 0.0039, which is why a tighter tolerance is used. A tap brings it back to 128 /
        // 255.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1 / 255f, night.get().getWindow().getAttributes().screenBrightness, 0.0001f);
        tap(night.get().findViewById(R.id.main_container));
        assertEquals(128 / 255f, night.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // Stops both screens' timers, which would run on into later tests.
        night.pause();
        list.pause();
    }

    @Test
    public void eachVisitThatAsksForTheSnoozeSoundPlaysIt() {
        // The players refuse calls out of state as a device's do.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        Intent snooze = new Intent(RuntimeEnvironment.getApplication(), NightModeActivity.class)
                .putExtra("playSnoozeSound", true);
        // Each delivery gets its own copy of the snooze intent.
        ActivityController<NightModeActivity> night =
                Robolectric.buildActivity(NightModeActivity.class, new Intent(snooze)).setup();
        // Exactly one player is created by the first setup, and it is playing.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Paused, the sound stops; the screen is brought back with the sound asked for again.
        night.pause();
        // Checks the most recently created player, whether resuming made a new one or restarted
        // the old one.
        night.newIntent(new Intent(snooze)).resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        night.pause();
    }
}
