/*
 * Handles the sync broadcast by fetching configuration and then messages through the
 * RockClockDataSource singleton, guarded by its dirty flag. If the flag is already set, a fetch is
 * under way and the broadcast is ignored. Otherwise the receiver sets the flag and fetches
 * configuration. It then fetches messages whether or not the configuration succeeded, and clears
 * the flag when the message fetch reports either outcome. Unlike the boot receiver, it reschedules
 * nothing.
 */
package com.raltebex.rockclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.ResultCallback;
import com.raltebex.rockclock.util.RockClockDataSource;

public class ServerSyncBroadcastReceiver extends BroadcastReceiver {

    /**
     * Stored in onReceive so the callbacks and helper methods can reach the data source.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        RockClockDataSource dataSource = RockClockDataSource.getInstance(this.context);

        // The same flag is read and set by AlarmManagerBootReciever, so at most one of them starts
        // a fetch at a time.
        if (dataSource.dirty) {
            Log.d("RockClock:ServerSyncBroadcastReceiver", "already loding config");
        } else {
            Log.d("RockClock:ServerSyncBroadcastReceiver", "remote loading value");
            dataSource.dirty = true;

            // sync from server
            loadConfiguration();
        }
    }

    /**
     * Step one of the chain; its callbacks start loadMessages.
     */
    private void loadConfiguration() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        dataSource.fetchConfiguration(new ResultCallback<Config>() {

            @Override
            public void onSuccess(Config config) {
                Log.d("RockClock:ServerSyncBroadcastReceiver", "got callback success. calling messages init.");
                loadMessages();
            }

            @Override
            public void onError(String error, Exception e) {
                Log.d("RockClock:ServerSyncBroadcastReceiver", "error when getting configuration");
                // messages are loaded even when the configuration fails
                loadMessages();
            }
        });
    }

    /**
     * Final step; both outcomes end by clearing the flag.
     */
    private void loadMessages() {
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        dataSource.fetchMessages(new ResultCallback<WakeUpMessage[]>() {

            @Override
            public void onSuccess(WakeUpMessage[] messages) {
                Log.d("RockClock:ServerSyncBroadcastReceiver", "got callback success.  initing.  ");
                // Clearing on every outcome matters: a flag left true would make each later sync
                // broadcast skip its fetch.
                clearRemoteLoadingFlag();
            }

            @Override
            public void onError(String error, Exception e) {
                Log.d("RockClock:ServerSyncBroadcastReceiver", "error when getting configuration");
                clearRemoteLoadingFlag();
            }
        });
    }

    /**
     * Resets the dirty flag that onReceive set.
     */
    private void clearRemoteLoadingFlag() {
        Log.d("RockClock:ServerSyncBroadcastReceiver", "making remote config val false");
        RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
        dataSource.dirty = false;
    }
}
