/*
 * Sets up a goal with IntroTest.setGoal, given as its label, days since it was set, days to its
 * target and whether it has no end date, then drives the goal screens. open builds a screen,
 * started takes the intent a screen started and follow builds the screen it names. progress reads
 * the progress row after its animation: it turns the black row's width into a count of covered
 * dots and counts all dots.
 */
package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.follow;
import static com.raltebex.rockclock.activities.IntroTest.open;
import static com.raltebex.rockclock.activities.IntroTest.setGoal;
import static com.raltebex.rockclock.activities.IntroTest.sharedText;
import static com.raltebex.rockclock.activities.IntroTest.started;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The goal screens: view, edit, suggestions, target date, completion and share. */
public class GoalTest extends RockClockTestCase {

    /**
     * Marks the intro seen, so no modal blocks the tap on the goal action.
     */
    private static GoalViewActivity openGoalView() {
        data().markSawRockClockIntro();
        MainActivity main = open(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.action_goal));
        return follow(main, GoalViewActivity.class);
    }

    /** Lets the progress animation run, then gives {dots covered by the black row, all dots}. */
    static int[] progress(Activity activity) {
        // One second is taken as long enough for the animation to reach its final width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One dot plus its right margin; width divided by this counts covered dots, so a width of
        // 85 with a pitch of 20 gives 4.
        int pitch = (int) activity.getResources().getDimension(R.dimen.progress_indicator_size)
                + (int) activity.getResources().getDimension(R.dimen.page_indicator_right_margin);
        // Read from the layout params, where the final width is set, not from the measured width.
        int width = activity.findViewById(R.id.progress_dots_black_container).getLayoutParams().width;
        return new int[] {width / pitch, ((ViewGroup) activity.findViewById(R.id.progress_dots)).getChildCount()};
    }

    @Test
    public void goalViewShowsTextDayAndProgressAndEditOpensTheEditor() {
        setGoal("Learn Spanish", 4, 6, false);
        GoalViewActivity view = openGoalView();

        assertEquals("Learn Spanish", ((TextView) view.findViewById(R.id.text_goal)).getText().toString());
        // Set 4 days ago, shown as day 4.
        assertEquals("DAY 4", ((TextView) view.findViewById(R.id.days_remaining)).getText().toString());
        // 4 of 10 days done: the black row covers 4/10 of the dots.
        int[] progress = progress(view);
        assertTrue(progress[1] > 0);
        // Integer division as on screen: with 25 dots, 4 * 25 / 10 gives 10.
        assertEquals(4 * progress[1] / 10, progress[0]);

        tap(view.findViewById(R.id.button_edit));
        GoalEditActivity edit = follow(view, GoalEditActivity.class);
        assertEquals("Learn Spanish", ((EditText) edit.findViewById(R.id.edit_text_goal)).getText().toString());
    }

    @Test
    public void progressFallsBackToTheMinimumWhenTheGoalIsSetAgain() {
        setGoal("Learn Spanish", 4, 6, false);
        data().markSawRockClockIntro();
        MainActivity main = open(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.action_goal));
        // The controller is kept, so the same screen can later be paused and resumed.
        ActivityController<GoalViewActivity> view =
                Robolectric.buildActivity(GoalViewActivity.class, started(main, GoalViewActivity.class)).setup();
        assertTrue(progress(view.get())[0] > 1);

        // The goal is set again from today, as if edited, and the screen comes back.
        setGoal("Learn Spanish", 0, 10, false);
        // Coming back re-reads the goal; at 0 days done the row shrinks to its minimum width, not
        // to zero.
        view.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((int) view.get().getResources().getDimension(R.dimen.progress_indicator_min_width),
                view.get().findViewById(R.id.progress_dots_black_container).getLayoutParams().width);
    }

    @Test
    public void chosenSuggestionComesBackAndBecomesTheGoal() {
        GoalEditActivity edit = open(GoalEditActivity.class, new Intent().putExtra("mode", 2));
        tap(edit.findViewById(R.id.container_rec_projects));
        // Peeked, not taken, so follow can still build the suggestions screen and the request
        // stays at hand for receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(edit).peekNextStartedActivityForResult();
        RecommendedGoalsActivity recs = follow(edit, RecommendedGoalsActivity.class);

        ListView list = recs.findViewById(R.id.list_goals);
        String chosen = (String) list.getAdapter().getItem(2);
        tap(list.getChildAt(2));
        tap(recs.findViewById(R.id.button_save));
        assertTrue(recs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recs).getResultCode());
        // Saving a suggestion stores it as the goal label right away, before the editor gets the
        // result.
        assertEquals(chosen, data().getGoal().label);

        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recs).getResultIntent());
        // Handing the result back fills the editor's text with the chosen suggestion.
        assertEquals(chosen, ((EditText) edit.findViewById(R.id.edit_text_goal)).getText().toString());
    }

    @Test
    public void goalWithNoEndDateIsSavedAndShownInTheGoalView() {
        setGoal("Write a book", 2, 20, false);
        GoalSelectDateActivity date = open(GoalSelectDateActivity.class, new Intent().putExtra("mode", 2));
        tap(date.findViewById(R.id.switch_no_end_date));
        // With no end date, the footer saves the goal as started and leads to the goal view.
        tap(date.findViewById(R.id.button_footer));

        assertTrue(data().getGoal().hasStarted);
        assertTrue(date.isFinishing());
        // Without an end date the progress sits halfway along the dots.
        int[] progress = progress(follow(date, GoalViewActivity.class));
        // With 25 dots that is 12.
        assertEquals(progress[1] / 2, progress[0]);
    }

    @Test
    public void completingTheGoalShowsTheDialogWhoseNewGoalOpensTheEditor() {
        // Target day is today.
        setGoal("Run 10k", 10, 0, false);
        GoalViewActivity view = openGoalView();
        tap(view.findViewById(R.id.button_complete));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.button_set_new_goal));
        assertFalse(dialog.isShowing());
        Intent next = started(view, GoalEditActivity.class);
        // The editor opens for a new goal, flagged by the "newGoal" extra.
        assertTrue(next.getBooleanExtra("newGoal", false));
    }

    @Test
    public void shareOpensTheChooserWithTheGoal() {
        setGoal("Climb Kilimanjaro", 1, 9, false);
        GoalViewActivity view = openGoalView();
        tap(view.findViewById(R.id.twitter_button));

        // The shared text is the base string, a space, then the goal label.
        assertEquals(view.getString(R.string.share_goal_base_text) + " Climb Kilimanjaro", sharedText(view));
    }

    @Test
    public void blankGoalTextCannotBeSaved() {
        GoalEditActivity edit = open(GoalEditActivity.class, new Intent().putExtra("mode", 2).putExtra("newGoal", true));
        EditText text = edit.findViewById(R.id.edit_text_goal);
        View footer = edit.findViewById(R.id.button_footer);

        tap(footer);
        text.setText("   ");
        tap(footer);
        // Neither the empty text nor the spaces-only text started a screen: getNextStartedActivity
        // would return whichever came first.
        assertNull(shadowOf(edit).getNextStartedActivity());

        text.setText("Read 20 books");
        tap(footer);
        started(edit, GoalSelectDateActivity.class);
        // Non-blank text moves on to the date screen and is already stored as the goal's label.
        assertEquals("Read 20 books", data().getGoal().label);
    }
}
