/*
 * Sends screen views and events to the application's global Google Analytics tracker and logs each
 * hit first. Page, category and action names are string resource ids, resolved through the
 * application context. The tracker comes from the activity's application, which must be a
 * RockClockApplication or the cast fails. A lazily created singleton is offered through
 * getInstance, but the constructor is public too.
 */
package com.raltebex.rockclock.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.raltebex.rockclock.RockClockApplication;

public class AnalyticsManager {
   private Context appContext;
   private static AnalyticsManager instance;

   /**
    * Not synchronized, and only the first context passed is used, since later calls return the
    * existing instance.
    */
   public static AnalyticsManager getInstance(Context context) {
      if (instance == null) {
         instance = new AnalyticsManager(context);
      }
      return instance;
   }

   public AnalyticsManager(Context context) {
      // Keeping the application context rather than the passed one stops the singleton from
      // holding on to an activity.
      this.appContext = context.getApplicationContext();
   }

   public void trackPage(Activity activity, int resourceId) {
      RockClockApplication application = (RockClockApplication) activity.getApplication();
      com.google.android.gms.analytics.Tracker tracker =
              application.getTracker(RockClockApplication.TrackerType.GLOBAL_TRACKER);
      Log.d("RockClock:AnalyticsManager", "TRACK (page): " + appContext.getResources().getString(resourceId));
      tracker.setScreenName(appContext.getResources().getString(resourceId));
      tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().build());
   }

   public void trackEvent(Activity activity, int category, int action) {
      trackEvent(activity, category, action, null);
   }

   public void trackEvent(Activity activity,
           int category, int action, String label) {
      // A null or blank label is left out of both the log line and the hit.
      if (!StringUtils.isBlank(label)) {
         Log.d("RockClock:AnalyticsManager",
                 "TRACK (event): cat: " + appContext.getResources().getString(category) + " action: "
                 + appContext.getResources().getString(action) + " label: " + label);
      } else {
         Log.d("RockClock:AnalyticsManager",
                 "TRACK (event): cat: " + appContext.getResources().getString(category) + " action: "
                 + appContext.getResources().getString(action));
      }

      RockClockApplication application = (RockClockApplication) activity.getApplication();

      com.google.android.gms.analytics.Tracker tracker =
              application.getTracker(RockClockApplication.TrackerType.GLOBAL_TRACKER);

      com.google.android.gms.analytics.HitBuilders.EventBuilder trackingBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(
              appContext.getResources().getString(category)).setAction(
              appContext.getResources().getString(action));
      if (!StringUtils.isBlank(label)) {
         trackingBuilder.setLabel(label);
         
      }
      tracker.send(trackingBuilder.build());
   }

}
