/*
 * Lets the user pick an alarm tone from the data source's tone keys, shown through
 * AlarmToneListAdapter. The "mode" extra sets the flow, the "alarmId" extra loads an alarm in
 * onCreate, and "toneId" preselects a tone on the first resume. Saving returns the chosen key as
 * "toneId" in an OK result. In mode 1, the introduction flow, saving also completes the intro,
 * stores the tone on the loaded alarm and returns to MainActivity.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.adapter.AlarmToneListAdapter;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.LabelValue;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

public class SelectToneActivity extends AppCompatActivity {
    private ListView toneList;
    private AlarmToneListAdapter toneAdapter;
    private Context context;
    private Activity activity;
    /**
     * 1 marks the introduction flow; any other value, including the default 2, only returns the
     * result.
     */
    private int mode = 2;
    /**
     * Loaded from the "alarmId" extra; it stays null when the extra is absent or no alarm matches.
     */
    private Alarm alarm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_select_tone);

        Typeface headingTypeface = FontManager.getInstance(this).headingTypeface;
        toneList = (ListView) findViewById(R.id.list_tones);
        RockClockDataSource dataSource = RockClockDataSource.getInstance(this);
        toneAdapter = new AlarmToneListAdapter(this, dataSource.getToneKeys());
        toneList.setAdapter(toneAdapter);

        Button saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setTypeface(headingTypeface);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTone();
            }
        });
        ActionBarStyler.styleActionBar(getSupportActionBar(), "ALARM", context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        //check the mode this activity was opened in
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.hasExtra("mode")) {
            // The fallback 2 matches the field's default.
            mode = intent.getIntExtra("mode", 2);
        }

        if (intent.getExtras() != null && intent.hasExtra("alarmId")) {
            Log.d("RockClock:SelectToneActivity", "looking up alarm with id" + intent.getLongExtra("alarmId", 0));
            // A missing id falls back to 0.
            alarm = dataSource.getAlarm(intent.getLongExtra("alarmId", 0));
            if (alarm != null) {
                Log.d("RockClock:SelectToneActivity", "got alarm with id" + alarm.id);
            }
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("RockClock:SelectToneActivity", "called on configuration changed");
    }


    @Override
    protected void onResume() {
        super.onResume();
        //check if the selected tone was passed in from calling activity
        Intent intent = getIntent();
        // The extra is removed after use, so a later resume does not overwrite a tone the user has
        // picked since. A null or empty value leaves the adapter's selection unchanged.
        if (intent != null && intent.getExtras() != null) {
            String defaultTone = intent.getStringExtra("toneId");
            if (defaultTone != null && !defaultTone.isEmpty()) {
                Log.d("RockClock:SelectToneActivity", "got default tone");
                toneAdapter.setSelectedTone(defaultTone);
            }
            intent.removeExtra("toneId");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any tone preview when the screen leaves the foreground.
        toneAdapter.releasePlayer();
    }

    /**
     * Sends the selected tone id back to the calling activity
     */
    private void saveTone() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        SoundManager.getInstance(context).playTapSound(context);
        // An unknown key only skips the analytics event; the key is still returned to the caller.
        LabelValue tone = dataSource.findToneByKey(toneAdapter.getSelectedTone());
        if (tone != null) {
            Log.d("RockClock:SelectToneActivity", "chose a tone: " + tone.value);
            AnalyticsManager.getInstance(context)
                    .trackEvent(activity, R.string.alarm_category, R.string.alarm_ringtone_selected_event, tone.value);
        } else {
            Log.d("RockClock:SelectToneActivity", "tone is null");
        }
        //send the tone id back to the calling activity
        Intent result = new Intent();
        result.putExtra("toneId", toneAdapter.getSelectedTone());
        setResult(RESULT_OK, result);
        //is in the flow of the introduction
        if (mode == 1) {
            Log.d("RockClock:SelectToneActivity", "this is in intro mode");
            dataSource.markCompletedIntro();
            alarm.tone = toneAdapter.getSelectedTone();
            dataSource.updateAlarm(alarm);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }


}
