/*
 * Tests the settings list row by row: 0 shares, 1 repeats the intro, 2 and 4 open links, and 3
 * turns on auto brightness. Every test reaches SettingsActivity as a user would, through
 * openSettings. That helper relies on IntroTest's touch helpers and on topWindow to reach the
 * overflow popup. Rows are addressed by child index, so reordering the list changes which row each
 * test taps.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.follow;
import static com.raltebex.rockclock.activities.IntroTest.open;
import static com.raltebex.rockclock.activities.IntroTest.press;
import static com.raltebex.rockclock.activities.IntroTest.setGoal;
import static com.raltebex.rockclock.activities.IntroTest.sharedText;
import static com.raltebex.rockclock.activities.IntroTest.started;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static com.raltebex.rockclock.activities.IntroTest.topWindow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;

import org.junit.Test;

import java.util.ArrayList;

/** The rows of the settings list, opened from the alarm list's menu. */
public class SettingsActivityTest extends RockClockTestCase {

    /** Taps the action bar's overflow button, then presses Settings in the popup window it opens. */
    private static SettingsActivity openSettings() {
        data().markSawRockClockIntro();
        MainActivity main = open(MainActivity.class, new Intent());
        ArrayList<View> found = new ArrayList<>();
        // The overflow button is found by its content description; the first match is taken.
        main.getWindow().getDecorView().findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(found.get(0));
        // topWindow is the popup, since it lies above the activity's window. The search appends to
        // the same list, so the overflow button stays at index 0 and the first "Settings" match
        // lands at index 1.
        topWindow().findViewsWithText(found, "Settings", View.FIND_VIEWS_WITH_TEXT);
        // Held for 200 ms, so the drag's down, move and up events are 100 ms apart.
        press(found.get(1), 200);
        // Checks that MainActivity started SettingsActivity, then opens it with that intent.
        return follow(main, SettingsActivity.class);
    }

    private static void tapRow(SettingsActivity settings, int row) {
        // getChildAt counts only the list's visible children, so a row number equals a list
        // position only while the list is scrolled to the top, as it is right after opening.
        tap(((ListView) settings.findViewById(R.id.settings_list)).getChildAt(row));
    }

    @Test
    public void shareRowSharesTheAppWithTheGoal() {
        // The goal label is what the share text should end with, after the base text and a space.
        setGoal("Swim a mile", 3, 30, false);
        SettingsActivity settings = openSettings();
        tapRow(settings, 0);
        assertEquals(settings.getString(R.string.share_goal_base_text) + " Swim a mile", sharedText(settings));
    }

    @Test
    public void repeatIntroRowOpensTheIntroToViewOnly() {
        SettingsActivity settings = openSettings();
        tapRow(settings, 1);
        assertEquals(WelcomeActivity.MODE_VIEW_ONLY, started(settings, WelcomeActivity.class).getIntExtra("mode", 0));
    }

    @Test
    public void linkRowsOpenTheStudioSiteAndTheTerms() {
        SettingsActivity settings = openSettings();
        // Both rows are tapped first; each getNextStartedActivity call takes the next started
        // intent in turn.
        tapRow(settings, 2);
        Intent site = shadowOf(settings).getNextStartedActivity();
        tapRow(settings, 4);
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://vendor.example/"), site.getData());
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("http://vendor.example/eula.html"), terms.getData());
    }

    @Test
    public void autoBrightnessRowAsksForAccessThenTurnsItOn() throws Exception {
        SettingsActivity settings = openSettings();
        // Starting from manual mode means the final check shows that the row itself switched the
        // mode to automatic.
        Settings.System.putInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        AppOpsManager appOps = (AppOpsManager) settings.getSystemService(Context.APP_OPS_SERVICE);
        // While the write-settings permission is refused, the row must send the user to the
        // permission screen for this package instead of writing the setting.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        tapRow(settings, 3);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals(Uri.parse("package:" + settings.getPackageName()), request.getData());

        // Once the permission is allowed, the same tap writes automatic brightness mode directly.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        tapRow(settings, 3);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
