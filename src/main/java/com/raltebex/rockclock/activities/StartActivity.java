/*
 * Runs the app's launch sequence. onCreate sets up analytics, sound, crash reporting, the data
 * source, cache directories and fonts, shows the start layout, and then posts one task to the main
 * thread. That task makes sure the default rock alarm exists. Unless the data source is dirty, it
 * then fetches the configuration and starts the message fetch before moving on. Every path ends in
 * openNextScreen, which starts either the main or the welcome screen and finishes this activity.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.bugsnag.android.Bugsnag;
import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.ResultCallback;
import com.raltebex.rockclock.util.SoundManager;

import java.util.List;

public class StartActivity extends Activity {
    /**
     * Holds this activity so the singleton getters receive a Context; it is set at the start of
     * onCreate.
     */
    private Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        AnalyticsManager.getInstance(context).trackPage(this, R.string.launch_path);
        SoundManager.getInstance(context);
        // Start bugsnag service
        Bugsnag.init(this);

        final RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplication());
        FileUtil.createCacheDirectories(getApplicationContext());
        FontManager.getInstance(getApplication());

        setContentView(R.layout.activity_start);

        // Posting with a 1 ms delay lets onCreate return and the start layout appear before the
        // database and network work begins; the Handler uses the looper of the thread that creates
        // it, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createRockAlarm();
                // A dirty datastore skips fetching the configuration and goes straight on.
                if (!dataSource.dirty) {
                    loadConfiguration();
                } else {
                    openNextScreen();
                }
            }
        }, 1L);
    }

    private void loadConfiguration() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplication());

        // Cleared before the fetch starts; openNextScreen clears it again on every path.
        dataSource.dirty = false;
        // Success and error both continue to the message load, so a failed configuration fetch
        // does not stop startup.
        dataSource.fetchConfiguration(new ResultCallback<Config>() {
            @Override
            public void onSuccess(Config config) {
                Log.d("RockClock:StartActivity", "got callback success");
                loadInitialMessages();
            }
            @Override
            public void onError(String error, Exception exception) {
                Log.d("RockClock:StartActivity", "error when getting configuration");
                loadInitialMessages();
            }
        });
    }

    private void loadInitialMessages() {
        final RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplication());

        dataSource.fetchMessages(new ResultCallback<WakeUpMessage[]>() {
            @Override
            public void onSuccess(WakeUpMessage[] messages) {
                Log.d("RockClock:StartActivity", "got callback succes for initial message load");
            }
            @Override
            public void onError(String error, Exception exception) {
                // Don't block startup on message load.
                if (exception != null) {
                    exception.printStackTrace();
                }
                Log.d("RockClock:StartActivity", "error when getting messages on inital message load.");
            }
        });
        // The sync is scheduled and the next screen opened as soon as the fetch has been started,
        // without waiting for either message callback.
        dataSource.scheduleConfigSync();
        openNextScreen();
    }

    private void createRockAlarm() {
        // Insert the rock alarm if necessary.
        RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplication());
        // When the database is not ready nothing is inserted, and this method does not retry.
        if (dataSource.isDatabaseReady()) {
            Log.d("RockClock:StartActivity", "creating rock alarm");
            List<Alarm> alarms = dataSource.getAlarms();
            // Only the first alarm in the returned list is checked, and a null or empty list also
            // leads to an insert; the inserted alarm is set for 05:30, disabled, with the rock
            // tone and name.
            if (alarms == null || alarms.size() == 0 || !alarms.get(0).isRockTime) {
                Alarm rockAlarm = new Alarm();
                rockAlarm.minute = 30;
                rockAlarm.hour = 5;
                rockAlarm.isRockTime = true;
                rockAlarm.isEnabled = false;    // Default the alarm to disabled.
                rockAlarm.tone = "alarm_rock_time";
                rockAlarm.name = "ROCK TIME";
                dataSource.insertAlarm(rockAlarm);
            }
        }
    }

    private void openNextScreen() {
        final RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplication());

        dataSource.loadGoal();
        dataSource.dirty = false;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop (API 21), hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (dataSource.hasCompletedIntro()) {
            // Launch back into main if user already completed intro.
            Intent intent = new Intent(getApplication(), MainActivity.class);
            // CLEAR_TOP removes any activities above an existing instance of the target, and the
            // finish call below drops this screen, so Back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplication(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
