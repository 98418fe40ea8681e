/*
 * Checks RockTimeCountdown's day arithmetic: a fresh object counts zero everywhere; then the set
 * day is moved 40 days back and the target 400 days ahead, and the counts are read after each
 * step.
 */
package com.raltebex.rockclock.d;

import static org.junit.Assert.assertEquals;

import com.raltebex.rockclock.RockClockTestCase;

import org.junit.Test;

import java.util.Calendar;

/** The goal's day counts. start* hold the target date and end* the day the goal was set. */
public class RockTimeCountdownTest extends RockClockTestCase {

    @Test
    public void dayCountsRunFromTheDaySetToTodayAndToTheTarget() {
        RockTimeCountdown goal = new RockTimeCountdown();
        assertEquals(0, goal.getTotalDays());
        assertEquals(0, goal.getDaysUntilStart());
        assertEquals(0, goal.getDaysUntilEnd());

        Calendar set = Calendar.getInstance();
        set.add(Calendar.DATE, -40);
        goal.endDay = set.get(Calendar.DAY_OF_MONTH);
        goal.endMonth = set.get(Calendar.MONTH);
        goal.endYear = set.get(Calendar.YEAR);
        assertEquals(40, goal.getDaysUntilEnd());
        // The total stays 0 while the target date is unset, even with the set day 40 days back.
        assertEquals(0, goal.getTotalDays());

        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, 400);
        goal.startDay = target.get(Calendar.DAY_OF_MONTH);
        goal.startMonth = target.get(Calendar.MONTH);
        goal.startYear = target.get(Calendar.YEAR);
        assertEquals(400, goal.getDaysUntilStart());
        // The total spans from the set day to the target, 40 + 400 = 440 days.
        assertEquals(440, goal.getTotalDays());
    }
}
