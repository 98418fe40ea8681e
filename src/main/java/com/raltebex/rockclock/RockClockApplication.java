/*
 * Application subclass that keeps one Google Analytics Tracker per TrackerType, created on first
 * request by the synchronized getTracker and cached in a map afterwards. The lifecycle overrides
 * only call through to Application.
 */
package com.raltebex.rockclock;

import android.app.Application;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class RockClockApplication extends Application {
	public static String messagesUrl = "https://cms.clockapp.example/api/v1/messages/";
	public static String configurationUrl = "https://cms.clockapp.example/api/v1/configuration/android";
	public enum TrackerType {
		APP_TRACKER,
		
		GLOBAL_TRACKER,
		
		ECOMMERCE_TRACKER
	}
	
	HashMap<TrackerType,Tracker> trackers = new HashMap<TrackerType,Tracker>();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Synchronized so two callers asking for the same missing type cannot each build and store a
	 * tracker. Later calls return the cached instance.
	 */
	synchronized public Tracker getTracker(TrackerType trackerId){
		if(!trackers.containsKey(trackerId)){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// The local dispatch period is in seconds. It is reapplied each time a new tracker is
			// built.
			analytics.setLocalDispatchPeriod(300);
			Tracker t;
			
			if(trackerId == TrackerType.APP_TRACKER){
				t = analytics.newTracker("UA-XXXXXXXX-X");
			} else if(trackerId == TrackerType.GLOBAL_TRACKER){
				t = analytics.newTracker(R.xml.global_tracker);
			}else{
				t = analytics.newTracker(R.xml.global_tracker);
			}
			trackers.put(trackerId, t);			
		}	
		return trackers.get(trackerId);
	}
}
