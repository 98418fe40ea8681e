/*
 * Each test stores an alarm or fires one, opens AlarmAlertActivity through ring, and checks the
 * tone, the clock, the wake lock and what Get Up starts. The screens opened are kept so that
 * pauseScreens pauses each after the test. playing reads the screen's private player and returns
 * its data source, which is compared with the android.resource URI of the expected raw tone.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.receivers.AlarmBroadcastReceiver;
import com.raltebex.rockclock.util.RockClockDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Ringing: the scheduled broadcast, the alert screen's tone and its Get Up button. */
public class AlarmAlertActivityTest extends RockClockTestCase {
    private Application app;
    private RockClockDataSource dataSource;
    /**
     * A test that pauses a screen itself removes it from this list first, so it is not paused
     * twice.
     */
    private final List<ActivityController<AlarmAlertActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dataSource = RockClockDataSource.getInstance(app);
    }

    /**
     * Stored for 9:15; the row id from the insert is what the ringing intent carries as its "id"
     * extra.
     */
    private Alarm store(String tone, boolean rockTime) {
        Alarm alarm = new Alarm();
        alarm.hour = 9;
        alarm.minute = 15;
        alarm.tone = tone;
        alarm.isRockTime = rockTime;
        alarm.id = dataSource.insertAlarm(alarm);
        return alarm;
    }

    private AlarmAlertActivity ring(Alarm alarm) {
        // The same "id" extra that the broadcasts in these tests carry.
        return ring(new Intent(app, AlarmAlertActivity.class).putExtra("id", alarm.id));
    }

    /** Focused as on a device, so that the pause after the test stops the screen's timers. */
    private AlarmAlertActivity ring(Intent intent) {
        // setup runs create, start and resume before the focus change.
        ActivityController<AlarmAlertActivity> alert =
                Robolectric.buildActivity(AlarmAlertActivity.class, intent).setup().windowFocusChanged(true);
        screens.add(alert);
        return alert.get();
    }

    @After
    public void pauseScreens() {
        for (ActivityController<AlarmAlertActivity> alert : screens) {
            alert.pause();
        }
    }

    /**
     * Fails unless the tone is both playing and looping, so a tone played only once fails here.
     */
    private static DataSource playing(AlarmAlertActivity alert) {
        // Read by its private field name, so renaming that field breaks every tone check.
        MediaPlayer player = ReflectionHelpers.getField(alert, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        return shadowOf(player).getDataSource();
    }

    private DataSource raw(int id) {
        // A tone matches only if the player was given exactly this URI for the raw id.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.raltebex.rockclock/" + id));
    }

    @Test
    public void firedAlarmIsDisabledRingsItsToneAndGetUpOpensWakeUp() {
        Alarm alarm = store("alarm_gong", false);
        AlarmsHelper.setAlarm(alarm, app);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // The PendingIntent that setAlarm scheduled is sent as a broadcast, as when the alarm goes
        // off.
        app.sendBroadcast(shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent());
        // Lets the receiver run and start the alert screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dataSource.getAlarm(alarm.id).isEnabled);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), started.getComponent().getClassName());
        AlarmAlertActivity alert = ring(started);
        assertEquals(raw(R.raw.alarm_gong), playing(alert));
        // Format "h" is the current 12-hour hour without a leading zero, so 21:05 gives "9"; the
        // screen shows the time now, not the alarm's 9:15.
        String hour = new SimpleDateFormat("h").format(Calendar.getInstance().getTime());
        assertEquals(hour, ((TextView) alert.findViewById(R.id.text_time_hour)).getText().toString());

        tap(alert.findViewById(R.id.button_getup));
        // Get Up leaves nothing scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertEquals(WakeUpActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void rockTimeRingsBallOutAndUnknownToneFallsBackToDefault() {
        // A rock time alarm rings ball out whatever its tone; a tone name with no matching sound
        // rings classic.
        assertEquals(raw(R.raw.alarm_ball_out), playing(ring(store("alarm_rock_time", true))));
        assertEquals(raw(R.raw.alarm_classic), playing(ring(store("no_such_tone", false))));
    }

    @Test
    public void pausedWithFocusThenResumedRingsAgainAndTheClockTicks() throws Exception {
        Alarm alarm = store("alarm_gong", false);
        // Sent straight to the receiver, with nothing scheduled first.
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).putExtra("id", alarm.id));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmAlertActivity alert = ring(shadowOf(app).getNextStartedActivity());
        MediaPlayer player = ReflectionHelpers.getField(alert, "mediaPlayer");
        // refuse calls in the wrong state, as a device does
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Pause then resume on the same screen; the same player must then play and loop again,
        // with the emulated state rules checking each call.
        screens.get(0).pause().resume();
        assertEquals(raw(R.raw.alarm_gong), playing(alert));
        TextView hour = alert.findViewById(R.id.text_time_hour);
        // Cleared so that only a later clock update can refill it; idleUntil fails after 10
        // seconds otherwise.
        hour.setText("");
        idleUntil(() -> hour.length() > 0);
    }

    @Test
    public void getUpAtHalfwayShowsDialogBeforeWakeUpAndReleasesTheWakeLock() {
        // A goal set 5 days ago with 5 days left, so today is its middle day.
        IntroTest.setGoal("Goal", 5, 5, false);
        AlarmAlertActivity alert = ring(store("default", false));
        // The ringing screen holds a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        tap(alert.findViewById(R.id.button_getup));
        // Nothing started yet: the halfway dialog comes first.
        assertNull(shadowOf(alert).getNextStartedActivity());
        Dialog halfway = ShadowDialog.getLatestDialog();
        assertEquals("HALF. WAY.", ((TextView) halfway.findViewById(R.id.header_copy)).getText().toString());
        // the dialog holds the window focus when its button closes the screen
        screens.get(0).windowFocusChanged(false);
        tap(halfway.findViewById(R.id.got_it_button));
        assertEquals(WakeUpActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
        // Removed so pauseScreens skips it; after this pause the wake lock is no longer held.
        screens.remove(0).pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void broadcastForDeletedAlarmOpensNothing() {
        Alarm alarm = store("default", false);
        dataSource.deleteAlarm(alarm.id);
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).putExtra("id", alarm.id));
        shadowOf(Looper.getMainLooper()).idle();
        // With the alarm gone, the broadcast starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
