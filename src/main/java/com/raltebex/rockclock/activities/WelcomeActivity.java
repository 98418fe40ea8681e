/*
 * Runs a three-page intro screen. IntroPagerAdapter fills the pager from the intro title and
 * message string arrays. The page-change listener updates the dot indicators and page analytics,
 * and swipes on the base container move the pager and restart the new page's frame animation. The
 * "mode" extra decides whether skipping leads to goal creation or simply closes the screen.
 * currentPage is the activity's own record of the visible page, and the swipe handlers move the
 * pager only from that value, so it must stay in step with the pager.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.adapter.IntroPagerAdapter;
import com.raltebex.rockclock.fragments.WelcomeStepFragment;
import com.raltebex.rockclock.g.ScrollPageTransformer;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.NonSwipeableViewPager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;
import com.raltebex.rockclock.util.SwipeTouchListener;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Mode values for the "mode" extra; WelcomeStepFragment also compares against MODE_VIEW_ONLY.
     */
    public static int MODE_VIEW_ONLY = 1;
    public static int MODE_NEW_USER = 2;

    private NonSwipeableViewPager pager;
    private IntroPagerAdapter pagerAdapter;

    private Activity activity;
    private Context context;

    /**
     * Stays MODE_NEW_USER unless the starting intent carries extras with a "mode" value.
     */
    private int mode = MODE_NEW_USER;
    /**
     * Index of the shown page, kept within 0 to 2 by the swipe handlers, which are the only code
     * that changes it.
     */
    int currentPage = 0;

    View pageOneIndicator;
    View pageTwoIndicator;
    View pageThreeIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        activity = this;
        context = this;

        // If extras exist but have no "mode" key, getIntExtra still returns MODE_NEW_USER.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mode = getIntent().getIntExtra("mode", MODE_NEW_USER);
        }

        pageOneIndicator = findViewById(R.id.page_one);
        pageTwoIndicator = findViewById(R.id.page_two);
        pageThreeIndicator = findViewById(R.id.page_three);

        String[] titleResources = getResources().getStringArray(R.array.intro_titles);
        String[] bodyResources = getResources().getStringArray(R.array.intro_messages);

        pager = (NonSwipeableViewPager) findViewById(R.id.pager_welcome);
        // The adapter receives the mode along with the parallel title and body arrays.
        pagerAdapter = new IntroPagerAdapter(this.getSupportFragmentManager(), mode, titleResources, bodyResources);
        pager.setAdapter(pagerAdapter);
        // With three pages and a limit of 2, the pages on either side of any position stay loaded,
        // so all three fragments remain alive.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(false, new ScrollPageTransformer());

        // The first page is tracked here because the listener is registered only afterwards and is
        // not called for the initial page.
        AnalyticsManager.getInstance(this.getApplicationContext()).trackPage(this, R.string.intro_one_path);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three dots are turned off first, then only the selected one is turned on;
                // any position of 2 or more lights the third dot.
                pageOneIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_off));
                pageTwoIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_off));
                pageThreeIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_off));
                if (position == 0) {
                    AnalyticsManager.getInstance(getApplicationContext()).trackPage(activity, R.string.intro_one_path);
                    pageOneIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_on));
                } else if (position == 1) {
                    AnalyticsManager.getInstance(getApplicationContext()).trackPage(activity, R.string.intro_two_path);
                    pageTwoIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_on));
                } else {
                    AnalyticsManager.getInstance(getApplicationContext()).trackPage(activity, R.string.intro_three_path);
                    pageThreeIndicator.setBackground(ContextCompat.getDrawable(WelcomeActivity.this, R.drawable.page_indicator_circle_on));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Styles the action bar with an empty title.
        ActionBarStyler.styleActionBar(getSupportActionBar(), "", context);

        // Status bar colouring needs API 21 or later, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        ViewGroup baseView = (ViewGroup) findViewById(R.id.base_container);


        // Swipe navigation is attached only if the layout has base_container; without it the pager
        // cannot be moved by gestures here.
        if (baseView != null)
            baseView.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public void onSwipeLeft() {
                    // Swipe left moves forward, for example from 1 to 2; at page 2 the gesture is
                    // ignored. The jump is made without smooth scrolling.
                    if (currentPage < 2) {
                        pager.setCurrentItem(++currentPage, false);
                        // The adapter's fragment for the new index is cast to WelcomeStepFragment
                        // so its tutorial animation can start from the first frame.
                        WelcomeStepFragment frag = (WelcomeStepFragment) pagerAdapter.getItem(currentPage);
                        System.gc();
                        frag.restartAnimation();
                    }
                }

                @Override
                public void onSwipeRight() {
                    // Swipe right moves back, for example from 1 to 0; at page 0 the gesture is
                    // ignored.
                    if (currentPage > 0) {
                        pager.setCurrentItem(--currentPage, false);
                        WelcomeStepFragment frag = (WelcomeStepFragment) pagerAdapter.getItem(currentPage);
                        System.gc();
                        frag.restartAnimation();
                    }
                }
            });


        // Plays each time onCreate runs.
        SoundManager.getInstance(context).playIntroSound();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the skip item is handled here; it is inflated from menu_welcome in
        // onCreateOptionsMenu.
        int id = item.getItemId();

        RockClockDataSource.getInstance(getApplicationContext());

        if (id == R.id.action_skip) {
            // A new user skipping is logged and sent to GoalEditActivity to create a goal, then
            // the intro closes; in view-only mode the intro just closes.
            if (mode == MODE_NEW_USER) {
                AnalyticsManager.getInstance(context).trackEvent(activity, R.string.intro_category, R.string.intro_skip_event);
                System.gc();
                Intent intent = new Intent(context, GoalEditActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("newGoal", true);
                startActivity(intent);

                finish();
            } else {
                finish();
            }
        }

        // Every item, including skip, still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
