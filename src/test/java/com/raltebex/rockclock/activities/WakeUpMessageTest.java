/*
 * Follows a message of the day from the local content server to the screen. The server serves a
 * messages list with an image and a clip, and fetchMessages stores the message and downloads both
 * files. MainActivity then shows its message box, and tapping it opens WakeUpActivity, whose play
 * button must hand the player the downloaded clip. The server is stopped after each test, so the
 * next test starts from an empty folder.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.tap;
import static com.raltebex.rockclock.util.ContentSyncTest.PNG;
import static com.raltebex.rockclock.util.ContentSyncTest.day;
import static com.raltebex.rockclock.util.ContentSyncTest.message;
import static com.raltebex.rockclock.util.ContentSyncTest.outcome;
import static com.raltebex.rockclock.util.ContentSyncTest.put;
import static com.raltebex.rockclock.util.ContentSyncTest.serve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.util.ContentSyncTest;
import com.raltebex.rockclock.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Today's message from the stand-in, opened from the home screen's message-of-the-day box. */
public class WakeUpMessageTest extends RockClockTestCase {

    @After
    public void stopServer() {
        ContentSyncTest.stop();
    }

    /** Taps the play button and returns the videoPath it hands VideoPlayerActivity. */
    public static String play(WakeUpActivity wakeUp) {
        tap(wakeUp.findViewById(R.id.image_play_button));
        // getNextStartedActivity hands back the oldest start not yet read, so any earlier unread
        // start would be returned here instead of the player.
        Intent player = shadowOf(wakeUp).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player.getStringExtra("videoPath");
    }

    @Test
    public void motdBoxOpensTodaysMessageWithItsImageAndDownloadedVideo() throws Exception {
        serve();
        String clip = put("today.mp4", "clip");
        put("messages.json", "[" + message(5, day(0), put("today.png", PNG), clip) + "]");
        outcome(data()::fetchMessages);
        data().markSawRockClockIntro();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View motd = main.findViewById(R.id.container_motd);
        assertEquals(View.VISIBLE, motd.getVisibility());
        tap(motd);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WakeUpActivity.class.getName(), next.getComponent().getClassName());

        WakeUpActivity wakeUp = Robolectric.buildActivity(WakeUpActivity.class, next).setup().get();
        HeroCarouselTest.assertShowsPng((ImageView) wakeUp.findViewById(R.id.image_therock));
        // The local file path is derived from the clip's URL, computed here the same way the
        // download stored it.
        String path = FileUtil.getAlarmMediaPath(clip, RuntimeEnvironment.getApplication());
        assertEquals("file://" + path, play(wakeUp));
        // The served text clip is 4 bytes in UTF-8, so a length of 4 shows the whole download
        // landed at that path.
        assertEquals(4, new File(path).length());
    }
}
