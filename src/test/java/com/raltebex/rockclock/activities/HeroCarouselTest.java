/*
 * Tests how a launch fetches a served configuration, saves its version, rock time and hero
 * carousel, and stores the slide image, and then how MainActivity shows either the carousel or the
 * message box. Each launch test starts the server with serve(), registers files with put(), and
 * marks both intros as seen so the launch is expected to lead to MainActivity. It then reuses the
 * intent that StartActivityTest.launch returns to build that activity. The carousel timing test
 * skips the server and saves a configuration directly. The server is stopped after every test.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.swipe;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static com.raltebex.rockclock.util.ContentSyncTest.PNG;
import static com.raltebex.rockclock.util.ContentSyncTest.base;
import static com.raltebex.rockclock.util.ContentSyncTest.put;
import static com.raltebex.rockclock.util.ContentSyncTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.fragments.CustomMessageFragment;
import com.raltebex.rockclock.util.ContentSyncTest;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.InfiniteViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The configuration from the content-server stand-in, as the launch fetches it and the home screen shows it. */
public class HeroCarouselTest extends RockClockTestCase {

    /**
     * Runs after each test, including the one that never calls serve(), so a server started in one
     * test does not outlive it.
     */
    @After
    public void stopServer() {
        ContentSyncTest.stop();
    }

    /** A rock_time with the same hour and minute on every day. */
    public static String rockTime(int hour, int minute) {
        // The separator is skipped while the builder is still empty, so rockTime(7, 42) gives
        // seven 'day':{'hour':7,'minute':42} entries joined by single commas, with no leading
        // comma.
        StringBuilder days = new StringBuilder();
        for (String day : new String[] {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            days.append(days.length() == 0 ? "" : ",").append(String.format("'%s':{'hour':%d,'minute':%d}", day, hour, minute));
        }
        // Returns a key and value rather than a whole object, so callers splice it between other
        // keys with commas of their own.
        return "'rock_time':{" + days + "}";
    }

    /** A bitmap the view shows that came from the 3x2 PNG. */
    public static void assertShowsPng(ImageView view) {
        // Fails with a ClassCastException if the view holds a drawable other than a bitmap.
        // Matching the 3 by 2 size is how the shown picture is tied to PNG.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }

    @Test
    public void launchFetchesConfigurationThatSetsRockTimeHeroAndCarousel() throws Exception {
        serve();
        // The URL that put returns is used as the slide's description, and later as the key for
        // the stored file's path.
        String image = put("hero.png", PNG);
        // Slide 0 points at base + missing.png, a file that is never put, so it cannot be fetched;
        // only slide 1's image exists on the server.
        put("configuration.json", "{'current_version':'7'," + rockTime(7, 42) + ",'hero_carousel':["
                + "{'title':'Gone','description':'" + base + "missing.png','actionUrl':'http://example.com/gone'},"
                + "{'title':'Rock on','description':'" + image + "','actionUrl':'http://example.com/show'}]}");
        data().markCompletedIntro();
        data().markSawRockClockIntro();
        Intent next = StartActivityTest.launch(MainActivity.class);

        // The unfetchable slide is saved but marked inactive, and the fetched one is marked
        // active. The stored image has exactly PNG.length bytes, so the whole file was written.
        Config saved = data().loadConfiguration();
        assertEquals("7", saved.currentVersion);
        assertFalse(saved.heroCarousel[0].active);
        assertTrue(saved.heroCarousel[1].active);
        assertEquals(PNG.length, new File(FileUtil.getHomescreenImagePath(image, RuntimeEnvironment.getApplication())).length());
        // The first alarm is the one set from rock_time, so its 7:42 matches rockTime(7, 42).
        Alarm rock = data().getAlarms().get(0);
        assertEquals(7, rock.hour);
        assertEquals(42, rock.minute);

        // Built from the launch's intent, so the activity gets whatever extras the launch passed
        // on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Rock on", ((TextView) main.findViewById(R.id.hero_message_text)).getText().toString());
        assertShowsPng((ImageView) main.findViewById(R.id.hero_image));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());

        // Every CustomMessageFragment must carry the active slide. If none exists, page stays null
        // and the next use throws, failing the test.
        CustomMessageFragment page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomMessageFragment) {
                page = (CustomMessageFragment) fragment;
                assertEquals("Rock on", ((HeroSlide) page.getArguments().getSerializable("message")).title);
            }
        }
        assertShowsPng((ImageView) page.getView().findViewById(R.id.hero_image));
        View pager = main.findViewById(R.id.pager);
        // Only one slide is active, so whichever page the swipe settles on is the "Rock on" slide.
        // Tapping it opens that slide's link as an ACTION_VIEW intent.
        swipe(pager, -150);
        tap(pager);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/show", link.getDataString());
    }

    @Test
    public void configurationWithoutCarouselIsSavedAndTheHomeScreenShowsTheMessageBox() throws Exception {
        serve();
        // With no hero_carousel key in the configuration, the home screen falls back to the
        // message box and the pager is gone.
        put("configuration.json", "{'current_version':'9'," + rockTime(6, 15) + "}");
        data().markCompletedIntro();
        data().markSawRockClockIntro();
        Intent next = StartActivityTest.launch(MainActivity.class);

        assertEquals("9", data().loadConfiguration().currentVersion);
        // The controller is kept, not just the activity, so the screen can be paused at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.container_motd).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.pager).getVisibility());
        main.pause();
    }

    @Test
    public void carouselAdvancesOnePageEveryFiveSeconds() throws Exception {
        Config config = data().getConfiguration();
        // Two slides, and only the first has an image name; the configuration is saved directly,
        // with no server.
        config.heroCarousel = new HeroSlide[] {new HeroSlide(), new HeroSlide()};
        config.heroCarousel[0].description = "hero.png";
        data().saveConfiguration(config);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final InfiniteViewPager pager = main.get().findViewById(R.id.pager);
        final int start = pager.getRealCurrentItem();

        // Waits for two steps in turn. A pager that moved once and then stopped would never reach
        // start + 2.
        idleUntil(() -> pager.getRealCurrentItem() == start + 1);
        idleUntil(() -> pager.getRealCurrentItem() == start + 2);
        main.pause();
    }
}
