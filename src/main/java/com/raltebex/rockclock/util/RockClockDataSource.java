/*
 * Singleton that keeps the app's local data on Android: alarms and wake-up messages in SQLite
 * through the helper's writable database, and the goal, config JSON and one-off flags in the
 * "rock_clock_data" SharedPreferences, next to a built-in tone catalog. getInstance builds the
 * single instance, whose constructor registers tones, loads the goal and loads the config before
 * openDatabase assigns the database, so database methods depend on getInstance having run. The
 * config's per-weekday rockTime table supplies the hour and minute of every alarm flagged
 * isRockTime, both when rows are mapped and when firing times are computed. Network work goes
 * through a lazily built Volley queue: fetchConfiguration replaces and persists the config,
 * fetchMessages merges server messages into the message table by day and downloads their media,
 * and scheduleConfigSync sets a daily broadcast to ServerSyncBroadcastReceiver.
 */
package com.raltebex.rockclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockApplication;
import com.raltebex.rockclock.c.AlarmDatabaseHelper;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.d.LabelValue;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.e.GsonRequest;
import com.raltebex.rockclock.f.ConfigUpdateTask;
import com.raltebex.rockclock.f.MessageMediaDownloadTask;
import com.raltebex.rockclock.receivers.ServerSyncBroadcastReceiver;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class RockClockDataSource {
    public boolean isDatabaseReady() {
        return dbHelper.getCreated();
    }

    private AlarmDatabaseHelper dbHelper;
    private Context appContext;
    /**
     * Set on the first getInstance call and handed back unchanged to every later caller.
     */
    private static RockClockDataSource instance = null;
    /**
     * Null until openDatabase runs; every alarm and message query, insert, update and delete below
     * reads it.
     */
    private SQLiteDatabase database;
    /**
     * Filled by loadGoal from prefs, or with a new RockTimeCountdown when nothing is stored;
     * saveGoal writes it back as JSON.
     */
    private RockTimeCountdown goal;
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Zero-padded year-month-day in the device's default time zone; its output is compared as text
     * with the messageDay column by getTodaysMessage.
     */
    private SimpleDateFormat dayFormat  = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set true by loadConfiguration; getAlarms re-reads the stored config whenever it is false.
     */
    public boolean configLoaded = false;
    public boolean dirty = false;
    /**
     * Request code of the sync PendingIntent; because it stays fixed, a repeated
     * scheduleConfigSync call matches the same PendingIntent, and AlarmManager replaces the
     * earlier schedule instead of adding a second one.
     */
    public int requestCode = 999999;

    private com.android.volley.RequestQueue requestQueue;
    /**
     * Field initializers run before the constructor body, so this calls getCacheDirectory, and
     * with it createDirectory, before appContext is assigned. The 1,048,576-byte cache is separate
     * from the queue's own cache, which addToRequestQueue clears.
     */
    private com.android.volley.Cache responseCache = new com.android.volley.toolbox.DiskBasedCache(getCacheDirectory(), 1048576); // 1 mb
    /**
     * Only the first call builds the instance, from the application context, and opens the
     * database; a java.sql.SQLException from openDatabase is printed and the instance is still
     * returned. Later calls ignore their argument.
     */
    public static RockClockDataSource getInstance(Context appContext) {
        if (null == instance) {
            instance = new RockClockDataSource(appContext.getApplicationContext());
            try {
                instance.openDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Fills the tones first, then the goal, then the config; the config has to be in memory before
     * alarmFromCursor or getAlarmTime read rockTime. The database is not opened here, only in
     * getInstance.
     */
    public RockClockDataSource(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        dbHelper = AlarmDatabaseHelper.getInstance(appContext);

        registerTones();
        loadGoal();
        loadConfiguration();

    }

    public void openDatabase() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Maps one alarm row; isEnabled and isRockTime are stored as integers and any nonzero value
     * reads as true. For rock-time alarms the stored hour and minute are replaced: today's
     * configured time if it is still ahead, otherwise the entry for tomorrow's weekday. With the
     * default config on a Friday at 04:00, the Friday 3:50 entry has passed, so the alarm shows
     * Saturday's 5:30.
     */
    private Alarm alarmFromCursor(Cursor c) {
        Alarm a = new Alarm();

        a.id = c.getLong(c.getColumnIndex("_id"));
        a.name = c.getString(c.getColumnIndex("name"));
        a.hour = c.getInt(c.getColumnIndex("hour"));
        a.minute = c.getInt(c.getColumnIndex("minute"));
        a.tone = c.getString(c.getColumnIndex("tone"));
        a.isEnabled = (c.getInt(c.getColumnIndex("isEnabled")) != 0);
        a.isRockTime = (c.getInt(c.getColumnIndex("isRockTime")) != 0);

        Calendar currentTime = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        // Adding 24 hours rolls the date forward; only its DAY_OF_WEEK is read, to select
        // tomorrow's rockTime entry.
        tomorrow.add(Calendar.HOUR, 24);
        if (a.isRockTime) {
            //check the current time to see if the alarm is in the future
            Calendar todayRockTime = Calendar.getInstance();
            // Each weekday lookup goes through dayName, so a config missing that weekday's key
            // makes get(...) return null before the hour is read.
            todayRockTime.set(Calendar.HOUR_OF_DAY, configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("hour"));
            todayRockTime.set(Calendar.MINUTE, configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("minute"));
            if (currentTime.getTimeInMillis() < todayRockTime.getTimeInMillis()) {
                a.hour = configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("hour");
                a.minute = configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("minute");
            } else {
                //is in not future so use next day snooze time
                a.hour = configuration.rockTime.get(dayName(tomorrow.get(Calendar.DAY_OF_WEEK))).get("hour");
                a.minute = configuration.rockTime.get(dayName(tomorrow.get(Calendar.DAY_OF_WEEK))).get("minute");

            }
        }
        // Runs after the rock-time substitution, so it sees the final hour and minute.
        a.updateTimeText();

        return a;
    }

    /**
     * _id is left out, so insert lets SQLite assign the row id and update keeps the existing one;
     * booleans become 1 or 0 to match the nonzero test in alarmFromCursor.
     */
    private ContentValues alarmToValues(Alarm a) {
        ContentValues values = new ContentValues();
        values.put("name", a.name);
        values.put("hour", a.hour);
        values.put("minute", a.minute);
        values.put("tone", a.tone);
        values.put("isEnabled", (a.isEnabled) ? 1 : 0);
        values.put("isRockTime", (a.isRockTime) ? 1 : 0);
        return values;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertAlarm(Alarm a) {
        ContentValues values = alarmToValues(a);
        long insertRowId = database.insert("alarm", null, values);
        return insertRowId;
    }

    /**
     * Returns the first matching row or null; the cursor is closed on both paths before returning.
     */
    public Alarm getAlarm(long id) {
        Cursor c = database.rawQuery("SELECT * FROM alarm WHERE _id = " + id, null);
        if (c.moveToNext()) {
            Alarm a = this.alarmFromCursor(c);
            c.close();
            return a;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Matches on a.id; the result is the count of rows changed, 0 when no row has that id.
     */
    public long updateAlarm(Alarm a) {
        ContentValues values = alarmToValues(a);
        long rowsAffected = database.update("alarm", values, "_id = ?", new String[]{String.valueOf(a.id)});
        return rowsAffected;
    }
    /**
     * Returns the count of rows deleted, 0 for an unknown id.
     */
    public int deleteAlarm(long id) {
        int rowsAffected = database.delete("alarm", "_id = ?", new String[]{String.valueOf(id)});
        return rowsAffected;
    }



    /**
     * configLoaded is public, so if something has reset it, the stored config is read again before
     * rows are mapped, since mapping rock-time alarms reads rockTime. Rows come back in SQLite's
     * order, because the query has no ORDER BY.
     */
    public List<Alarm> getAlarms() {
        if (!configLoaded) {
            Log.d("RCLK:RCLKDataSource", "loading configuration");
            loadConfiguration();
        }
        Cursor c = database.rawQuery("SELECT * FROM alarm", null);

        List<Alarm> alarms = new ArrayList<Alarm>();
        while (c.moveToNext()) {
            Alarm a = this.alarmFromCursor(c);
            alarms.add(a);
        }
        c.close();
        return alarms;
    }

    public List<Alarm> getSortedAlarms() {
        List<Alarm> alarms = getAlarms();
        // Compares the timeText strings with String.compareTo, character by character, so the
        // order depends on the text updateTimeText produced.
        Collections.sort(alarms, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Alarm)o1).timeText.compareTo(((Alarm)o2).timeText);
            }
        });
        return alarms;
    }

    /**
     * Reads only rows with isEnabled = 1 and sorts them with Alarm's own natural ordering; returns
     * the first, or null when no alarm is enabled. Unlike getAlarms it does not check configLoaded
     * first.
     */
    public Alarm getNextEnabledAlarm() {
        Cursor c = database.query("alarm", null, "isEnabled = 1", null, null, null, null);
        List<Alarm> alarms = new ArrayList<Alarm>();
        while (c.moveToNext()) {
            Alarm a = this.alarmFromCursor(c);
            alarms.add(a);
        }
        c.close();
        Collections.sort(alarms);

        if (!alarms.isEmpty()) {
            return alarms.get(0);
        } else{
            return null;
        }
    }

    /**
     * Tone labels in registration order, the order getToneKeys hands to callers; tones maps each
     * label to its LabelValue.
     */
    private ArrayList<String> toneKeys = new ArrayList<String>();
    private Hashtable<String, LabelValue> tones = new Hashtable<String, LabelValue>();
    private Hashtable<Integer, Integer> hourOverrides = new Hashtable<Integer, Integer>();
    private Hashtable<Integer,Integer> minuteOverrides = new Hashtable<Integer, Integer>();


    /**
     * Returns the field itself, so changes a caller makes to the list change the catalog order
     * here.
     */
    public ArrayList<String> getToneKeys() {
        return toneKeys;
    }

    public LabelValue getToneByKey(String key) {
        return tones.get(key);
    }


    /**
     * The entry registered under "default", whose display text is "Classic Alarm".
     */
    public LabelValue getDefaultTone() {
        return tones.get("default");
    }

    /**
     * Built fresh on each call and never added to tones, so findToneByKey("rock_time") finds
     * nothing.
     */
    public LabelValue createRockTimeTone() {
        LabelValue tone = new LabelValue();
        tone.resourceId = R.raw.alarm_ball_out;
        tone.label = "rock_time";
        tone.value = "Rock Time";
        return tone;
    }

    /**
     * Called once from the constructor; the order of these calls becomes the order of getToneKeys.
     * Each call takes the lookup label, then the display text, then the raw resource.
     */
    public void registerTones() {

        addTone("alarm_good_morning_sunshine", "Good Morning Sunshine", R.raw.alarm_good_morning_sunshine);
        addTone("alarm_silverback", "Silverback", R.raw.alarm_silverback);
        addTone("default", "Classic Alarm", R.raw.alarm_classic);
        addTone("alarm_beach_jams", "Beach Jams", R.raw.alarm_baywatch);
        addTone("alarm_bamf", "BAMF", R.raw.alarm_bamf);
        addTone("alarm_shredded", "Shredded", R.raw.alarm_shredded);
        addTone("alarm_old_school", "Old School", R.raw.alarm_old_school);
        addTone("alarm_the_roar", "The Roar", R.raw.alarm_the_roar);
        addTone("alarm_beats_by_hobbs", "Beats by Hobbs", R.raw.alarm_beats_by_hobbs);

        addTone("alarm_pulse", "Pulse", R.raw.alarm_pulse);
        addTone("alarm_big_thunder", "Big Thunder", R.raw.alarm_big_thunder);
        addTone("alarm_harp_smash", "Harp Smash", R.raw.alarm_harp_smash);

        addTone("alarm_iron_paradise", "Iron Paradise", R.raw.alarm_iron_paradise);
        addTone("alarm_ring_ring", "Ring Ring", R.raw.alarm_ring_ring);
        addTone("alarm_metal_hawk", "Metal Hawk", R.raw.alarm_metal_hawk);

        addTone("alarm_lets_ride", "Let's Ride", R.raw.alarm_lets_ride);

        addTone("alarm_c4", "C4", R.raw.alarm_c4);

        addTone("alarm_rockapella", "Rockapella", R.raw.alarm_rockapella);

        addTone("alarm_timber", "Timber", R.raw.alarm_timber);
        addTone("alarm_lovely_flute", "Lovely Flute", R.raw.alarm_lovely_flute);


        addTone("alarm_gong", "Gong", R.raw.alarm_gong);
        addTone("alarm_chainsaws", "Chainsaws", R.raw.alarm_chainsaws);
        addTone("alarm_fire_in_the_hole", "Fire in the Hole", R.raw.alarm_fire_in_the_hole);
        addTone("alarm_battle_cat", "Battle Cat", R.raw.alarm_battle_cat);
    }

    /**
     * Registering a label twice would list it twice in toneKeys but keep only the last entry in the
     * map.
     */
    private void addTone(String label, String value, int resourceId) {
        LabelValue tone = new LabelValue();
        tone.label= label;
        tone.value = value;
        tone.resourceId = resourceId;
        toneKeys.add(tone.label);
        tones.put(tone.label, tone);
    }

    /**
     * Same map lookup as getToneByKey; null for an unregistered label.
     */
    public LabelValue findToneByKey(String key) {
        return tones.get(key);
    }

    /**
     * The local row id goes into messageId, while the server's id, stored in the column named
     * messageId, goes into serverId. createdDate is read back as epoch milliseconds and messageDay
     * as the day text.
     */
    private WakeUpMessage messageFromCursor(Cursor c) {
        WakeUpMessage a = new WakeUpMessage();

        a.messageId = c.getLong(c.getColumnIndex("_id"));

        a.serverId = c.getLong(c.getColumnIndex("messageId"));
        a.title = c.getString(c.getColumnIndex("title"));
        a.description = c.getString(c.getColumnIndex("description"));
        a.imageUrl = c.getString(c.getColumnIndex("imageUrl"));
        a.mediaUrl = c.getString(c.getColumnIndex("mediaUrl"));


        a.state = c.getInt(c.getColumnIndex("state"));

        a.date = new Date(c.getLong(c.getColumnIndex("createdDate")));
        a.dateText = c.getString(c.getColumnIndex("messageDay"));


        return a;
    }

    /**
     * createdDate is set to the moment of this call rather than taken from m, so each update
     * through here also rewrites createdDate. _id is left out, so the row key never changes.
     */
    private ContentValues messageToValues(WakeUpMessage m) {
        ContentValues values = new ContentValues();

        values.put("messageId", m.serverId);
        values.put("title", m.title);
        values.put("description", m.description);
        values.put("imageUrl", m.imageUrl);
        values.put("mediaUrl", m.mediaUrl);
        values.put("state", m.state);

        Calendar createdDate = Calendar.getInstance();
        values.put("createdDate", createdDate.getTimeInMillis());
        values.put("messageDay", m.dateText);

        return values;
    }

    private String formatDay(Date date) {
        return dayFormat.format(date);
    }

    public long insertMessage(WakeUpMessage m) {
        ContentValues values = messageToValues(m);

        // Returns the new local row id, or -1 when the insert fails.
        long insertRowId = database.insert("message", null, values);
        return insertRowId;
    }


    public WakeUpMessage getMessage(long id) {
        Cursor c = database.rawQuery("SELECT * FROM message WHERE _id = " + id, null);
        if (c.moveToNext()) {
            WakeUpMessage a = this.messageFromCursor(c);
            c.close();
            return a;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Builds today's day string with dayFormat in the device time zone and returns the first row
     * whose messageDay matches, or null.
     */
    public WakeUpMessage getTodaysMessage() {
        Cursor c = database.rawQuery("SELECT * FROM message WHERE messageDay = '" + formatDay(Calendar.getInstance().getTime()) + "'", null);
        if (c.moveToNext()) {
            WakeUpMessage a = this.messageFromCursor(c);
            c.close();
            return a;
        } else {
            c.close();
            return null;
        }

    }

    /**
     * Passes the day as a bound argument; when several rows share a day, the first one the cursor
     * returns wins. fetchMessages relies on this to find the single local row for each server day.
     */
    public WakeUpMessage getMessageByDay(String day) {
        Cursor c = database.rawQuery("SELECT * FROM message WHERE messageDay = ?", new String[] {day});
        if (c.moveToNext()) {
            WakeUpMessage a = this.messageFromCursor(c);
            c.close();
            return a;
        } else {
            c.close();
            return null;
        }
    }


    /**
     * Matches on the local messageId; returns the count of rows changed.
     */
    public long updateMessage(WakeUpMessage m) {
        ContentValues values = messageToValues(m);
        long rowsAffected = database.update("message", values, "_id = ?", new String[]{String.valueOf(m.messageId)});
        return rowsAffected;
    }

    public RockTimeCountdown getGoal() {
        return goal;
    }

    /**
     * Serializes the in-memory goal with Gson under "goal"; commit writes synchronously, and its
     * boolean result is ignored.
     */
    public void saveGoal() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        editor.putString("goal", gson.toJson(this.goal));
        editor.commit();

    }
    /**
     * Only fills goal while it is still null, so calling it again after a load keeps the in-memory
     * object and its unsaved edits.
     */
    public void loadGoal() {
        if (null == this.goal) {
            com.google.gson.Gson gson = new com.google.gson.Gson();

            SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

            String rockTimeJson = prefs.getString("goal", null);
            if (null == rockTimeJson ||  rockTimeJson == null) {
                this.goal = new RockTimeCountdown();
            } else {
                Log.d("RCLK:RCLKDataSource", "loaded goal from prefs");
                this.goal = gson.fromJson(rockTimeJson, RockTimeCountdown.class);


            }

        } else {
            Log.d("RCLK:RCLKDataSource", "goal already loaded");
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK constants to the lowercase English keys used by rockTime in
     * createDefaultConfiguration; any other int gives "".
     */
    private String dayName(int day) {
        String dayName =  "";
        if (day == Calendar.SUNDAY) {
            dayName =  "sunday";
        } else if (day == Calendar.MONDAY){
            dayName =  "monday";
        } else if (day == Calendar.TUESDAY){
            dayName =  "tuesday";
        } else if (day == Calendar.WEDNESDAY){
            dayName =  "wednesday";
        } else if (day == Calendar.THURSDAY){
            dayName =  "thursday";
        } else if (day == Calendar.FRIDAY){
            dayName =  "friday";
        } else if (day == Calendar.SATURDAY){
            dayName =  "saturday";
        }
        return dayName;
    }
    /**
     * Returns the next firing time as a Calendar in local time. MILLISECOND is never set, so the
     * result keeps the current millisecond.
     */
    public Calendar getAlarmTime(Alarm a) {
        Calendar alarmTime = Calendar.getInstance();
        Calendar currentTime;
        // Zeroes seconds for the rock-time branch; the plain branch below overwrites them with
        // a.second.
        alarmTime.set(Calendar.SECOND, 0);

        // Rock time: today's configured time if it is still ahead (seconds zeroed for the
        // comparison), otherwise tomorrow's weekday entry. With the default config on a Friday at
        // 04:00, Friday's 3:50 has passed, so the result is Saturday at 5:30.
        if (a.isRockTime) {
            currentTime = Calendar.getInstance();
            Calendar todayRockTime = Calendar.getInstance();
            todayRockTime.set(Calendar.HOUR_OF_DAY, this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("hour"));
            todayRockTime.set(Calendar.MINUTE, this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("minute"));
            todayRockTime.set(Calendar.SECOND, 0);
            Log.d("RCLK:RCLKDataSource", "hour" + this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("hour").toString());
            Log.d("RCLK:RCLKDataSource", "minute" + this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("minute").toString());

            todayRockTime.set(Calendar.SECOND, 0);
            if (currentTime.getTimeInMillis() < todayRockTime.getTimeInMillis()) {
                Log.d("RCLK:RCLKDataSource", "rock time setting, before time, so today");

                alarmTime.set(Calendar.HOUR_OF_DAY, this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("hour"));
                alarmTime.set(Calendar.MINUTE, this.configuration.rockTime.get(dayName(currentTime.get(Calendar.DAY_OF_WEEK))).get("minute"));

            } else {
                Log.d("RCLK:RCLKDataSource", "rock time setting, before time, so tomorrow");
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.HOUR, 24);

                // Rolling the date forward first means the hour and minute set next land on
                // tomorrow's date.
                alarmTime.add(Calendar.HOUR, 24);
                alarmTime.set(Calendar.HOUR_OF_DAY, this.configuration.rockTime.get(dayName(tomorrow.get(Calendar.DAY_OF_WEEK))).get("hour"));
                alarmTime.set(Calendar.MINUTE, this.configuration.rockTime.get(dayName(tomorrow.get(Calendar.DAY_OF_WEEK))).get("minute"));
            }

        } else {

            // Plain alarm: today's hour, minute and second, moved forward 24 hours only when
            // strictly in the past. At 07:30 an alarm set for 07:00 becomes 07:00 tomorrow; an
            // alarm equal to now stays today.
            currentTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, a.hour);
            alarmTime.set(Calendar.MINUTE, a.minute);
            alarmTime.set(Calendar.SECOND, a.second);
            if (currentTime.getTimeInMillis() > alarmTime.getTimeInMillis()) {
                // tomorrow
                Log.d("RCLK:RCLKDataSource", "setting the alarm for tomorrow");
                alarmTime.add(Calendar.HOUR, 24);
            } else {
                // today
                Log.d("RCLK:RCLKDataSource", "setting the alarm for today");
            }
        }
        return alarmTime;
    }


    /**
     * Builds a new raw list on each call, so callers may change it freely.
     */
    public ArrayList getGoalSuggestions() {
        ArrayList suggestions = new ArrayList<String>();
        suggestions.add("Gain five pounds of muscle.");
        suggestions.add("Lose ten pounds of non-muscle.");
        suggestions.add("Earn that promotion!");
        suggestions.add("Learn a new language.");
        suggestions.add("Eat healthier. More green stuff.");
        suggestions.add("Finally clean out garage/closet/locker.");
        suggestions.add("Come up with the best goal. Ever. Of all time.");
        return suggestions;
    }

    /**
     * Each has/mark pair reads a boolean in "rock_clock_data" that defaults to false, and mark
     * sets it to true with a synchronous commit; nothing in this class sets any of them back to
     * false.
     */
    public boolean hasRequestedSettingsWrite() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("requestedSettingsWrite", false);
    }
    public void markRequestedSettingsWrite() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("requestedSettingsWrite", true);
        editor.commit();
    }

    public boolean hasCompletedIntro() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("completedIntro", false);
    }
    public void markCompletedIntro() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("completedIntro", true);
        editor.commit();
    }

    public boolean hasSawRockClockIntro() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("sawRockClockIntro", false);
    }
    public void markSawRockClockIntro() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sawRockClockIntro", true);
        editor.commit();
    }


    public boolean hasSawBadAssNotification() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("sawBadAssNotification", false);
    }
    public void markSawBadAssNotification() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sawBadAssNotification", true);
        editor.commit();
    }

    /**
     * Makes sure "/cache" exists under the external storage root, ignoring whether that worked,
     * and returns it as a File.
     */
    private File getCacheDirectory() {
        createDirectory("/cache");
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/cache");
        return cacheDir;
    }
    /**
     * Each request is sent with caching off, after the queue's whole cache is cleared, so every
     * fetch goes to the network rather than being answered from disk.
     */
    public<T> void addToRequestQueue(com.android.volley.Request<T> req) {

        req.setShouldCache(false);
        getRequestQueue().getCache().clear();
        getRequestQueue().add(req);
    }
    /**
     * Built on first use and reused afterwards.
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it, and false only when
     * creation fails.
     */
    public boolean createDirectory(String directory) {
        File direct = new File(Environment.getExternalStorageDirectory(), directory);
        if (!direct.exists()) {
            if (direct.mkdirs()) {
                return true;
            } else {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * On a response, the in-memory configuration is replaced at once, before ConfigUpdateTask
     * runs. When the task reports a non-null config, it is persisted, the home-screen image cache
     * is trimmed and onSuccess fires; otherwise onError fires, and the new config stays in memory
     * but unsaved. A Volley error goes straight to onError with the error's message.
     */
    public void fetchConfiguration(final ResultCallback<Config> callback) {
        String url = RockClockApplication.configurationUrl;

        GsonRequest<Config> gsObjRequest = new GsonRequest<Config>(url, Config.class, null,
                new com.android.volley.Response.Listener<Config>() {
                    @Override
                    public void onResponse(Config response) {
                        configuration = response;
                        Log.d("RCLK:RCLKDataSource",  "the response is got response" + response.currentVersion);
                        if (null != response.heroCarousel && response.heroCarousel.length > 0) {
                            Log.d("RCLK:RCLKDataSource",  "the response is got response" + response.heroCarousel[0].title);

                        }

                        Log.d("RCLK:RCLKDataSource",  "the response is got response" + response.rockTime.size());
                        ConfigUpdateTask task = new ConfigUpdateTask(appContext) {
                            @Override
                            protected void onConfigDownloaded(Config config) {
                                super.onConfigDownloaded(config);
                                if (null != config) {
                                    // saveConfiguration writes the field, which here is the
                                    // response just received.
                                    saveConfiguration(configuration);

                                    // Hero slide descriptions are the keys the image cache keeps,
                                    // and null slides are skipped. Without a carousel none is kept.
                                    ArrayList<String> validKeys = new ArrayList<>();
                                    if (null != configuration.heroCarousel) {
                                        for (HeroSlide slide: configuration.heroCarousel) {
                                            if (null != slide) {
                                                validKeys.add(slide.description);
                                            }
                                        }
                                    }
                                    FileUtil.cleanHomescreenImageCache(validKeys, appContext);
                                    callback.onSuccess(configuration);
                                } else {
                                    callback.onError("problem running task", null);
                                }
                            }
                        };
                        // Runs the task on the AsyncTask executor; onConfigDownloaded above is
                        // where the callback is finally called.
                        task.execute(configuration);

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RCLK:RCLKDataSource", "error getting config" + error.getMessage());
                callback.onError(error.getMessage(), null);

            }
        });
        addToRequestQueue(gsObjRequest);
    }

    /**
     * For each server message with a day text, finds or creates that day's local row, copies any
     * changed media or image URL and marks it unread. Unread rows get a download task and become
     * read if it returns a message. A null server mediaUrl marks the row snoozed. An unchanged
     * mediaUrl only logs whether the files exist. The remaining branch marks the row deleted and
     * downloads the server message, ending read or snoozed. onSuccess fires once, from the last
     * download to finish, or immediately when none started.
     */
    public void fetchMessages(final ResultCallback<WakeUpMessage[]> callback) {

        String url = RockClockApplication.messagesUrl;
        GsonRequest<WakeUpMessage[]> gsObjRequest = new GsonRequest<WakeUpMessage[]>(url, WakeUpMessage[].class, null,

                new com.android.volley.Response.Listener<WakeUpMessage[]>() {
                    @Override
                    public void onResponse(WakeUpMessage[] messages) {
                        Log.d("RCLK:RCLKDataSource",  "message count is " + messages.length);
                        // Collects every non-blank media URL and non-empty image URL in the
                        // response, plus possibly the last message's, as the list handed to
                        // FileUtil.cleanAlarmMediaCache.
                        final ArrayList allMediaUrls = new ArrayList();
                        // Holds every download task started for this response; the completion
                        // check counts how many are not yet FINISHED. Volley delivers responses on
                        // the main thread by default and onPostExecute also runs there, so all
                        // tasks are added before any completion check can run.
                        final Vector messageTasks = new Vector();
                        for(final WakeUpMessage message: messages) {
                            if (!StringUtils.isBlank(message.mediaUrl)) {
                                allMediaUrls.add(message.mediaUrl);
                            }
                            if (!TextUtils.isEmpty(message.imageUrl)) {
                                allMediaUrls.add(message.imageUrl);
                            }
                            // A message without day text is stored nowhere and starts no task, but
                            // its URLs were already collected above.
                            if (null == message.dateText) {
                                Log.d("RCLK:RCLKDataSource",  "error no created date returned string is " + message.messageDay);
                            } else {
                                Log.d("RCLK:RCLKDataSource", "msg day: "  + message.dateText  );
                                WakeUpMessage existingMessage = RockClockDataSource.this.getMessageByDay(message.dateText);
                                if (null == existingMessage) {

                                    Log.d("RCLK:RCLKDataSource",  "Didn't find existing message, should create"  );
                                    // Reading the row back after the insert gives existingMessage
                                    // the local _id and the stored state the later updates depend
                                    // on.
                                    long insertId = instance.insertMessage(message);
                                    existingMessage = RockClockDataSource.this.getMessage(insertId);
                                }
                                // TextUtils.equals treats two nulls as equal; each differing URL
                                // is copied over and marks the row unread, so both checks can fire
                                // and write twice.
                                if (!TextUtils.equals(existingMessage.mediaUrl, message.mediaUrl)) {
                                    existingMessage.mediaUrl = message.mediaUrl;
                                    existingMessage.state = WakeUpMessage.STATE_UNREAD;
                                    RockClockDataSource.getInstance(appContext).updateMessage(existingMessage);
                                }
                                if (!TextUtils.equals(existingMessage.imageUrl, message.imageUrl)) {
                                    existingMessage.imageUrl = message.imageUrl;
                                    existingMessage.state = WakeUpMessage.STATE_UNREAD;
                                    RockClockDataSource.getInstance(appContext).updateMessage(existingMessage);
                                }

                                if (existingMessage.state == WakeUpMessage.STATE_UNREAD) {
                                    MessageMediaDownloadTask taskMessageNew = new MessageMediaDownloadTask(RockClockDataSource.this.appContext) {
                                        @Override
                                        protected void onPostExecute(WakeUpMessage m) {
                                            super.onPostExecute(m);
                                            if (null != m) {
                                                Log.d("RCLK:RCLKDataSource",  "rock message is in ready state");
                                                // Only a non-null download result marks the row
                                                // read; a null result leaves it unread, so the next
                                                // fetch starts a download for it again.
                                                m.state = WakeUpMessage.STATE_READ;
                                                RockClockDataSource.getInstance(appContext).updateMessage(m);
                                            } else {
                                                Log.d("RCLK:RCLKDataSource",  "rock message media update return null, " );

                                            }
                                            // this task is still running while its result is handled, so one unfinished task means all are done
                                            int count = 0;
                                            Iterator i = messageTasks.iterator();

                                            while (i.hasNext()) {
                                                AsyncTask task = (AsyncTask) i.next();
                                                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                                                    count += 1;
                                                }
                                            }
                                            if (count == 1) {
                                                Log.d("RCLK:RCLKDataSource",  "completed: "  + count  + " of " + messageTasks.size() );
                                                // If the last shown message is neither today's nor
                                                // tomorrow's, its URLs are added as well, so the
                                                // media cleanup keeps them.
                                                WakeUpMessage lastMessage = getLastMessage();
                                                if (null != lastMessage && !lastMessage.isTodayMessage() && !lastMessage.isTomorrowMessage()) {

                                                    if (!TextUtils.isEmpty(lastMessage.mediaUrl)) {
                                                        allMediaUrls.add(lastMessage.mediaUrl);
                                                    } else {
                                                        Log.d("RCLK:RCLKDataSource",  "no media url");
                                                    }

                                                    if (!TextUtils.isEmpty(lastMessage.imageUrl)) {
                                                        allMediaUrls.add(lastMessage.imageUrl);
                                                    } else {
                                                        Log.d("RCLK:RCLKDataSource",  "no image url");
                                                    }
                                                }

                                                FileUtil.cleanAlarmMediaCache(allMediaUrls, appContext);
                                                callback.onSuccess(messages);
                                            } else {
                                                Log.d("RCLK:RCLKDataSource", "completed: "  + count  + " of " + messageTasks.size() );
                                            }
                                        }
                                    };
                                    messageTasks.add(taskMessageNew);
                                    taskMessageNew.execute(existingMessage);
                                } else if (message.mediaUrl == null) {
                                    existingMessage.mediaUrl = null;
                                    existingMessage.state = WakeUpMessage.STATE_SNOOZED;
                                    RockClockDataSource.instance.updateMessage(existingMessage);
                                } else if (existingMessage.mediaUrl != null && existingMessage.mediaUrl.equals(message.mediaUrl)) {
                                    String existingMediaPath = FileUtil.getAlarmMediaPath(message.mediaUrl, appContext);
                                    String existingImagePath = FileUtil.getAlarmMediaPath(message.imageUrl, appContext);
                                    if (!TextUtils.isEmpty(existingImagePath)) {
                                        Log.d("RCLK:RCLKDataSource", "image file exists: " + (new File(existingImagePath).exists()) + " at " + existingImagePath);
                                    }
                                    if (!TextUtils.isEmpty(existingMediaPath)) {
                                        Log.d("RCLK:RCLKDataSource", "media file exists: " + (new File(existingMediaPath).exists()) + " at " + existingMediaPath);
                                    }

                                } else {
                                    // The row is written as deleted before the download starts, so
                                    // it stays in that state while the task runs. The task is
                                    // given the server message rather than the stored row.
                                    Log.d("RCLK:RCLKDataSource",  "media change or added");
                                    existingMessage.state = WakeUpMessage.STATE_DELETED;
                                    RockClockDataSource.instance.updateMessage(existingMessage);

                                    final WakeUpMessage changedMessage = existingMessage;
                                    MessageMediaDownloadTask taskMessage = new MessageMediaDownloadTask(RockClockDataSource.this.appContext) {
                                        @Override
                                        protected void onPostExecute(WakeUpMessage m) {
                                            super.onPostExecute(m);
                                            if (null != m) {
                                                Log.d("RCLK:RCLKDataSource",  "got rock message for day: " + m.dateText);

                                                // Read after a successful download, snoozed after a
                                                // null result; both paths copy the server's mediaUrl
                                                // into the stored row.
                                                changedMessage.state = WakeUpMessage.STATE_READ;
                                                RockClockDataSource dataSource = RockClockDataSource.getInstance(appContext);
                                                changedMessage.mediaUrl = message.mediaUrl;
                                                dataSource.updateMessage(changedMessage);
                                            } else {
                                                changedMessage.state = WakeUpMessage.STATE_SNOOZED;
                                                RockClockDataSource dataSource = RockClockDataSource.getInstance(appContext);
                                                changedMessage.mediaUrl = message.mediaUrl;
                                                dataSource.updateMessage(changedMessage);

                                                Log.d("RCLK:RCLKDataSource",  "rock message media update return null, " );

                                            }
                                            int count = 0;
                                            Iterator i = messageTasks.iterator();

                                            while (i.hasNext()) {
                                                AsyncTask task = (AsyncTask) i.next();
                                                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                                                    count += 1;
                                                }
                                            }
                                            // Same count as in the unread branch: with three
                                            // tasks, the last one's onPostExecute sees the other
                                            // two FINISHED and itself still running, so count is 1
                                            // and cleanup and onSuccess run exactly once.
                                            if (count == 1) {
                                                Log.d("RCLK:RCLKDataSource",  "completed: "  + count  + " of " + messageTasks.size() );

                                                WakeUpMessage lastMessage = getLastMessage();
                                                if (null != lastMessage && !lastMessage.isTodayMessage() && !lastMessage.isTomorrowMessage()) {

                                                    if (!TextUtils.isEmpty(lastMessage.mediaUrl)) {
                                                        allMediaUrls.add(lastMessage.mediaUrl);
                                                    } else {
                                                        Log.d("RCLK:RCLKDataSource",  "no media url");
                                                    }

                                                    if (!TextUtils.isEmpty(lastMessage.imageUrl)) {
                                                        allMediaUrls.add(lastMessage.imageUrl);
                                                    } else {
                                                        Log.d("RCLK:RCLKDataSource",  "no image url");
                                                    }
                                                }
                                                FileUtil.cleanAlarmMediaCache(allMediaUrls,appContext);
                                                callback.onSuccess(messages);
                                            } else {
                                                Log.d("RCLK:RCLKDataSource", "completed: "  + count  + " of " + messageTasks.size() );
                                            }
                                        }
                                    };
                                    messageTasks.add(taskMessage);
                                    taskMessage.execute(message);

                                }
                            }
                        }
                        // No download started, so cleanup and onSuccess run here, synchronously;
                        // otherwise the last finishing task runs them.
                        if (messageTasks.size() == 0) {
                            WakeUpMessage lastMessage = getLastMessage();
                            if (null != lastMessage && !lastMessage.isTodayMessage() && !lastMessage.isTomorrowMessage()) {

                                if (!TextUtils.isEmpty(lastMessage.mediaUrl)) {
                                    allMediaUrls.add(lastMessage.mediaUrl);
                                }

                                if (!TextUtils.isEmpty(lastMessage.imageUrl)) {
                                    allMediaUrls.add(lastMessage.imageUrl);
                                }
                            }
                            FileUtil.cleanAlarmMediaCache(allMediaUrls,appContext);
                            callback.onSuccess(messages);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener()  {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.getMessage(), null);
            }
        });
        addToRequestQueue(gsObjRequest);

    }


    /**
     * Weekdays fire at 3:50, Saturday at 5:30 and Sunday at 6:00, keyed by the names dayName
     * returns. Tuesday to Friday get copies of Monday's table, so changing one day never changes
     * another. The empty hero array keeps loops over heroCarousel from meeting null.
     */
    public Config createDefaultConfiguration() {
        Config config = new Config();
        config.currentVersion = "1";
        Hashtable<String, Hashtable<String, Integer>> rockTimes = new Hashtable<String, Hashtable<String, Integer>>();
        Hashtable<String, Integer> mondayTime = new Hashtable<String, Integer>();
        mondayTime.put("hour", 3);
        mondayTime.put("minute", 50);
        Hashtable<String, Integer> tuesdayTime = new Hashtable<String, Integer>(mondayTime);
        Hashtable<String, Integer> wednesdayTime = new Hashtable<String, Integer>(mondayTime);
        Hashtable<String, Integer> thursdayTime = new Hashtable<String, Integer>(mondayTime);
        Hashtable<String, Integer> fridayTime = new Hashtable<String, Integer>(mondayTime);
        Hashtable<String,Integer> saturdayTime = new Hashtable<String, Integer>();
        saturdayTime.put("hour", 5);
        saturdayTime.put("minute", 30);
        Hashtable<String,Integer> sundayTime = new Hashtable<String, Integer>();
        sundayTime.put("hour", 6);
        sundayTime.put("minute", 0);
        rockTimes.put("monday", mondayTime);
        rockTimes.put("tuesday", tuesdayTime);
        rockTimes.put("wednesday", wednesdayTime);
        rockTimes.put("thursday", thursdayTime);
        rockTimes.put("friday", fridayTime);
        rockTimes.put("saturday", saturdayTime);
        rockTimes.put("sunday", sundayTime);
        config.rockTime = rockTimes;
        config.heroCarousel = new HeroSlide[0];
        return config;
    }
    /**
     * Replaced by loadConfiguration and by each fetchConfiguration response; alarm mapping and
     * getAlarmTime read its rockTime.
     */
    private Config configuration;
    public Config getConfiguration() {
        return this.configuration;
    }

    /**
     * Serializes the configuration field, not the config argument, under "configuration" with a
     * synchronous commit.
     */
    public void saveConfiguration(Config config) {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        editor.putString("configuration", gson.toJson(this.configuration));
        editor.commit();
    }
    /**
     * Sets configLoaded before reading and always overwrites the in-memory config. With no stored
     * JSON it builds the default config, which is not written to prefs here.
     */
    public Config loadConfiguration() {
        this.configLoaded = true;
        com.google.gson.Gson gson = new com.google.gson.Gson();

        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        String configJson = prefs.getString("configuration", null);
        if (null == configJson ||  configJson == null) {
            this.configuration = createDefaultConfiguration();
        } else {
            Log.d("RCLK:RCLKDataSource", "loaded configuration from prefs");
            this.configuration = gson.fromJson(configJson, Config.class);
        }
        return this.configuration;
    }

    /**
     * Sets a daily RTC_WAKEUP alarm that broadcasts to ServerSyncBroadcastReceiver. The time is
     * today's date at the local hour and minute matching 3:00 in New York, using both zones'
     * offsets at the moment of the call.
     */
    public void scheduleConfigSync() {
        Log.d("RCLK:RCLKDataSource", "called create config intent");
        long timeInMilliseconds = System.currentTimeMillis();
        int currentOffset = TimeZone.getDefault().getOffset(timeInMilliseconds);
        int newYorkOffset = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis());

        Intent i = new Intent(appContext.getApplicationContext(), ServerSyncBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        AlarmManager alarmMgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);


        // sync daily at 3:00 AM New York time, expressed in the local time zone
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        // Example: local UTC+1 with New York at UTC-5 gives 3 + 6 = 9, so 09:00 local; local
        // UTC+5:30 gives 13.5, which becomes 13:30.
        float adjustment = 3 + (currentOffset - newYorkOffset)/3600000f;
        if (adjustment != Math.ceil(adjustment)) {
            int hourAdjustment;
            int minuteAdjustment;
            // Negative fractions wrap into the previous day: local UTC-9:30 with New York at UTC-5
            // gives -1.5. The hour is ceil(-1.5) + 23 = 22, and the minute comes from (-1.5 -
            // floor(-1.5)) * 60 = 30, so 22:30.
            if (adjustment<0){
                hourAdjustment = (int)Math.ceil(adjustment) + 24-1;
            }
            else{
                hourAdjustment = (int) Math.floor(adjustment);
            }
            double minuteAdjustmentFraction = (adjustment - Math.floor(adjustment)) * 60;
            minuteAdjustment = (int)minuteAdjustmentFraction;

            calendar.set(Calendar.HOUR_OF_DAY, hourAdjustment);
            calendar.set(Calendar.MINUTE, minuteAdjustment);
        } else {
            // Whole negative values also wrap: local UTC-10 with New York at UTC-5 gives -2, so
            // 22:00.
            if (adjustment<0){
                adjustment = 24f + adjustment;
            }
            calendar.set(Calendar.HOUR_OF_DAY, (int) adjustment);
            calendar.set(Calendar.MINUTE, 0);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The calendar stays on today's date, so the first trigger may already be past;
        // AlarmManager then fires it right away, and after that every INTERVAL_DAY.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * Reads "lastMessageId" with a default of -1, and only ids above zero are looked up. When no
     * row exists, the two reserved stub ids still produce a message through getStubMessage; any
     * other id gives null.
     */
    public WakeUpMessage getLastMessage() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        long lastMessageId = prefs.getLong("lastMessageId", -1);
        WakeUpMessage lastMessage = null;
        if (lastMessageId > 0) {
            lastMessage = getMessage(lastMessageId);
            if (null == lastMessage) {
                lastMessage = getStubMessage(lastMessageId);
            }
        }
        return lastMessage;
    }
    /**
     * Synchronous commit; getLastMessage reads this value back.
     */
    public void saveLastMessageId(long lastMessageId) {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastMessageId", lastMessageId);
        editor.commit();
    }

    /**
     * Defaults to true; nothing in this class writes the key.
     */
    public boolean shouldPlaySnoozeSounds() {
        SharedPreferences prefs = appContext.getSharedPreferences("rock_clock_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("shouldPlaySnoozeSounds", true);
    }
    /**
     * getStubMessage maps this id back to a fresh stub; all other fields keep WakeUpMessage's
     * defaults.
     */
    public WakeUpMessage createRockTimeStubMessage() {
        WakeUpMessage m = new WakeUpMessage();
        m.messageId = 1000001;
        return m;
    }
    public WakeUpMessage createDefaultStubMessage() {
        WakeUpMessage m = new WakeUpMessage();
        m.messageId = 1000000;
        return m;
    }

    /**
     * Returns a new stub for either reserved id and null for any other id.
     */
    public WakeUpMessage getStubMessage(long messageId) {
        if (messageId == 1000001) {
            return createRockTimeStubMessage();
        } else if (messageId == 1000000) {
            return createDefaultStubMessage();
        }
        return null;
    }
}
