/*
 * Shows the default homescreen message panel. Tapping it opens WakeUpActivity for the last stored
 * wake-up message, or for a freshly created stub message when there is none, with "skipDialogs"
 * set to true either way.
 */
package com.raltebex.rockclock.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.WakeUpActivity;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.RockClockDataSource;

public class DefaultMessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_homescreen_messages_default, container, false);

        final RockClockDataSource dataSource;
        final Context context = getActivity();

        // Fetched once when the view is created and captured by the click listener.
        dataSource = RockClockDataSource.getInstance(context);
        final ViewGroup messageContainerView = (ViewGroup) view.findViewById(R.id.container_motd);

        messageContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looked up at tap time, not at view creation, so the panel always opens whatever
                // message is latest when tapped.
                WakeUpMessage message = dataSource.getLastMessage();

                if (message != null) {
                    Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
                    wakeUpIntent.putExtra("messageId", message.messageId);
                    wakeUpIntent.putExtra("skipDialogs", true);
                    startActivity(wakeUpIntent);
                } else {
                    // Runs on every tap for which getLastMessage returns null.
                    message = dataSource.createRockTimeStubMessage();
                    Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
                    wakeUpIntent.putExtra("messageId", message.messageId);
                    wakeUpIntent.putExtra("skipDialogs", true);
                    startActivity(wakeUpIntent);
                }

            }
        });


        return view;


    }
}
