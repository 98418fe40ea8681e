/*
 * Holds process-wide mutable session state in a lazily created singleton, whose public fields
 * callers read and write directly.
 */
package com.raltebex.rockclock.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Random;

public class SessionState {
   public boolean loaded = false;
   public String title = "";
   public long snoozingAlarmId = -1;
   public int[] slots = new int[28];
   public boolean dirty = false; 
   public Calendar calendar;
   public long firedAlarmId = -1;
   private Context appContext;

   private static SessionState instance = null;
   
      
   /**
    * init runs before appContext is set, and only the first caller's application context is kept.
    */
   public static SessionState getInstance(Context context) {
      if (instance == null) {
         instance = new SessionState();
         instance.init();
         instance.appContext = context.getApplicationContext();
      }
      return instance;
      
   }
   
   /**
    * slots, dirty and firedAlarmId are left as they were.
    */
   public void reset() {
      loaded = false;
      snoozingAlarmId = -1;
      title = "";
      calendar = null;
   }
   
   public void init() {
   }
   
   /**
    * Returns the value stored in a randomly chosen one of the 28 slots rather than its index, and
    * slots that were never filled hold 0.
    */
   public int pickRandomSlot() {
      Random generator = new Random(System.currentTimeMillis());
      int picker = Math.abs(generator.nextInt());
      int idxSlot = picker % slots.length;
      return slots[idxSlot];   
   }
}
