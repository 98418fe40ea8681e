package com.raltebex.rockclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltebex.rockclock.c.AlarmDatabaseHelper;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.SoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Each test gets a new application, so the app's singletons, which keep the first context they
 * were given, are dropped before it. The server URLs point at a closed loopback port, and every
 * sound and video counts as a playable clip an hour long, so none ends or loops mid-test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RockClockTestCase {

    @Before
    public void resetApp() throws Exception {
        for (Class<?> type : new Class<?>[] {RockClockDataSource.class, AlarmDatabaseHelper.class,
                AnalyticsManager.class, SoundManager.class, SessionState.class, FontManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        String closed = "http://127.0.0.1:" + closedPort();
        RockClockApplication.configurationUrl = closed + "/api/v1/configuration/android";
        RockClockApplication.messagesUrl = closed + "/api/v1/messages/";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    public static RockClockDataSource data() {
        return RockClockDataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds, while Volley and AsyncTask threads work. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
