/*
 * Shows the general settings in a ListView backed by SettingsAdapter, under an action bar titled
 * from resources and a black status bar on API 21 and later. The page view is recorded in
 * onCreate, and any configuration change delivered to the activity is only logged.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.adapter.SettingsAdapter;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;

public class SettingsActivity extends AppCompatActivity {
	private Context context;
    private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        activity = this;
		// context is assigned above, before it is passed to AnalyticsManager.
		AnalyticsManager.getInstance(context).trackPage(this, R.string.generalsettings_path);
        setContentView(R.layout.activity_settings);
		ListView settingsList = (ListView) findViewById(R.id.settings_list);
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        settingsList.setAdapter(settingsAdapter);
		ActionBarStyler.styleActionBar(getSupportActionBar(), getResources().getString(R.string.title_activity_settings), context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }


	}

    /**
     * Only logs; nothing is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("RCLK:SettingsActivity", "called on configuration changed");
    }
}
