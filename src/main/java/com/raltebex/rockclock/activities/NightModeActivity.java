/*
 * Shows a dimmed bedside clock with hour and minute text, a blinking separator and a ring of 60
 * dots that fills clockwise as the current minute's seconds pass. onCreate builds the views and
 * the dot ring once. Each onResume reads the system brightness, starts the one-minute dim timer,
 * holds a wake lock, fills in the next-alarm or snooze label, may play a snooze sound and starts
 * the half-second dot timer. onPause stops the timers, the wake lock and the player and restores
 * brightness. A loaded SessionState snooze swaps the cancel control for a countdown and a get-up
 * button.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.c.AlarmsHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.f.ClockUpdateTask;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SessionState;
import com.raltebex.rockclock.util.SoundManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NightModeActivity extends Activity {
    private TextView hourText;
    private TextView minuteText;
    private TimerTask clockTask;
    private Button getUpButton;
    private TextView nextAlarmText;
    private ImageView nextAlarmIcon;
    private ViewGroup getUpContainer;
    private ViewGroup cancelContainer;
    private Timer refreshTimer;
    private CountDownTimer snoozeCountdown;
    private MediaPlayer snoozePlayer;
    /**
     * System brightness on the 0–255 scale, captured in loadBrightnessSettings and 255 until the
     * first read. It is divided by 255 to become a window brightness, so 128 becomes about 0.5.
     */
    private float brightness = 255.0F;
    /**
     * Whether the system was in automatic brightness mode when last read; restoreBrightness writes
     * this mode back.
     */
    private boolean autoBrightness = true;
    /**
     * The pending one-minute dim timer. It is replaced on every tap and cancelled in onPause.
     */
    private CountDownTimer brightnessResetTimer;
    /**
     * Partial wake lock created on the first onResume and reused after that; it is held only
     * between onResume and onPause.
     */
    private PowerManager.WakeLock wakeLock;
    private Context context;
    private Activity activity;
    private BitmapFactory.Options bitmapOptions;
    private ImageView backgroundImage;
    private ViewGroup dotsContainer;
    private Timer dotTimer;
    private ImageView timeSeparator;

    private Drawable dimDotDrawable;
    private Drawable brightDotDrawable;
    /**
     * Counter advanced on every 500 ms tick, where only its parity matters: even ticks show the
     * separator and update the dots, and odd ticks hide the separator. onResume seeds it with the
     * current second times two, so the first tick is even.
     */
    private int secondTick = 60;
    private Bitmap bitmap = null;
    /**
     * Dot views indexed by second, with index 0 at the top of the ring and indices rising
     * clockwise; layoutDots fills the array.
     */
    private ImageView[] dotViews = new ImageView[60];
    private ViewGroup mainContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_mode);
        context = this;
        activity = this;
        trackScreenView();

        Typeface headingTypeface = FontManager.getInstance(this).headingTypeface;

        hourText = (TextView) findViewById(R.id.text_time_hour);
        hourText.setTypeface(headingTypeface);

        minuteText = (TextView) findViewById(R.id.text_time_minute);
        minuteText.setTypeface(headingTypeface);

        nextAlarmText = (TextView) findViewById(R.id.text_next_alarm);
        nextAlarmText.setTypeface(headingTypeface);

        nextAlarmIcon = (ImageView) findViewById(R.id.image_next_alarm);

        ImageView headerImageView = (ImageView) findViewById(R.id.image_header);

        getUpContainer = (ViewGroup) findViewById(R.id.container_getup);

        getUpButton = (Button) findViewById(R.id.button_getup);
        getUpButton.setTypeface(headingTypeface);

        TextView cancelNightModeText = (TextView) findViewById(R.id.text_cancel_night_mode);
        cancelNightModeText.setTypeface(headingTypeface);

        cancelContainer = (ViewGroup) findViewById(R.id.container_cancel_night_mode);
        cancelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance(context).trackEvent(activity, R.string.nightmode_category, R.string.nightmode_cancelled);
                finish();
            }
        });

        // On API 21 and later the status bar is painted black to match the dark screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        // Runs at once on this thread rather than being posted. wakeLock is still null during
        // onCreate, so only the keep-screen-on flag is cleared here, and onResume sets that flag
        // again.
        new Runnable() {
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }.run();

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        timeSeparator = (ImageView) findViewById(R.id.time_separator);

        // The ambient night sound plays only when no snooze session is loaded.
        if (!SessionState.getInstance(context).loaded) {
            SoundManager.getInstance(context).playNightAmbience();
        }

        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inMutable = true;
        bitmapOptions.inSampleSize = 1;

        dotsContainer = (ViewGroup) findViewById(R.id.background_dots_container);
        mainContainer = (ViewGroup) findViewById(R.id.main_container);
        // A tap anywhere on the main container brings back the captured brightness and restarts
        // the one-minute countdown to dimming.
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreBrightness();
                scheduleDimming();
            }
        });

        // All 60 dot views share these two drawables, so the orange multiply filter on the bright
        // one tints every lit dot.
        dimDotDrawable = getResources().getDrawable(R.drawable.progress_indicator_circle_black);
        brightDotDrawable = getResources().getDrawable(R.drawable.progress_indicator_circle);
        brightDotDrawable.setColorFilter(getResources().getColor(R.color.rock_clock_orange), PorterDuff.Mode.MULTIPLY);


        // The dots must exist before onResume, because resetDots and the dot timer index dotViews.
        layoutDots();
        updateClock();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("RockClock:NightMode", "called on configuration changed");
    }

    /**
     * Loads the user's previous brightness settings to be re-applied
     * when night mode is canceled
     */
    private void loadBrightnessSettings() {
        // A missing mode setting is treated as manual.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

        // A failed read is printed and leaves the earlier value. The mode then counts as manual,
        // and brightness keeps its last value.
        try {
            brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only the automatic constant counts as auto; any other stored value is taken as manual.
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            autoBrightness = true;
        } else {
            autoBrightness = false;
        }

        //get current brightness level
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("RockClock:NightMode", "current brightness is: " + brightness + " auto:" + autoBrightness);
    }

    /**
     * Lowers the brightness level after a fixed amount of time
     */
    final private static int DIM_INTERVAL = 60000; //1 minute

    /**
     * After DIM_INTERVAL (60 s) without a tap, this drops the window brightness to 1/255, the
     * smallest nonzero level. That window value also overrides automatic mode for this window. Any
     * running timer is cancelled first so that only one dim is pending, and the 5 s ticks do
     * nothing.
     */
    private void scheduleDimming() {
        if (brightnessResetTimer != null) {
            brightnessResetTimer.cancel();
            brightnessResetTimer = null;
        }
        brightnessResetTimer = new CountDownTimer(DIM_INTERVAL, 5000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = (1f / 255f);
                getWindow().setAttributes(layout);
            }
        }.start();
    }

    /**
     * Switches to (on/off) auto brightness mode
     *
     * @param auto
     */
    void setAutoBrightness(boolean auto) {
        // Before API 23 there is no runtime check. From API 23 on, writing the system mode needs
        // the write-settings grant; without it only the window brightness below changes.
        Boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(context);
        }
        if (hasPermission) {
            if (auto) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
        // In auto mode the window override is removed so the system's automatic level shows.
        // Otherwise the captured level is applied, so 64 becomes about 0.25.
        if (auto) {
            applyBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        } else {
            applyBrightness(brightness / 255f);
        }
    }

    /**
     * Applies the given screen brightness value (0-1)
     *
     * @param val
     */
    private void applyBrightness(float val) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();

        // Any negative value, such as the BRIGHTNESS_OVERRIDE_NONE passed for auto mode, removes
        // the window override so the system setting governs.
        if (val < 0) {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            layout.screenBrightness = val;
        }
        getWindow().setAttributes(layout);
    }

    /**
     * Updates hour:minute
     */
    private void updateClock() {
        // "hh" gives the 12-hour hour padded to two digits, so 13:07 shows as "01" and "07" with
        // no AM/PM marker. The formatters are built anew on each call.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat hourFormat = new SimpleDateFormat("hh");
        SimpleDateFormat minFormat = new SimpleDateFormat("mm");

        String hour = hourFormat.format(cal.getTime());
        String min = minFormat.format(cal.getTime());

        hourText.setText(hour);
        minuteText.setText(min);
    }

    /**
     * Fall back to the original brightness value
     */
    private void restoreBrightness() {
        // The window brightness is set directly first. setAutoBrightness then writes the system
        // mode back when permitted and applies either the override-none value or the same level
        // again.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = brightness / 255f;
        getWindow().setAttributes(layout);
        setAutoBrightness(autoBrightness);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_night_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The Timer fires every 500 ms on its own thread, and the view work is posted through
     * runOnUiThread because views may only be touched on the UI thread. A new timer is created on
     * each onResume and cancelled in onPause.
     */
    private void startDotAnimation() {
        dotTimer = new Timer();
        dotTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Even ticks, one per second, show the separator and match the dots to the
                        // real clock second rather than to a counter, so timer drift cannot push
                        // the ring out of step.
                        if (secondTick % 2 == 0) {
                            timeSeparator.setVisibility(View.VISIBLE);
                            int seconds = Calendar.getInstance().get(Calendar.SECOND) % 60;

                            // At second 0 the else branch lights dot 0, which completes the full
                            // ring. At second 1 the ring is cleared and only dot 1 is lit, so dot
                            // 0 stays dim until the minute ends.
                            if (seconds == 1) {
                                Log.d("RockClock:NightMode", "resetting all");
                                for (int s = 0; s < 60; s++) {
                                    dotViews[s].setImageDrawable(dimDotDrawable);
                                }
                                dotViews[1].setImageDrawable(brightDotDrawable);
                            } else {
                                dotViews[seconds].setImageDrawable(brightDotDrawable);

                                // Lighting the previous dot as well covers a second skipped by a
                                // late tick: a tick that jumps from second 7 to 9 still lights dot
                                // 8.
                                if (seconds > 1) {
                                    dotViews[seconds - 1].setImageDrawable(brightDotDrawable);
                                }
                            }
                            updateClock();
                        } else {
                            timeSeparator.setVisibility(View.INVISIBLE);
                        }
                        secondTick++;
                        // Keeps the counter between 2 and 120 so that it cannot overflow.
                        if (secondTick > 120) {
                            secondTick = 2;
                        }
                    }
                });
            }
        }, 0, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //capture the current brightness settings
        // such that it can be re-applied later
        loadBrightnessSettings();

        // Brightness is loaded just before this call, so restoreBrightness applies the current
        // system values.
        restoreBrightness();
        scheduleDimming();

        refreshTimer = new Timer();
        clockTask = new ClockUpdateTask(this, hourText, minuteText);

        //handle night mode for the snooze case
        Calendar cal = Calendar.getInstance();
        // The snooze branch needs state.calendar to hold the time the snooze ends.
        SessionState state = SessionState.getInstance(this);
        if (state.loaded) {
            long end = state.calendar.getTimeInMillis();
            long start = cal.getTimeInMillis();
            // For example, a snooze ending 90 s from now gives 90000 ms.
            long timeRemaining = end - start;
            Log.d("RockClock:NightMode", "time remaining is: " + timeRemaining);
            // counts down the remaining snooze time, updating every second
            snoozeCountdown = new CountDownTimer(timeRemaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String seconds = Long.toString(millisUntilFinished / 1000 % 60);
                    if (seconds.length() == 1) {
                        seconds = "0" + seconds;
                    }
                    nextAlarmText.setText("SNOOZE " + (int) ((millisUntilFinished / 1000)) / 60 + ":" + seconds);
                }

                @Override
                public void onFinish() {
                    nextAlarmText.setText("");
                }
            }.start();
        }


        // The keep-screen-on flag keeps the display lit and the partial wake lock keeps the CPU
        // running while the clock shows; onPause drops both.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // The lock is created once per instance and acquired only when it is not already held.
        if (wakeLock == null)
            wakeLock =
                    pm.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK,
                            "RockClock:NightMode");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.d("RockClock:NightMode", "Wakelock aquired!!");
        }

        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        //load up the info for the next alarm
        Alarm alarm = dataSource.getNextEnabledAlarm();
        // Shows the next enabled alarm's time, or the no-upcoming-alarms string when there is
        // none.
        if (alarm != null) {
            Log.d("RockClock:NightMode", "got next active alaram hour: " + alarm.hour + "min: " + alarm.minute);
            nextAlarmText.setText("NEXT ALARM " + alarm.formatDisplayTime());
        } else {
            nextAlarmText.setText(getResources().getString(R.string.no_upcoming_alarms));
            Log.d("RockClock:NightMode", "didn't find active alarm");
        }

        Intent intent = getIntent();
        // In a snooze session the cancel control is hidden, the get-up button is shown, and the
        // label switches to the snooze title.
        if (state.loaded) {
            Log.d("RockClock:NightMode", "is coming from sleep mode");
            cancelContainer.setVisibility(View.GONE);
            getUpContainer.setVisibility(View.VISIBLE);
            nextAlarmText.setText("SNOOZE " + state.title);
            nextAlarmText.setVisibility(View.VISIBLE);
            nextAlarmIcon.setVisibility(View.VISIBLE);
            // The snoozed alarm is looked up now and kept for the click handler.
            final Alarm curAlarm = dataSource.getAlarm(state.snoozingAlarmId);
            // Getting up cancels the snoozed alarm, clears the session so later screens see no
            // snooze, opens WakeUpActivity and closes this screen.
            getUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsManager.getInstance(context).trackEvent(activity, R.string.snooze_category, R.string.snooze_getup_event);
                    SoundManager.getInstance(context).playTapSound(context);
                    AlarmsHelper.cancelAlarm(context, curAlarm);
                    SessionState.getInstance(context).reset();
                    Intent intent = new Intent(context, WakeUpActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {

            cancelContainer.setVisibility(View.VISIBLE);
            getUpContainer.setVisibility(View.GONE);

        }
        // The extra is removed once read, so a later onResume on the same intent does not replay
        // the sound. onNewIntent installs each new launch's intent.
        if (intent != null && intent.getBooleanExtra("playSnoozeSound", false)) {
            intent.removeExtra("playSnoozeSound");
            //get the snooze sound
            if (dataSource.shouldPlaySnoozeSounds()) {
                Log.d("RockClock:NightMode", "should play snooze sounds");
                // One player is reused across resumes. A playing player is stopped before reuse,
                // and the player is released only in onDestroy.
                if (snoozePlayer == null) {
                    snoozePlayer = new MediaPlayer();
                } else if (snoozePlayer.isPlaying()) {
                    snoozePlayer.stop();
                }
                // A player that was stopped or has played takes a new source only after a reset.
                snoozePlayer.reset();
                snoozePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                // The random resource id becomes an android.resource URI under the app's package.
                // Any failure while setting up or starting playback is printed, and the screen
                // carries on in silence.
                int resId = SessionState.getInstance(context).pickRandomSlot();


                try {
                    snoozePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    snoozePlayer.setDataSource(this,
                            Uri.parse("android.resource://com.raltebex.rockclock/" + resId));
                    snoozePlayer.prepare();
                    snoozePlayer.start();
                    Log.d("RockClock:NightMode", "playing alarm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("RockClock:NightMode", "set not to play snooze sounds");
            }
        }

        // Second 0 is treated as 60 so the seed is 120 rather than 0. Both values are even; second
        // 37 gives 74.
        int second = cal.get(Calendar.SECOND);
        if (second == 0) {
            second = 60;
        }
        secondTick = second * 2;
        // The timer's first run posts to the UI thread, which is still busy in onResume, so
        // resetDots paints the ring before the first tick touches it.
        startDotAnimation();

        resetDots();


    }

    /**
     * Paints the ring for the current second. At second 0 every dot is lit; otherwise dot 0 is
     * dim, dots 1 to second−1 are lit and the rest are dim, so second 5 lights dots 1–4. The next
     * animation tick lights the current dot.
     */
    private void resetDots() {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        Log.d("RockClock:NightMode", "the seconds is: " + second);
        for (int i = 0; i < 60; i++) {
            ImageView imageView = dotViews[i];
            if (second == 0) {
                imageView.setImageDrawable(brightDotDrawable);
            } else if (i == 0) {
                imageView.setImageDrawable(dimDotDrawable);
            } else if (i < second) {
                imageView.setImageDrawable(brightDotDrawable);
            } else {
                imageView.setImageDrawable(dimDotDrawable);
            }
        }
    }

    /**
     * Places 60 dots 6° apart on a circle of radius night_clock_radius. Angles start at 3 o'clock
     * and run clockwise because screen y grows downward. i = 45 (270°, cos 0, sin −1) gets margins
     * (r, 0), the top centre, and is stored as dotViews[0]; i = 0 sits at 3 o'clock as
     * dotViews[15].
     */
    private void layoutDots() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        for (int i = 0; i < 60; i++) {
            //each dot is 6 degrees apart on the circle
            //(6 * i) * 2π / 360 = radians
            double radians = 2.0 * Math.PI * (6 * i) / 360.0;
            ImageView dotView = new ImageView(this);
            if (i >= 45) {
                dotViews[i - 45] = dotView;
            } else {
                dotViews[i + 15] = dotView;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.night_clock_dot_size),
                    (int) getResources().getDimension(R.dimen.night_clock_dot_size));

            dotView.setImageDrawable(dimDotDrawable);
            dotView.setScaleType(ImageView.ScaleType.CENTER);

            int leftMargin = (int) Math.round(getResources().getDimension(R.dimen.night_clock_radius) * Math.cos(radians));

            int topMargin = (int) Math.round(getResources().getDimension(R.dimen.night_clock_radius) * Math.sin(radians));


            // Adding the radius to both margins moves the circle's centre from the container
            // origin to (r, r), so every margin lies between 0 and 2r.
            params.setMargins(
                    leftMargin + (int) getResources().getDimension(R.dimen.night_clock_radius),
                    topMargin + (int) getResources().getDimension(R.dimen.night_clock_radius), 0, 0);
            dotView.setLayoutParams(params);
            dotsContainer.addView(dotView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (snoozeCountdown != null) {
            snoozeCountdown.cancel();
        }

        // The keep-screen-on and lock-screen window flags are cleared only when the wake lock was
        // still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d("RockClock:NightMode", "Wakelock released!!");
            wakeLock.release();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        }
        if (snoozePlayer != null) {
            // The player is stopped but kept for reuse; onResume resets it before giving it a new
            // source.
            snoozePlayer.stop();
        }

        //reset brightness to what is was before
        restoreBrightness();
        if (brightnessResetTimer != null) {
            brightnessResetTimer.cancel();
        }
        // onResume always runs before onPause, so dotTimer has been created by this point.
        dotTimer.cancel();

    }

    /**
     * Releases the reused snooze player and sets it to null so that no later call touches a
     * released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (snoozePlayer != null) {
            snoozePlayer.release();
            snoozePlayer = null;
        }
    }

    /**
     * Stores the new intent so the next onResume reads its extras, such as playSnoozeSound,
     * instead of those of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        trackScreenView();
    }

    /**
     * Logs and records the night-mode page view; this runs on creation and on every new intent.
     */
    private void trackScreenView() {
        Log.d("RockClock:NightMode", "night mode called for analytics");
        AnalyticsManager.getInstance(context).trackPage(this, R.string.nightmode_path);
    }


}
