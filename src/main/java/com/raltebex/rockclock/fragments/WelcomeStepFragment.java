/*
 * Builds one intro page from its arguments: title, body, an optional begin button, and a tutorial
 * animation. The animation is played by decoding numbered drawable resources one at a time on a
 * Timer. restartAnimation picks the frame range and name prefix by pageIndex and calls playFrames.
 * playFrames shows the first frame, then on each tick posts to the UI thread, where loadFrame
 * decodes the next frame, reusing the previous Bitmap's memory where allowed. The begin button's
 * action depends on the mode given through setMode.
 */
package com.raltebex.rockclock.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.GoalEditActivity;
import com.raltebex.rockclock.activities.WelcomeActivity;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeStepFragment extends Fragment {

    private ImageView tutorialImage;
    private Button beginButton;
    private AnimationDrawable animationDrawable;
    private BitmapFactory.Options decodeOptions;

    /**
     * Current animation timer; it is set to null once its frame range ends, and restartAnimation
     * cancels any running one first.
     */
    private Timer animationTimer = null;
    /**
     * Next frame to show; it is read and advanced only inside the UI-thread runnable.
     */
    private int frameIndex = 0;
    private int pageIndex = 0;
    /**
     * Last decoded frame, offered back to the decoder as inBitmap so frames share memory.
     */
    private Bitmap frameBitmap = null;
    /**
     * True only above JELLY_BEAN_MR2, and turned off for good after a reuse attempt fails.
     */
    private boolean canReuseBitmap = false;

    /**
     * Compared only with WelcomeActivity.MODE_VIEW_ONLY; any other value, including 0 when setMode
     * is never called, takes the goal-editing path.
     */
    private int mode;


    /**
     * The framework needs a public no-argument constructor to re-create fragments.
     */
    public WelcomeStepFragment() {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_step, container, false);

        Log.d("RCLK:WcmStepFment", "createding fragment");

        // Arguments must be set. A missing "index" gives page 0, and missing booleans give false.
        Bundle args = getArguments();

        String titleString = args.getString("title");
        String bodyString = args.getString("body");
        boolean startAnimation = args.getBoolean("autoStartAnimation", false);
        pageIndex = args.getInt("index");

        Typeface bodyTypeface = FontManager.getInstance(getActivity()).bodyTypeface;
        Typeface headingTypeface = FontManager.getInstance(getActivity()).headingTypeface;

        TextView title = (TextView) view.findViewById(R.id.label_title);
        title.setTypeface(headingTypeface);

        TextView subtitle = (TextView) view.findViewById(R.id.label_subtitle);
        subtitle.setTypeface(bodyTypeface);


        title.setText(titleString);
        subtitle.setText(bodyString);

        beginButton = (Button) view.findViewById(R.id.button_lets_begin);
        beginButton.setTypeface(headingTypeface);

        // INVISIBLE keeps the button's layout space, so the page looks the same with or without
        // it.
        if (args.getBoolean("showButton", false))
            beginButton.setVisibility(View.VISIBLE);
        else
            beginButton.setVisibility(View.INVISIBLE);


        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RockClockDataSource dataSource = RockClockDataSource.getInstance(getActivity().getApplication());
                AnalyticsManager.getInstance(getActivity().getApplication()).trackEvent(getActivity(), R.string.intro_category, R.string.intro_begin_button_event);
                SoundManager.getInstance(getActivity().getApplication()).playIntroScreenSound();
                // In view-only mode the button just closes the intro. Otherwise it opens
                // GoalEditActivity for a new goal and closes the intro.
                if (mode == WelcomeActivity.MODE_VIEW_ONLY) {
                    getActivity().finish();
                } else {
                    dataSource.getGoal();
                    Intent intent = new Intent(getActivity().getApplication(), GoalEditActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("newGoal", true);
                    WelcomeStepFragment.this.startActivity(intent);
                    getActivity().finish();
                }
            }
        });


        tutorialImage = (ImageView) view.findViewById(R.id.tutorial_animation);
        // The background's frame animation is used only by startDrawableAnimation;
        // restartAnimation draws into the image bitmap instead.
        animationDrawable = (AnimationDrawable) tutorialImage.getBackground();
        tutorialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartAnimation();
            }
        });


        decodeOptions = new BitmapFactory.Options();
        // Mutable bitmaps can be passed back as inBitmap. inSampleSize 2 halves each dimension, so
        // a 1000x800 frame decodes at 500x400.
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = 2;
        decodeOptions.inDensity = 180;


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canReuseBitmap = true;
        }

        if (startAnimation) {
            restartAnimation();
        }


        return view;

    }


    public void restartAnimation() {

        // Cancelling first stops two timers from advancing frameIndex at once when the image is
        // tapped during playback.
        if (animationTimer != null) {
            Log.d("RCLK:WcmStepFment", "cancelling running animation");
            animationTimer.cancel();
        }

        // Page 0 plays frames 12 to 81, which is 70 frames at 50 ms, about 3.5 s. Page 1 plays
        // frames 0 to 75, and any other page plays 0 to 55.
        if (pageIndex == 0)
            playFrames(12, 81, 50, "tutorial_crop_3x_2_");
        else {
            if (pageIndex == 1) {
                playFrames(0, 75, 50, "android_tutorial_animation_2_");
            } else {
                playFrames(0, 55, 50, "android_tutorial_animation_3_");
            }
        }

    }

    /**
     * The first frame is drawn at once. The timer then ticks with no delay, so its first tick
     * shows startIndex again before moving on.
     */
    public void playFrames(final int startIndex, final int endIndex, final int period, final String prefix) {

        loadFrame(startIndex, prefix);

        animationTimer = new Timer();
        frameIndex = startIndex;
        // Kept in a local so a background tick cancels its own timer, even after animationTimer
        // has been replaced or set to null.
        final Timer timer = animationTimer;

        animationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread. frameIndex advances only on the UI thread, and
                // once the fragment is detached no tick can advance it, so the timer ends then.
                if (WelcomeStepFragment.this.isAdded() && getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a tick queued just before the range ended.
                            if (frameIndex > endIndex) {
                                if (animationTimer != null) {
                                    animationTimer.cancel();
                                    animationTimer = null;
                                }
                            } else {
                                loadFrame(frameIndex, prefix);

                                frameIndex += 1;

                                // Stops the timer right after the last frame, so no empty ticks
                                // follow.
                                if (frameIndex > endIndex && animationTimer != null) {
                                    animationTimer.cancel();
                                    animationTimer = null;
                                }

                            }
                        }
                    });
                } else {
                    // Once the fragment is detached, no tick can advance the animation, so the
                    // timer ends itself here.
                    timer.cancel();
                }
            }
        }, 0, period);

    }

    /**
     * Builds the resource name by zero-padding: frame 5 gives prefix+"00005", frame 42 gives
     * prefix+"00042", and 100 or more gives prefix+"_00"+n. The ranges used here all stay below
     * 100.
     */
    private void loadFrame(int frameIndex, String prefix) {

        String frameName;
        if (frameIndex < 10)
            frameName = prefix + "0000" + frameIndex;
        else if (frameIndex < 100) {
            frameName = prefix + "000" + frameIndex;
        }else {
            frameName = prefix + "_00" + frameIndex;
        }

        // Skipped when the fragment is not attached, since getResources and getActivity need an
        // attached fragment.
        if (isAdded()) {
            if (frameBitmap != null && canReuseBitmap) {
                decodeOptions.inBitmap = frameBitmap;
            }

            int resource = getResources().getIdentifier(frameName, "drawable", getActivity().getPackageName());
            try {
                frameBitmap = BitmapFactory.decodeResource(getResources(), resource, decodeOptions);
            } catch (IllegalArgumentException e) {

                // The previous bitmap could not be reused; decode into a fresh one from now on
                canReuseBitmap = false;
                decodeOptions.inBitmap = null;

                frameBitmap = BitmapFactory.decodeResource(getResources(), resource, decodeOptions);
            }

            // If decoding gives null, the previous frame stays on screen.
            if (frameBitmap != null)
                tutorialImage.setImageBitmap(frameBitmap);
        }

    }


    /**
     * Restarts the background AnimationDrawable from its first frame; setVisible with restart true
     * resets it before start.
     */
    public void startDrawableAnimation() {
        Log.d("RCLK:WcmStepFment", "called start animation");
        if (animationDrawable != null) {

            Log.d("RCLK:WcmStepFment", "Frame animation is not null");
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.setVisible(true, true);
            animationDrawable.start();
        } else {
            Log.d("RCLK:WcmStepFment", "frame animation is null");
        }
    }
}
