/*
 * Exercises WakeUpActivity's footer and play prompt against a goal stored through
 * IntroTest.setGoal. Tapping the footer opens a dialog that depends on that stored goal. One is a
 * times-up dialog leading either to a complete dialog or to the date screen; another is a one-time
 * dialog leading home. The static pressFooter helper taps the footer and returns ShadowDialog's
 * latest dialog, and the tests tap through from there with IntroTest's tap, started and follow
 * helpers. The last test counts the outer ring's pulse animations across a trip to the video
 * player.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.follow;
import static com.raltebex.rockclock.activities.IntroTest.open;
import static com.raltebex.rockclock.activities.IntroTest.setGoal;
import static com.raltebex.rockclock.activities.IntroTest.started;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The wake-up screen, opened as after a ringing alarm: its goal text, play prompt and footer dialogs. */
public class WakeUpActivityTest extends RockClockTestCase {

    /** Presses the wake-up screen's footer and returns the latest dialog. */
    static Dialog pressFooter(WakeUpActivity wake) {
        tap(wake.findViewById(R.id.button_footer));
        // getLatestDialog returns whatever was shown last, not necessarily something this tap
        // opened; badAssDialogShowsOnlyOnce relies on that, since a press that opens nothing
        // returns the earlier dialog again.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void timesUpCompleteShowsTheCompleteDialogWhoseNewGoalOpensTheEditor() {
        setGoal("Learn piano", 30, -1, false);
        WakeUpActivity wake = open(WakeUpActivity.class, new Intent());
        Dialog timesUp = pressFooter(wake);
        // Answering hell yeah makes the complete dialog the latest one, which the next line reads.
        tap(timesUp.findViewById(R.id.button_hell_yeah));

        Dialog complete = ShadowDialog.getLatestDialog();
        assertTrue(complete.isShowing());
        tap(complete.findViewById(R.id.button_set_new_goal));
        Intent next = started(wake, GoalEditActivity.class);
        // The editor must be started in mode 3 with newGoal set; the defaults 0 and false make a
        // missing extra fail these checks.
        assertEquals(3, next.getIntExtra("mode", 0));
        assertTrue(next.getBooleanExtra("newGoal", false));
        assertTrue(wake.isFinishing());
    }

    @Test
    public void timesUpStillWorkingOpensTheDateScreenWhichLeadsHome() {
        setGoal("Learn piano", 30, -1, false);
        WakeUpActivity wake = open(WakeUpActivity.class, new Intent());
        tap(pressFooter(wake).findViewById(R.id.button_still_working));
        assertTrue(wake.isFinishing());

        // Continues from the intent the wake-up screen started, so the date screen sees the same
        // extras.
        GoalSelectDateActivity date = follow(wake, GoalSelectDateActivity.class);
        // With no end date switched on, the footer goes straight to the home screen and the stored
        // goal ends up marked as started.
        tap(date.findViewById(R.id.switch_no_end_date));
        tap(date.findViewById(R.id.button_footer));
        started(date, MainActivity.class);
        assertTrue(IntroTest.data().getGoal().hasStarted);
    }

    @Test
    public void badAssDialogShowsOnlyOnce() {
        // A different goal from the times-up tests, so the footer opens the one-time dialog with a
        // got-it button instead.
        setGoal("Learn piano", 2, 10, false);
        WakeUpActivity wake = open(WakeUpActivity.class, new Intent());
        Dialog badAss = pressFooter(wake);
        assertNotNull(badAss.findViewById(R.id.got_it_button));
        tap(badAss.findViewById(R.id.got_it_button));
        assertFalse(badAss.isShowing());
        started(wake, MainActivity.class);

        WakeUpActivity again = open(WakeUpActivity.class, new Intent());
        // assertSame shows the second press opened no new dialog: the latest is still the one
        // closed above, and the screen heads home directly.
        assertSame(badAss, pressFooter(again));
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aGoalWithoutALabelShowsTheDefaultText() {
        // No setGoal here, so both the fixed and the auto-resizing goal views fall back to the
        // same default label.
        WakeUpActivity wake = open(WakeUpActivity.class, new Intent());
        assertEquals("Default goal", ((TextView) wake.findViewById(R.id.text_goal)).getText().toString());
        assertEquals("Default goal", ((TextView) wake.findViewById(R.id.text_goal_auto_resize)).getText().toString());
    }

    @Test
    public void thePlayPromptPulsesAgainWhenTheUserComesBackFromTheVideo() {
        // Built with a controller rather than open, so the test can pause and resume the screen
        // itself.
        ActivityController<WakeUpActivity> wake = Robolectric.buildActivity(WakeUpActivity.class).setup();
        View ring = wake.get().findViewById(R.id.outer_ring_image);
        // The ring pulses a second after the screen opens, then every two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(ring).getAnimations().size());

        tap(wake.get().findViewById(R.id.image_play_button));
        started(wake.get(), VideoPlayerActivity.class);
        // A pause and resume stands for the return from the player and restarts the pulse timer;
        // the next 4 s then hold pulses at about 1 s and 3 s, two more on top of the first.
        wake.pause().resume();
        // Back from the video, it pulses again after about one and three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, shadowOf(ring).getAnimations().size());
        wake.pause();
    }
}
