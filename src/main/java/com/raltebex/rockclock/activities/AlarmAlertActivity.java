/*
 * Runs the screen of a ringing alarm. onResume reads the "id" extra, loads that alarm from
 * RockClockDataSource and picks its tone: the rock-time tone, the tone stored under its key, or
 * the default. It then loops that tone on the alarm stream, turns the screen on over the lock
 * screen, holds a wake lock and starts the clock, ring-animation and separator-blink timers. The
 * get-up button cancels the alarm, stops the sound and goes to WakeUpActivity, first showing a
 * halfway dialog on the goal's halfway day. onPause tears down sound, lock, flags and timers only
 * when the window has focus or the activity is finishing.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.d.LabelValue;
import com.raltebex.rockclock.f.ClockUpdateTask;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.ShareHelper;
import com.raltebex.rockclock.util.SoundManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle methods and click handlers share the alarm, the media player, the wake lock and the
 * timers. The timers are null whenever they are not scheduled.
 */
public class AlarmAlertActivity extends Activity {

    private Context context;
    private Activity activity;

    private TextView hourView;
    private TextView minuteView;
    private ImageView separatorView;

    /**
     * A cancelled Timer cannot schedule again, so onPause cancels and nulls each one and onResume
     * makes new ones.
     */
    private Timer clockTimer;
    private Timer animationTimer;
    private Timer separatorTimer;
    /**
     * Assigned only together with clockTimer, in onResume.
     */
    private TimerTask clockTask;

    /**
     * Set in onResume from the database row for the intent's id extra. The get-up handler and
     * onPause read it.
     */
    Alarm alarm = null;
    private MediaPlayer mediaPlayer;
    private WakeLock wakeLock;

    /**
     * onNewIntent sets this to true, and the unfocused branch of onPause clears it.
     */
    boolean newIntentReceived = false;
    /**
     * Mirrors the separator's current visibility so each blink tick flips it. It starts true
     * because the separator is first shown visible.
     */
    private boolean separatorVisible = true;

    public static int snoozeMinutes = 10;
    /**
     * The get-up button and a tap on the container both set this. In onPause it only chooses which
     * log line is written.
     */
    private boolean getUpPressed = false;

    //ANIMATIONS
    private ImageView innerWideRing;
    private ImageView innerThinRing;

    /**
     * The ring animations are loaded once in onCreate and started again on every animation cycle.
     */
    private Animation innerWideAnim;
    private Animation innerThinAnim;

    private ImageView outerWaveRing;
    private ImageView innerWaveRing;

    private Animation innerWaveAnim;
    private Animation outerWaveAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both alias this activity so the anonymous listeners below can reach it.
        context = this;
        activity = this;

        AnalyticsManager.getInstance(context).trackPage(this,
                R.string.alarmring_path);

        // volume keys adjust the alarm stream
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        // The layout must be set before any findViewById call below, or those calls find no views.
        setContentView(R.layout.activity_alart_alert);

        Typeface customFont = FontManager.getInstance(this).headingTypeface;

        TextView headerText = (TextView) findViewById(R.id.text_header);

        hourView = (TextView) findViewById(R.id.text_time_hour);
        hourView.setTypeface(customFont);

        minuteView = (TextView) findViewById(R.id.text_time_minute);
        minuteView.setTypeface(customFont);

        separatorView = (ImageView) findViewById(R.id.time_separator);

        Button getUpButton = (Button) findViewById(R.id.button_getup);
        // Cancels the alarm first, so it does not fire again whichever branch follows.
        getUpButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getUpPressed = true;
                AnalyticsManager.getInstance(context).trackEvent(activity,
                        R.string.alarmring_category,
                        R.string.alarmring_getup_event);
                SoundManager.getInstance(context).playTapSound(context);

                //cancel alarm so it doesn't re-fire
                AlarmsHelper.cancelAlarm(context, alarm);

                // The halfway test depends on the stored goal, not on this alarm.
                boolean halfwayReached = isHalfwayReached();

