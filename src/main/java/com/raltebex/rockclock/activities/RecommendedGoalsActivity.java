/*
 * Lists suggested goals through RecommendedGoalAdapter and lets the user pick one. Pressing save
 * records the choice and returns it as the "goalText" extra of an OK result. It also writes the
 * choice into the stored goal's label and saves it, so the goal is kept even if the caller ignores
 * the result.
 */
package com.raltebex.rockclock.activities;

import android.content.Context;
import android.content.Intent;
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
import com.raltebex.rockclock.adapter.RecommendedGoalAdapter;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

public class RecommendedGoalsActivity extends AppCompatActivity {
    private ListView goalsList;
    private View saveOverlay;
    private RecommendedGoalAdapter goalsAdapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_goals);
        AnalyticsManager.getInstance(context).trackPage(this, R.string.recos_path);

        Typeface headingTypeface = FontManager.getInstance(this).headingTypeface;
        goalsList = (ListView) findViewById(R.id.list_goals);
        RockClockDataSource dataSource = RockClockDataSource.getInstance(this);
        goalsAdapter = new RecommendedGoalAdapter(this, dataSource.getGoalSuggestions());
        goalsList.setAdapter(goalsAdapter);
        context = this;
        saveOverlay = findViewById(R.id.overlay_save_button);
        Button saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setTypeface(headingTypeface);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGoal();
            }
        });
        ActionBarStyler.styleActionBar(getSupportActionBar(), "PROJECT", context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }


    }

    /**
     * Takes the overlay that sits over the save button out of the layout.
     */
    public void hideSaveOverlay() {
        saveOverlay.setVisibility(View.GONE);
    }


    /**
     * Sends the selected goal text back into the Activity
     * That was initalizing this one
     */
    private void saveGoal() {
        // The adapter's selected goal is read separately for the analytics label, the result extra
        // and the stored goal.
        AnalyticsManager.getInstance(context).trackEvent(this, R.string.recos_category, R.string.recos_select_event, goalsAdapter.getSelectedGoal());
        SoundManager.getInstance(context).playTapSound(context);

        //send the goal text back to the calling activity
        Log.d("RCLK:RecommendedGoals", "chose a tone");
        Intent result = new Intent();
        result.putExtra("goalText", goalsAdapter.getSelectedGoal());
        // setResult has to come before finish for the caller to receive the result.
        setResult(RESULT_OK, result);
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        // Changes the data source's current goal object in place, and saveGoal then persists it.
        dataSource.getGoal().label = goalsAdapter.getSelectedGoal();
        dataSource.saveGoal();
        finish();
    }
}
