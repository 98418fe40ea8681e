/*
 * Drives the app's launch path twice. On a fresh start, StartActivity seeds one disabled rock-time
 * alarm and hands off to WelcomeActivity. After markCompletedIntro, it hands off to MainActivity,
 * whose list shows that seeded alarm. The shared launch helper builds StartActivity from a
 * launcher intent and waits until the activity finishes itself. It then checks which activity was
 * started next and returns that intent, so a test can open the next screen with it.
 */
package com.raltebex.rockclock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.c.AlarmDatabaseHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.util.RockClockDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The app's start: StartActivity launched as the launcher does, with the server out of reach. */
public class StartActivityTest extends RockClockTestCase {

    static Intent launch(Class<?> expected) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ActivityController<StartActivity> start =
                Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // Polls with idleUntil until StartActivity finishes, so the test does not depend on how
        // many looper passes the launch takes before it picks its next screen.
        idleUntil(() -> start.get().isFinishing());
        // If nothing was started, next is null and the following line fails with a
        // NullPointerException rather than an assertion message.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstLaunchAddsRockAlarmAndOpensIntro() throws Exception {
        launch(WelcomeActivity.class);

        // Reads through the data source singleton of the same application, so it sees the row
        // StartActivity inserted during the launch.
        List<Alarm> alarms = RockClockDataSource.getInstance(RuntimeEnvironment.getApplication()).getAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).isRockTime);
        assertFalse(alarms.get(0).isEnabled);
        // the row keeps its own time; the configured rock time replaces it when it is read
        try (Cursor row = AlarmDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT hour, minute FROM alarm", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("5:30", row.getInt(0) + ":" + row.getInt(1));
        }
    }

    @Test
    public void launchAfterIntroOpensAlarmList() throws Exception {
        RockClockDataSource.getInstance(RuntimeEnvironment.getApplication()).markCompletedIntro();
        Intent next = launch(MainActivity.class);

        // Opens MainActivity with the very intent StartActivity produced, so any extras it carries
        // reach the list screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // Exactly one row, the rock-time alarm seeded by the launch; its title cell shows the
        // fixed ROCK TIME label rather than a clock time.
        assertEquals(1, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.text_alarm_title);
        assertEquals("ROCK TIME", title.getText().toString());
    }
}
