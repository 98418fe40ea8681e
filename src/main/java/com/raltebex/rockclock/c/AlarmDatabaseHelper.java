/*
 * Creates the SQLite schema for an alarm clock: an alarm table and a message table, each keyed by
 * an autoincrementing _id. getInstance hands out one shared helper built on the application
 * context, and the created flag records whether onCreate ran on that helper. On any version change
 * both tables are dropped and rebuilt, so stored rows do not survive an upgrade.
 */
package com.raltebex.rockclock.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens and creates the alarm clock database with its alarm and message tables. */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {
    private static AlarmDatabaseHelper instance;

    /**
     * Set only inside onCreate, which SQLiteOpenHelper runs when the database file does not exist
     * yet and is first opened, so it stays false when the file already exists.
     */
    private boolean created = false;

    public AlarmDatabaseHelper(Context context) {
        super(context, "alarmclock.db", null, 1);
    }

    public boolean getCreated() {
        return this.created;
    }

    public static synchronized AlarmDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's context, so the long-lived
            // singleton does not hold on to an activity.
            instance = new AlarmDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        created = true;
        String sqlTableAlarm = "CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "hour INTEGER," +
                "minute INTEGER," +
                "tone TEXT," +
                "isEnabled BOOLEAN,"+
                "isRockTime BOOLEAN " +
                ")";
        db.execSQL(sqlTableAlarm);

        String sqlTableMessage = "CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "messageId INTEGER,"+
                "title TEXT," +
                "description TEXT," +
                "imageUrl TEXT,"+
                "mediaUrl TEXT,"+
                "createdDate INTEGER,"+
                "state INTEGER,"+
                "messageDay TEXT "+
                ")";
        db.execSQL(sqlTableMessage);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating means an upgrade discards every alarm and message row.
        db.execSQL("DROP TABLE IF EXISTS alarm");
        db.execSQL("DROP TABLE IF EXISTS message");
        onCreate(db);
    }
}