                if (halfwayReached) {
                    // Stopping the looping tone keeps it from playing under the motivation clip.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    SoundManager.getInstance(context).playMotivation();
                    // This branch does not finish here. The dialog's dismiss listener opens
                    // WakeUpActivity and finishes.
                    showGetUpDialog();
                } else {
                    //start the activity
                    Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
                    // The next screen is started before finish. Finishing makes onPause take its
                    // teardown branch, which stops and releases the player and the lock.
                    startActivity(wakeUpIntent);

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    finish();
                    Log.d("RCLK:AlarmAlertActivity", "clicked here");
                }
            }
        });

        getUpButton.setTypeface(customFont);
        headerText.setTypeface(customFont);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(android.R.color.black);
            getWindow().setStatusBarColor(color);
        }

        //ANIMATIONS
        innerWideRing = (ImageView) findViewById(R.id.inner_wide_ring);
        innerThinRing = (ImageView) findViewById(R.id.inner_thin_ring);

        outerWaveRing = (ImageView) findViewById(R.id.outer_wave_ring);
        innerWaveRing = (ImageView) findViewById(R.id.inner_wave_ring);

        // A tap on the container only records getUpPressed and leaves the sound playing.
        ViewGroup layout = (ViewGroup) findViewById(R.id.container_alarm);

        innerWideAnim = AnimationUtils.loadAnimation(context, R.anim.inner_ring_wide_anim);
        innerThinAnim = AnimationUtils.loadAnimation(context, R.anim.inner_ring_thin_anim);
        outerWaveAnim = AnimationUtils.loadAnimation(context, R.anim.outer_wave_anim);
        innerWaveAnim = AnimationUtils.loadAnimation(context, R.anim.inner_wave_anim);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getUpPressed = true;
            }
        });

    }

    /**
     * Staggers one cycle of rings: the wide and thin rings start at once, the outer wave 300 ms
     * later, and the inner wave 550 ms after the call. It runs on the UI thread through
     * runOnUiThread, so the Handlers post to the main looper.
     */
    private void startRingAnimations() {
        innerWideRing.startAnimation(innerWideAnim);
        innerThinRing.startAnimation(innerThinAnim);

        Handler innerRingHandler = new Handler();
        innerRingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                outerWaveRing.startAnimation(outerWaveAnim);

                Handler outerRingHandler = new Handler();
                outerRingHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        innerWaveRing.startAnimation(innerWaveAnim);
                    }
                }, 250); // 250ms behind the outer ring
            }
        }, 300); // 300ms behind original
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tone stays null when the intent has no non-zero id, and then no sound is started.
        LabelValue tone = null;
        //get the alarm id from intent and fetch database entry
        Intent refIntent = this.getIntent();
        if (refIntent != null) {
            // A value of 0 is the "absent" default, so an alarm whose id is 0 is treated as
            // missing.
            if (refIntent.getLongExtra("id", 0) != 0) {
                long id = refIntent.getLongExtra("id", 0);
                Log.d("RCLK:AlarmAlertActivity", "got alarm int with id " + id);
                RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());
                alarm = dataSource.getAlarm(id);

                // Rock-time alarms get a generated tone instead of the one stored under their tone
                // key.
                if (alarm.isRockTime) {
                    Log.d("RCLK:AlarmAlertActivity", "getting rock tone");
                    tone = dataSource.createRockTimeTone();
                } else {
                    Log.d("RCLK:AlarmAlertActivity", "getting tone for id: " + alarm.tone);
                    tone = dataSource.getToneByKey(alarm.tone);
                }

                // This falls back when the key matches no stored tone.
                if (tone == null) {
                    Log.d("RCLK:AlarmAlertActivity", "load the default tone, other tone wasn't found for " + alarm.tone);
                    tone = dataSource.getDefaultTone();
                }

                // The pattern "h" is the 12-hour hour with no leading zero and "mm" is two-digit
                // minutes, so 19:05 shows "7" and "05". The clock task keeps these updated
                // afterwards.
                SimpleDateFormat hourFormat = new SimpleDateFormat("h");
                SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                Calendar cal = Calendar.getInstance();

                String hours = hourFormat.format(cal.getTime());
                String minutes = minuteFormat.format(cal.getTime());

                hourView.setText(hours);
                minuteView.setText(minutes);
            }
        }

        if (tone != null) {
            // The resource id goes into an android.resource URI as a numeric id of this package.
            int mediaToPlay = tone.resourceId;

            try {
                // The player is reused across resumes. It is created on the first resume, or again
                // after onPause has released it and set it to null.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // If the player is still playing (onPause skipped teardown), it is left alone. The
                // tone does not restart, and a new alarm loaded by onNewIntent keeps the tone
                // already playing.
                if (!mediaPlayer.isPlaying()) {
                    // a player stopped by onPause must be reset before it takes a data source
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // get the sound here
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://com.raltebex.rockclock/" + mediaToPlay));
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
                Log.d("RCLK:AlarmAlertActivity", "playing alarm");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //set the flags
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        //aquire the lock
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The lock is created once and acquired only when not held, so repeated onResume calls
        // don't stack acquisitions. onPause releases it only when the window has focus or the
        // activity is finishing.
        if (wakeLock == null) {
            // acquire() is called with no timeout, so the lock is held until onPause releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "RCLK:AlarmAlertActivity");

        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.d("RCLK:AlarmAlertActivity", "Wakelock aquired!!");
        }

        // The null check keeps repeated resumes from adding a second clock timer. It updates at
        // once, then every 1000 ms.
        if (clockTimer == null) {
            clockTimer = new Timer();
            clockTask = new ClockUpdateTask(this, hourView, minuteView);
            clockTimer.schedule(clockTask, 0, 1000);
        }

        // scheduleAnimations also starts the separator blink, so the separator timer is created
        // only through this call.
        if (animationTimer == null) {
            scheduleAnimations();
        }
    }

    /**
     * The first ring cycle runs after 1000 ms, then every 1500 ms. TimerTask runs on the Timer's
     * own thread, so each run posts its work to the UI thread. Fixed-rate scheduling runs missed
     * cycles in a burst to catch up.
     */
    private void scheduleAnimations() {
        if (animationTimer == null) {
            animationTimer = new Timer();
        }

        //schedule the animations
        animationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingAnimations();
                    }
                });
            }
        }, 1000, 1500);

        scheduleSeparatorBlink();
    }

    /**
     * The first toggle comes after 500 ms, then every 500 ms, which makes one full on-off cycle
     * per second.
     */
    private void scheduleSeparatorBlink() {
        if (separatorTimer == null) {
            separatorTimer = new Timer();
        }

        //schedule the separator blink
        separatorTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       if (!separatorVisible) {
                           // make it visible
                           separatorView.setVisibility(View.VISIBLE);
                           separatorVisible = true;
                       } else {
                           // make it invisible
                           separatorView.setVisibility(View.INVISIBLE);
                           separatorVisible = false;
                       }
                    }
                });
            }
        }, 500, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("RCLK:AlarmAlertActivity", "called onpause");

        // Without window focus, the sound, wake lock, flags and timers are all left running, unless
        // the activity is finishing. Only newIntentReceived is cleared.
        if (!hasWindowFocus() && !isFinishing()) {
            Log.d("RCLK:AlarmAlertActivity", "skipping the wakelock stuff");
            newIntentReceived = false;
        } else {
            //this is to make sure the the wake locks have been released
            if (wakeLock != null && wakeLock.isHeld()) {
                Log.d("RCLK:AlarmAlertActivity", "Wakelock released!!");
                wakeLock.release();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // A stopped player must be reset before it is reused. onResume does that before
                // setting a new data source.
                mediaPlayer.stop();
            }

            if (clockTimer != null) {
                // Nulling the timer lets the null checks in onResume schedule a fresh one.
                clockTimer.cancel();
                clockTimer = null;
            }

            if (animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }

            if (separatorTimer != null) {
                separatorTimer.cancel();
                separatorTimer = null;
            }

            // The session records which alarm fired. It decides whether the player is kept for the
            // next resume.
            SessionState session = SessionState.getInstance(context);

            //if the user has not made the selection, or the screen is closing
            if (alarm.id != session.firedAlarmId || isFinishing()) {
                mediaPlayer.release();
                mediaPlayer = null;
                // session.loaded affects only this log line.
                if (session.loaded) {
                    Log.d("RCLK:AlarmAlertActivity", "clearing snooze from last alarm");
                }
            } else if (!getUpPressed) {
                Log.d("RCLK:AlarmAlertActivity", "didn't make button selelction so snoozing");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alart_alert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and takes no action.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the notification as seen before building the dialog. Every way of closing the dialog
     * goes through dismiss, so each one opens WakeUpActivity and finishes this screen.
     */
    private void showGetUpDialog() {

        RockClockDataSource dataSource = RockClockDataSource.getInstance(context.getApplicationContext());
        dataSource.markSawBadAssNotification();

        // custom dialog
        final Dialog dialog = new Dialog(context);
        // A window feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.modal_bad_ass);

        TextView headerCopy = (TextView) dialog.findViewById(R.id.header_copy);
        TextView headerCopy2 = (TextView) dialog.findViewById(R.id.header_copy_2);

        headerCopy.setText("HALF. WAY.");
        headerCopy2.setText("HELL. YEAH.");

        headerCopy.setTypeface(FontManager.getInstance(this).headingTypeface);
        headerCopy2.setTypeface(FontManager.getInstance(this).headingTypeface);

        TextView headerSub = (TextView) dialog.findViewById(R.id.header_sub);
        TextView headerSub2 = (TextView) dialog.findViewById(R.id.header_sub_2);

        headerSub.setText("By my calculations, you're halfway to greatness.");
        headerSub2.setText("Now, stop making The Rock do math.");

        TextView headerShareCopy = (TextView) dialog.findViewById(R.id.header_share_copy);
        headerShareCopy.setText("SHARE YOUR PROGRESS");

        headerSub.setTypeface(FontManager.getInstance(this).bodyTypeface);
        headerSub2.setTypeface(FontManager.getInstance(this).bodyTypeface);
        headerSub2.setVisibility(View.VISIBLE);

        headerShareCopy.setTypeface(FontManager.getInstance(this).headingTypeface);

        ImageView twitterIcon = (ImageView) dialog.findViewById(R.id.twitter_icon);
        twitterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProgress();
            }
        });

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_dialog_button);
        Button gotItButton = (Button) dialog.findViewById(R.id.got_it_button);
        gotItButton.setTypeface(FontManager.getInstance(this).headingTypeface);

        gotItButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This listener is the only place the halfway path leaves the alarm screen.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //start the activity
                Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
                startActivity(wakeUpIntent);

                finish();
            }
        });

        // The window is sized to fill the screen, with no dimming and a transparent background, so
        // only the layout's own drawing shows.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Returns true only when progress.hasStarted is false, the total exceeds 3 days, and
     * getDaysUntilEnd() equals exactly half the total rounded up. For example, a total of 9 gives
     * 5 and a total of 10 gives 5, so the dialog shows on that one day only.
     */
    private boolean isHalfwayReached() {
        // The goal comes from RockClockDataSource and is read fresh on each press.
        RockTimeCountdown progress = RockClockDataSource.getInstance(context.getApplicationContext()).getGoal();
        boolean halfwayCompleted = false;

        if (!progress.hasStarted) {
            // The days-until-end value is compared directly against the halfway point.
            int completed = progress.getDaysUntilEnd();
            int total = progress.getTotalDays();

            Log.d("RCLK:AlarmAlertActivity", "halway compelted: " + completed);
            Log.d("RCLK:AlarmAlertActivity", "halway total: " + total);

            if (total > 3) {
                int halfWay = 0;
                // An odd total rounds up, so a total of 7 gives a halfway point of 4.
                if (total % 2 == 1) {
                    // odd totals round up
                    halfWay = (total + 1) / 2;
                } else {
                    // An even total halves exactly, so a total of 8 gives 4.
                    halfWay = total / 2;
                }

                if (halfWay == completed) {
                    halfwayCompleted = true;
                }
            }
        }

        return halfwayCompleted;
    }

    private void shareProgress() {
        // The share text comes from a string resource and is handed to ShareHelper with this
        // activity.
        ShareHelper.share(getResources().getString(R.string.share_goal_halfway), this);
    }

    /**
     * The stored intent is replaced so that the onResume which follows reads the new alarm id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        Log.d("RCLK:AlarmAlertActivity", "resetting intent and called on new intent");
        newIntentReceived = true;
    }
}
