/*
 * Holds one alarm's fields and renders its time in several text forms. Alarms sort by their next
 * trigger, which is today's hour and minute, moved to tomorrow once that moment has passed. A new
 * Alarm starts enabled, not rock time, with id and hour at -1 and tone "default", so callers set
 * hour and minute before formatting or comparing.
 */
package com.raltebex.rockclock.d;

import android.provider.BaseColumns;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A single alarm. */
public class Alarm implements BaseColumns, Comparable {

    public  String name;
    public int minute;

    /**
     * Both formats use the default locale and give a 12-hour clock with AM/PM, for example 19:05
     * renders as "7:05 PM"; each Alarm owns its own SimpleDateFormat instances.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");

    public long id;
    public int hour;
    public int second;
    public String tone;
    public Boolean isEnabled;
    public Boolean isRockTime;
    public String timeText;

    public Alarm() {
        this.id = -1;
        this.hour = -1;
        this.second = 0;
        this.tone = "default";
        this.isEnabled = true;
        this.isRockTime = false;
        this.timeText = "0";
    }

    /**
     * Comparable is used without a type argument, so comparing with anything other than an Alarm
     * throws ClassCastException from this cast.
     */
    public int compareTo(Object other) {
        return compareAlarmTime((Alarm) other);
    }

    public String formatTime() {
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are set; date, seconds and milliseconds stay at the current moment,
        // which the formatted output does not show.
        cal.set(Calendar.HOUR_OF_DAY, this.hour);
        cal.set(Calendar.MINUTE, this.minute);
        return timeFormat.format(cal.getTime());
    }


    public String getHourText() {

        String hourText;
        // Worked cases: hour 0 or 12 gives "12", 3 or 15 gives "03", 22 gives "10", so hours 1 to
        // 9 are zero-padded to two digits.
        if(this.hour % 12 == 0) {
            hourText = Integer.toString(12);
        } else {
            int hour = this.hour % 12;
            if(hour < 10) {
                hourText = "0" + Integer.toString(hour);
            } else {
                hourText = Integer.toString(this.hour % 12);
            }
        }

        return hourText;
    }

    public String getMinuteText() {

        String minuteText;
        // Pads single digits, so minute 5 gives "05" and 45 gives "45".
        if(this.minute < 10) {
            minuteText = "0" + this.minute;
        } else {
            minuteText =Integer.toString(this.minute);
        }

        return minuteText;
    }

    public  String formatDisplayTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, this.hour);
        cal.set(Calendar.MINUTE, this.minute);
        return displayTimeFormat.format(cal.getTime());
    }

    public  int compareAlarmTime(Alarm other) {
        // Each side reads the clock separately, so two alarms are compared by their next
        // occurrence rather than by raw hour and minute.
        return this.getNextTrigger().compareTo(other.getNextTrigger());
    }

    public Date getNextTrigger() {
        long time = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, this.hour);
        cal.set(Calendar.MINUTE, this.minute);
        // The calendar is created after time was read and keeps the current seconds, so an alarm
        // for the current minute stays today: at 08:15:40, 08:15 stays today while 08:14 moves to
        // tomorrow.
        if(cal.getTimeInMillis() < time) {
            Log.d("RockClock:Alarm", "date was in the past for alarm id: " + id + " time: " + this.hour + ":" + this.minute);
            cal.add(Calendar.DATE, 1);
        }
        return new Date(cal.getTimeInMillis());
    }

    public void updateTimeText() {
        // Rock time alarms show "0" instead of a clock time; others get 24-hour "HH:mm", for
        // example hour 7 and minute 5 give "07:05".
        if(this.isRockTime) {
            this.timeText = "0";
        } else {
            if (this.hour < 10) {
                this.timeText = "0" + (Integer.toString(this.hour));
            } else {
                this.timeText = Integer.toString(this.hour);
            }
            this.timeText += ":";

            if (this.minute < 10) {
                this.timeText += "0" + Integer.toString(this.minute);
            } else {
                this.timeText += Integer.toString(this.minute);
            }
        }
    }

}
