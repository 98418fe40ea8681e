package com.raltebex.rockclock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.RockTimeCountdown;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The first-run intro: WelcomeActivity's pages, and the chain it opens up to MainActivity. Its
 * static helpers serve the other tests of this package.
 */
public class IntroTest extends RockClockTestCase {

    /** Checks that {@code from} started an activity of this type last, and returns its intent. */
    static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Checks that {@code from} opened the share chooser for a text, and returns the text. */
    static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Creates, starts and lays out an activity as the system would for this intent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** A day relative to today, as {day, month (0-based), year}. */
    static int[] day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new int[] {c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)};
    }

    /** Stores a goal set {@code sinceSet} days ago with its target {@code toTarget} days from today. */
    static void setGoal(String label, int sinceSet, int toTarget, boolean noEndDate) {
        RockTimeCountdown goal = data().getGoal();
        int[] set = day(-sinceSet);
        int[] target = day(toTarget);
        goal.label = label;
        goal.endDay = set[0]; goal.endMonth = set[1]; goal.endYear = set[2];
        goal.startDay = target[0]; goal.startMonth = target[1]; goal.startYear = target[2];
        goal.hasStarted = noEndDate;
        data().saveGoal();
    }

    /**
     * A finger put down at (x, y) on the view, moved {@code dx} further right and lifted, a
     * {@code step} of the looper's time apart, delivered through the view's window like a real one.
     */
    private static void drag(View view, float x, float y, float dx, long step) {
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the view's window is on top", topWindow(), view.getRootView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : step));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i],
                    at[0] + x + dx * i / 2, at[1] + y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window that takes a touch: dialogs and popups lie above activities, and among windows
     * of a type the last added. A device closes the dialogs of a destroyed activity; here they
     * stay, and don't count.
     */
    static View topWindow() {
        View top = null;
        for (View window : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            Context owner = window.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            boolean closed = owner instanceof Activity && ((Activity) owner).isDestroyed();
            if (!closed && (top == null || type(window) >= type(top))) {
                top = window;
            }
        }
        return top;
    }

    private static int type(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).type;
    }

    /** A tap on the middle of the view. */
    static void tap(View view) {
        press(view, 0);
    }

    /** A finger on the middle of the view, lifted after {@code millis}. */
    static void press(View view, long millis) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, millis / 2);
    }

    /** A swipe across the bottom of the view, then a second of drawn frames for a pager to settle. */
    static void swipe(View view, float dx) {
        drag(view, view.getWidth() / 2f, view.getHeight() - 4, dx, 50);
        View root = view.getRootView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(screen);
        }
    }

    private static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Whether the page's picture area shows a frame of its animation. */
    private static boolean showsFrame(ViewPager pager, int position) {
        ImageView picture = page(pager, position).findViewById(R.id.tutorial_animation);
        return picture.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void swipesTurnThePagesAndLetsBeginOpensTheGoalEditor() {
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        ViewPager pager = welcome.findViewById(R.id.pager_welcome);
        View base = welcome.findViewById(R.id.base_container);
        String[] titles = welcome.getResources().getStringArray(R.array.intro_titles);
        String[] bodies = welcome.getResources().getStringArray(R.array.intro_messages);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) page(pager, i).findViewById(R.id.label_title)).getText().toString());
            assertEquals(bodies[i], ((TextView) page(pager, i).findViewById(R.id.label_subtitle)).getText().toString());
        }

        assertTrue(showsFrame(pager, 0));
        swipe(base, -150);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(showsFrame(pager, 1));
        swipe(base, 150);
        assertEquals(0, pager.getCurrentItem());
        swipe(base, -150);
        swipe(base, -150);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(showsFrame(pager, 2));

        tap(page(pager, 2).findViewById(R.id.button_lets_begin));
        Intent next = started(welcome, GoalEditActivity.class);
        assertEquals(1, next.getIntExtra("mode", 0));
        assertTrue(next.getBooleanExtra("newGoal", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipOpensTheGoalEditorForANewUser() {
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        tap(welcome.findViewById(R.id.action_skip));

        Intent next = started(welcome, GoalEditActivity.class);
        assertEquals(1, next.getIntExtra("mode", 0));
        assertTrue(next.getBooleanExtra("newGoal", false));
        assertTrue(welcome.isFinishing());
    }

    /** The frame timers' threads now alive. */
    private static Set<Thread> frameTimers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void leavingTheIntroMidAnimationEndsItsTimer() throws Exception {
        Set<Thread> before = frameTimers();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first page's animation plays for over three seconds; the user skips at once.
        tap(welcome.get().findViewById(R.id.action_skip));
        welcome.pause().stop().destroy();
        idleUntil(() -> before.containsAll(frameTimers()));
    }

    @Test
    public void viewOnlyIntroOnlyCloses() {
        Intent viewOnly = new Intent().putExtra("mode", WelcomeActivity.MODE_VIEW_ONLY);
        WelcomeActivity welcome = open(WelcomeActivity.class, viewOnly);
        swipe(welcome.findViewById(R.id.base_container), -150);
        swipe(welcome.findViewById(R.id.base_container), -150);
        tap(page((ViewPager) welcome.findViewById(R.id.pager_welcome), 2).findViewById(R.id.button_lets_begin));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome = open(WelcomeActivity.class, viewOnly);
        tap(welcome.findViewById(R.id.action_skip));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void goalDateAndAlarmCompleteTheIntroAndOpenTheAlarmList() {
        Intent first = new Intent().putExtra("mode", 1).putExtra("newGoal", true);
        GoalEditActivity edit = open(GoalEditActivity.class, first);
        EditText goalText = edit.findViewById(R.id.edit_text_goal);
        assertTrue(goalText.getHeight() > 0);
        goalText.setText("Run a marathon");
        tap(edit.findViewById(R.id.button_footer));

        GoalSelectDateActivity date = follow(edit, GoalSelectDateActivity.class);
        tap(date.findViewById(R.id.date_container));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int[] target = day(30);
        picker.updateDate(target[2], target[1], target[0]);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(date.findViewById(R.id.button_footer));

        AlarmTimeEditActivity alarm = follow(date, AlarmTimeEditActivity.class);
        tap(alarm.findViewById(R.id.container_alarm_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 15);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(alarm.findViewById(R.id.button_save));

        Intent main = started(alarm, MainActivity.class);
        // A new task with the intro cleared from it: Back must not lead into the intro again.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, main.getFlags() & clear);
        assertTrue(data().hasCompletedIntro());

        RockTimeCountdown goal = data().getGoal();
        assertEquals("Run a marathon", goal.label);
        assertEquals(30, goal.getDaysUntilStart());
        assertEquals(0, goal.getDaysUntilEnd());
        List<Alarm> alarms = data().getAlarms();
        Alarm saved = alarms.get(alarms.size() - 1);
        assertEquals(6, saved.hour);
        assertEquals(15, saved.minute);
        assertTrue(saved.isEnabled);
    }
}
