package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.setGoal;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The goal checks behind two buttons: AlarmAlertActivity's Get Up asks whether the goal is
 * halfway, and WakeUpActivity's footer whether its time is up. Each case is a goal set
 * {@code sinceSet} days ago with its target {@code toTarget} days from today.
 */
public class GoalChecksTest extends RockClockTestCase {

    /** Presses the button; true when the screen stays open, behind the dialog it shows. */
    private static boolean staysForDialog(Class<? extends Activity> type, Intent intent, int button) {
        // Focused as on a device: AlarmAlertActivity stops its timers on pause only then.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup()
                .windowFocusChanged(true);
        tap(screen.get().findViewById(button));
        boolean stays = shadowOf(screen.get()).getNextStartedActivity() == null;
        screen.pause().stop().destroy();
        return stays;
    }

    private static boolean halfway(int sinceSet, int toTarget, boolean noEndDate) {
        setGoal("Goal", sinceSet, toTarget, noEndDate);
        Alarm alarm = new Alarm();
        alarm.hour = 7;
        alarm.minute = 0;
        Intent ringing = new Intent().putExtra("id", data().insertAlarm(alarm));
        boolean stays = staysForDialog(AlarmAlertActivity.class, ringing, R.id.button_getup);
        if (stays) {
            TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header_copy);
            assertEquals("HALF. WAY.", header.getText().toString());
        }
        return stays;
    }

    private static boolean timeIsUp(int toTarget, boolean noEndDate) {
        setGoal("Goal", 5, toTarget, noEndDate);
        return staysForDialog(WakeUpActivity.class, new Intent(), R.id.button_footer);
    }

    @Test
    public void halfwayIsTheMiddleDayRoundedUpOfAGoalLongerThanThreeDays() {
        assertTrue(halfway(5, 5, false));
        assertFalse(halfway(4, 6, false));
        assertTrue(halfway(5, 4, false));
        assertFalse(halfway(1, 1, false));
        assertFalse(halfway(5, 5, true));
    }

    @Test
    public void timeIsUpFromTheTargetDayOnUnlessThereIsNoEndDate() {
        // Seen already, so the one-time dialog stays out of the way.
        data().markSawBadAssNotification();
        assertTrue(timeIsUp(0, false));
        assertFalse(timeIsUp(1, false));
        assertFalse(timeIsUp(-3, true));
    }
}
