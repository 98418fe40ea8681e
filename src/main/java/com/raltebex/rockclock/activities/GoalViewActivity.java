/*
 * Shows the goal returned by the data source: its label, a "DAY n" counter and a row of progress
 * dots with a black overlay row whose container width marks progress, plus buttons to edit,
 * complete or share the goal. onCreate wires the views and defers the first dot build to a global
 * layout listener, because the number of dots depends on the container's measured width. onResume
 * refreshes the label and day counter and rebuilds the dots each time the screen returns. The
 * complete button opens a full-screen dialog from which the user can share the completion or start
 * a new goal in GoalEditActivity.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.ProgressWidthAnimation;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.ShareHelper;
import com.raltebex.rockclock.util.SoundManager;
import com.raltebex.rockclock.widgets.AutoResizeTextView;

/**
 * Holds view references found in onCreate; onResume and updateProgressDots assume they are already
 * set, so onCreate must run first.
 */
public class GoalViewActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private TextView goalText;
    private AutoResizeTextView goalTextAutoResize;
    private ImageButton twitterButton;
    private TextView daysRemaining;
    private ViewGroup progressDots;
    private ViewGroup progressContainer;
    private ViewGroup progressDotsBlack;
    private ViewGroup progressDotsBlackContainer;
    /**
     * Flips to true on the first layout pass with a measured width, so the global layout listener
     * builds the dots at most once; later passes leave the rebuilding to onResume.
     */
    private Boolean layoutReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the view layout
        setContentView(R.layout.activity_goal_view);

        // Both fields point at this activity so the anonymous click listeners below can reach it
        // without qualifying the outer instance.
        this.context = this;
        this.activity = this;

        // track page view
        AnalyticsManager.getInstance(this.context).trackPage(activity, R.string.project_path);

        // Set up custom fonts
        Typeface heading = FontManager.getInstance(this).headingTypeface;

        // Set up action bar
        ActionBarStyler.styleActionBar(getSupportActionBar(), this.getResources().getString(R.string.title_activity_goal_view), this.context);

        goalText = (TextView) findViewById(R.id.text_goal);
        goalText.setTypeface(heading);

        goalTextAutoResize = (AutoResizeTextView) findViewById(R.id.text_goal_auto_resize);
        goalTextAutoResize.setTypeface(heading);

        // configure edit button
        final Button button_edit = (Button) findViewById(R.id.button_edit);
        button_edit.setTypeface(heading);
        button_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AnalyticsManager.getInstance(GoalViewActivity.this.context).trackEvent(activity, R.string.project_category, R.string.project_edit_event);
                SoundManager.getInstance(GoalViewActivity.this.context).playTapSound(GoalViewActivity.this.context);

                Intent i = new Intent(GoalViewActivity.this.context, GoalEditActivity.class);
                // The edit screen gets mode 2 with no "newGoal" extra, which is how it differs
                // from the dialog's "set new goal" launch that sends mode 2 plus newGoal true.
                i.putExtra("mode", 2);
                startActivity(i);

            }
        });

        // configure complete button
        final Button button_complete = (Button) findViewById(R.id.button_complete);
        button_complete.setTypeface(heading);
        button_complete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AnalyticsManager.getInstance(GoalViewActivity.this.context).trackPage(activity, R.string.projectcrushed_path);
                SoundManager.getInstance(GoalViewActivity.this.context).playTapSound(GoalViewActivity.this.context);
                SoundManager.getInstance(GoalViewActivity.this.context).playCelebration();

                // show completion modal
                showCompleteDialog();

            }
        });

        twitterButton = (ImageButton) findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AnalyticsManager.getInstance(GoalViewActivity.this.context).trackEvent(activity, R.string.project_category, R.string.project_share_event);
                shareGoal();

            }
        });

        daysRemaining = (TextView) findViewById(R.id.days_remaining);
        daysRemaining.setTypeface(heading);

        progressDots = (ViewGroup) findViewById(R.id.progress_dots);
        progressDotsBlack = (ViewGroup) findViewById(R.id.progress_dots_black);
        progressDotsBlackContainer = (ViewGroup) findViewById(R.id.progress_dots_black_container);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);
        // The listener runs on every layout pass, and the container width is 0 until the first
        // measure, so the width check is what keeps the dot count from being computed as zero.
        progressContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (progressContainer.getWidth() > 0 && layoutReady == false) {
                            layoutReady = true;
                            RockTimeCountdown goal = RockClockDataSource.getInstance(context).getGoal();
                            // Same argument choice as in onResume, so the first build and the
                            // later rebuilds follow one rule.
                            if (goal.endDay == -1 || goal.hasStarted) {
                                updateProgressDots(true);
                            }
                            else {
                                updateProgressDots(false);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Derives a dot count from the container width, picks a breakpoint index from the goal's day
     * counts, rebuilds matching white and black dot rows, then sets or animates the black
     * container to the breakpoint's pixel offset.
     */
    private void updateProgressDots(boolean showDots) {

        RockTimeCountdown goal = RockClockDataSource.getInstance(context).getGoal();
        int progressIndicatorWidth = (int) this.getResources().getDimension(R.dimen.progress_dot_calc_width);
        // Integer division drops any partial dot; for example, a 330 px container with a 30 px
        // calc width gives 11 indicators.
        int numProgressIndicators = progressContainer.getWidth() / progressIndicatorWidth;

        if (!goal.hasStarted) {
            Log.d("RCLK:GoalViewActivity", "days to complete: " + goal.getDaysUntilStart() + " + total days: " + goal.getTotalDays() + " completed days" + goal.getDaysUntilEnd());
        }
        else {
            Log.d("RCLK:GoalViewActivity", "no completion switch set");
        }

        int breakPoints = -1;
        int completedProgressIndicators = 0;
        // A started goal always puts the breakpoint halfway, for example 11 indicators gives (int)
        // 5.5 = 5.
        if (goal.hasStarted) {
            // no completion switch set: place progress halfway
            breakPoints = (int) (0.5 * numProgressIndicators);
        }
        else if (goal.getTotalDays() > 0) {
            // we know the total number of days to complete project
            if (goal.getDaysUntilEnd() > 0) {
                // Multiplying before dividing keeps integer precision; for example, 10 days out of
                // 40 with 11 indicators gives 110 / 40 = 2, and the clamps below keep the result
                // within 0 to numProgressIndicators.
                completedProgressIndicators = goal.getDaysUntilEnd()*numProgressIndicators/goal.getTotalDays();
                if (completedProgressIndicators > numProgressIndicators) {
                    completedProgressIndicators = numProgressIndicators;
                }
                if (completedProgressIndicators < 0) {
                    completedProgressIndicators = 0;
                }
                breakPoints = completedProgressIndicators;
            }
            else {
                // no days completed yet
                completedProgressIndicators = 0;
                breakPoints = 0;
            }
        }
        else if (goal.getDaysUntilEnd() > 0) {
            // total days unknown but days have been completed: fill all indicators
            completedProgressIndicators = numProgressIndicators;
            breakPoints = numProgressIndicators;
        }
        else {
            completedProgressIndicators = 0;
            breakPoints = 0;
        }

        // Both rows are cleared because this method runs from the layout listener and again on
        // every onResume; without clearing, dots would pile up on each rebuild.
        progressDots.removeAllViews();
        progressDotsBlack.removeAllViews();

        int rightMargin = (int) this.getResources().getDimension(R.dimen.page_indicator_right_margin);
        int indicatorSize = (int) this.getResources().getDimension(R.dimen.progress_indicator_size);
        // One dot's stride is its size plus its right margin, so labelWidth times breakPoints is
        // the pixel offset of the breakpoint; for example, 24 + 6 = 30 px per dot and breakpoint 5
        // gives 150 px.
        int labelWidth = indicatorSize + rightMargin;

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(labelWidth * breakPoints, 0, 0, 0);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

        for (int i=0; i<numProgressIndicators; i++) {
            ImageView dot = new ImageView(this.context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same LayoutParams object is given to both the white and the black dot, so both
            // rows get identical spacing and line up dot for dot.
            param.setMargins(0, 0, (int)this.getResources().getDimension(R.dimen.page_indicator_right_margin), 0);
            dot.setLayoutParams(param);
            Drawable indicatorDrawable = getResources().getDrawable(R.drawable.progress_indicator_circle);
            dot.setImageDrawable(indicatorDrawable);
            progressDots.addView(dot);

            // add black foreground versions
            ImageView blackDot = new ImageView(this.context);
            blackDot.setLayoutParams(param);
            Drawable indicatorDrawableBlack = getResources().getDrawable(R.drawable.progress_indicator_circle_black);
            blackDot.setImageDrawable(indicatorDrawableBlack);
            progressDotsBlack.addView(blackDot);
        }

        int progressBarWidth = (int) this.getResources().getDimension(R.dimen.progress_indicator_min_width);

        Log.d("RCLK:GoalViewActivity", "breakpoints is: " + breakPoints);

        // True in exactly the case that fell through to the last else branch above, where
        // breakPoints is already 0.
        boolean noProgress = (!goal.hasStarted && goal.getTotalDays() <= 0 && goal.getDaysUntilEnd() <= 0);

        if (noProgress) {
            // no progress yet: keep the minimum width
            progressDotsBlackContainer.getLayoutParams().width = progressBarWidth;
            progressDotsBlackContainer.requestLayout();
        }
        else if ((labelWidth * breakPoints) < progressBarWidth) {
            Log.d("RCLK:GoalViewActivity", "less than min width");
            // A rebuild on resume may follow a wider bar, so the minimum width is set again.
            progressDotsBlackContainer.getLayoutParams().width = progressBarWidth;
            progressDotsBlackContainer.requestLayout();
        }
        else {
            // animate to position
            Log.d("RCLK:GoalViewActivity", "animated to breakpoint position");
            // Animates the black container's width from its current value to the breakpoint offset
            // over 700 ms, starting 100 ms after the call, so the bar visibly grows on each
            // resume.
            ProgressWidthAnimation anim = new ProgressWidthAnimation(progressDotsBlackContainer, (labelWidth * breakPoints));
            anim.setDuration(700);
            anim.setStartOffset(100);
            progressDotsBlackContainer.startAnimation(anim);
        }
    }

    /**
     * Builds a title-less dialog from the completion layout, applies the shared fonts, wires the
     * share icon, the new-goal button and the close button, then shows it full screen.
     */
    private void showCompleteDialog() {

        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_complete_project);

        TextView header_copy = (TextView) dialog.findViewById(R.id.header_copy);
        TextView header_copy_line2 = (TextView) dialog.findViewById(R.id.header_copy_2);
        TextView header_sub = (TextView) dialog.findViewById(R.id.header_sub);
        TextView header_sub_2 = (TextView) dialog.findViewById(R.id.header_sub_2);
        TextView header_share_copy = (TextView) dialog.findViewById(R.id.header_share_copy);

        // Every header uses the heading face except header_sub, which uses the body face.
        header_copy.setTypeface(FontManager.getInstance(this).headingTypeface);
        header_copy_line2.setTypeface(FontManager.getInstance(this).headingTypeface);
        header_sub.setTypeface(FontManager.getInstance(this).bodyTypeface);
        header_sub_2.setTypeface(FontManager.getInstance(this).headingTypeface);
        header_share_copy.setTypeface(FontManager.getInstance(this).headingTypeface);

        final Button button = (Button) dialog.findViewById(R.id.button_set_new_goal);
        button.setTypeface(FontManager.getInstance(this).headingTypeface);

        ImageView twitter_icon = (ImageView) dialog.findViewById(R.id.twitter_icon);
        // Sharing leaves the dialog open; only the new-goal and close buttons dismiss it.
        twitter_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareCompletion();

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundManager.getInstance(GoalViewActivity.this.context).playTapSound(GoalViewActivity.this.context);
                AnalyticsManager.getInstance(GoalViewActivity.this.context).trackEvent(activity, R.string.projectcrushed_category, R.string.projectcrushed_nextproject_event);

                // launch goal edit view for a new goal
                Intent i = new Intent(context, GoalEditActivity.class);
                // mode 2 plus newGoal true tells GoalEditActivity this launch is for a new goal,
                // unlike the plain edit button's intent.
                i.putExtra("mode", 2);
                i.putExtra("newGoal", true);
                startActivity(i);
                // The dialog is dismissed after the new activity is started, so returning to this
                // screen shows no leftover modal.
                dialog.dismiss();

            }
        });

        final ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_dialog_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // make the modal full screen with a transparent, undimmed background
        Window window = dialog.getWindow();
        // FILL_PARENT is the older name for MATCH_PARENT; together with the cleared dim flag and
        // transparent background, the layout's own content fills the screen.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Logs the share event, then hands the fixed completion text from resources to ShareHelper
     * with this activity.
     */
    private void shareCompletion() {

        // tracking
        AnalyticsManager.getInstance(this.context).trackEvent(activity, R.string.projectcrushed_category, R.string.projectcrushed_share);
        ShareHelper.share(this.getResources().getString(R.string.share_goal_complete), this);

    }

    /**
     * Builds the share text from the resource base text, a single space and the current goal
     * label, read fresh from the data source at tap time.
     */
    private void shareGoal() {

        RockTimeCountdown goal = RockClockDataSource.getInstance(this.context).getGoal();
        String message = this.getResources().getString(R.string.share_goal_base_text);
        message = message + " " + goal.label;
        ShareHelper.share(message, this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The goal is re-read on each resume so edits made in GoalEditActivity show up when the
        // user returns.
        RockTimeCountdown goal = RockClockDataSource.getInstance(this.context).getGoal();
        // A null or empty label falls back to a fixed placeholder. The auto-resize view below
        // shows the same text.
        if (goal.label != null && goal.label.length() > 0) {
            goalText.setText(goal.label);
        }
        else {
            goalText.setText("Default goal");
        }
        // FontManager's size is divided by screen density before being set as SP; for example, 48
        // at density 2.0 becomes 24 sp, and longer texts can get a different size and line
        // spacing.
        goalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getInstance(this).getFontSizeForText(goalText.getText().toString()) / context.getResources().getDisplayMetrics().density);
        goalText.setLineSpacing(0, FontManager.getInstance(this).getLineSpacingForText(goalText.getText().toString()));

        String leftAlignFix = "";
        // Only on API levels 12 through 15 is an ideographic space (U+3000) added to both ends of
        // the auto-resize text; other versions show the label unpadded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        	leftAlignFix = "\u3000";
        }
        goalTextAutoResize.setText(leftAlignFix + goalText.getText() + leftAlignFix);
        // resizeText is called after setText so the new string is fitted to the view's bounds.
        goalTextAutoResize.resizeText();

        // A negative day count is shown as DAY 0, so the counter never reads negative.
        if (goal.getDaysUntilEnd() >= 0) {
            daysRemaining.setText("DAY " + Integer.toString(goal.getDaysUntilEnd()));
        }
        else {
            daysRemaining.setText("DAY 0");
        }

        // Rebuilding here refreshes the dots after each return to this screen; the first build in
        // onCreate happens only through the layout listener.
        if (goal.endDay == -1 || goal.hasStarted) {
            updateProgressDots(true);
        }
        else {
            updateProgressDots(false);
        }

    }

    /**
     * Only logs the change; text, dots and dialog are not recomputed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("RCLK:GoalViewActivity", "called on configuration changed");

    }

}
