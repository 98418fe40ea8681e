package com.raltebex.rockclock.d;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.Calendar;

/**
 * Describes a dated period by start and end day, month and year, with months counted from 0 as
 * Calendar does, and turns them into day counts with Joda-Time after adding 1 to each month. A
 * method returns 0 when a month it needs is still at its -1 default. daysBetween(a, b) gives b
 * minus a, so getTotalDays, which passes the end first, is negative when the end follows the
 * start: start 1 January and end 11 January give -10. getDaysUntilStart is positive while the
 * start lies ahead, and getDaysUntilEnd is positive once the end has passed. The flag fields are
 * not computed by these methods.
 */
public class RockTimeCountdown {

    public String label = null;

    public int startDay = -1;
    public int startMonth = -1; // starting from 0 (January)
    public int startYear = -1;

    public int endDay = -1;
    public int endMonth = -1; // starting from 0 (January)
    public int endYear = -1;

    public boolean hasEnded = false;
    public boolean hasStarted = false;

    public boolean showDays = false;
    public boolean showCountdown = false;

    public int getTotalDays() {
        if(this.startMonth < 0 || this.endMonth < 0) {
            return 0;
        }

        LocalDate start = new LocalDate(this.startYear, this.startMonth+1, this.startDay); // starting from 1
        LocalDate end = new LocalDate(this.endYear, this.endMonth+1, this.endDay); // starting from 1
        return Days.daysBetween(end,start).getDays();
    }

    public int getDaysUntilStart() {
        final Calendar c = Calendar.getInstance();

        if(this.startMonth < 0) {
            return 0;
        }

        LocalDate start = new LocalDate(this.startYear, this.startMonth+1, this.startDay); // starting from 1

        LocalDate now = new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)); // starting from 1
        return Days.daysBetween(now,start).getDays();
    }

    public int getDaysUntilEnd() {
        if(this.endMonth < 0) {
            return 0;
        }

        final Calendar c = Calendar.getInstance();
        LocalDate now = new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)); // starting from 1
        LocalDate end = new LocalDate(this.endYear, this.endMonth+1, this.endDay); // starting from 1
        return Days.daysBetween(end,now).getDays();
    }
}
