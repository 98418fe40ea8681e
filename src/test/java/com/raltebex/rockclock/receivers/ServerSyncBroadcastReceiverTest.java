/*
 * Launches StartActivity and finds the daily repeating alarm it left aimed at
 * ServerSyncBroadcastReceiver. The test then serves a configuration and a message and fires that
 * alarm by hand. The broadcast must fetch both: the configuration's version is read back, and
 * today's message must end up read, which needs its files downloaded. The server starts only after
 * the launch, so what is checked comes from the fired broadcast.
 */
package com.raltebex.rockclock.receivers;

import static com.raltebex.rockclock.util.ContentSyncTest.PNG;
import static com.raltebex.rockclock.util.ContentSyncTest.day;
import static com.raltebex.rockclock.util.ContentSyncTest.message;
import static com.raltebex.rockclock.util.ContentSyncTest.put;
import static com.raltebex.rockclock.util.ContentSyncTest.serve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.activities.HeroCarouselTest;
import com.raltebex.rockclock.activities.StartActivity;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.ContentSyncTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily sync that the launch schedules. */
public class ServerSyncBroadcastReceiverTest extends RockClockTestCase {

    @After
    public void stopServer() {
        ContentSyncTest.stop();
    }

    @Test
    public void launchSchedulesDailySyncWhoseBroadcastFetchesConfigurationAndMessages() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(start::isFinishing);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the earliest entry, and the interval and target checks
        // confirm it is the sync.
        ShadowAlarmManager.ScheduledAlarm sync = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, sync.interval);
        assertEquals(ServerSyncBroadcastReceiver.class.getName(),
                shadowOf(sync.operation).getSavedIntent().getComponent().getClassName());

        serve();
        // The rock_time part is built by HeroCarouselTest.rockTime, so the configuration parses as
        // a whole.
        put("configuration.json", "{'current_version':'9'," + HeroCarouselTest.rockTime(6, 15) + ",'hero_carousel':[]}");
        put("messages.json", "[" + message(3, day(0), put("sync.png", PNG), put("sync.mp4", "clip")) + "]");
        alarms.fireAlarm(sync);
        // Waits until today's message exists and the data source's dirty flag is clear, so both
        // fetches have written their results before the checks.
        idleUntil(() -> data().getTodaysMessage() != null && !data().dirty);

        assertEquals("9", data().getConfiguration().currentVersion);
        assertEquals(WakeUpMessage.STATE_READ, data().getTodaysMessage().state);
    }
}
