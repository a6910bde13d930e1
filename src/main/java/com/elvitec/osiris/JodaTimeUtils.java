/*
 * Calendar-unit constants, and helpers that move a Joda DateTime to a weekday or to a day of its
 * month while keeping the time of day.
 */
package com.elvitec.osiris;

import org.joda.time.DateTime;

// JodaTime utilities

public class JodaTimeUtils {

    static final int HOURS_IN_DAY = 24;
    static final int DAYS_IN_WEEK = 7;
    static final int MONTHS_IN_YEAR = 12;

    static final int MINUTES_IN_HOUR = 60;
    static final int MINUTES_IN_DAY = HOURS_IN_DAY * MINUTES_IN_HOUR;
    static final int SECONDS_IN_MINUTE = 60;
    static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR;
    static final int SECONDS_IN_DAY = SECONDS_IN_HOUR * HOURS_IN_DAY;
    static final int SECONDS_IN_WEEK = SECONDS_IN_DAY * DAYS_IN_WEEK;

    /**
     * Adding 7 keeps the modulo non-negative. Going from Wednesday (3) back to Monday (1) is
     * (3-1+7)%7 = 2 days; the same weekday gives 0.
     */
    static DateTime lastWeekDay(DateTime date, int dayOfWeek){ return date.minusDays((date.getDayOfWeek()-dayOfWeek+DAYS_IN_WEEK)%DAYS_IN_WEEK); }
    static DateTime nextWeekDay(DateTime date, int dayOfWeek){ return date.plusDays((dayOfWeek-date.getDayOfWeek()+DAYS_IN_WEEK)%DAYS_IN_WEEK); }
    static DateTime lastDayOfMonth(DateTime date){ return date.withDayOfMonth(date.dayOfMonth().getMaximumValue()); }
    /**
     * Integer division: a 31-day month gives day 15, and a 28-day February gives day 14.
     */
    static DateTime midDayOfMonth(DateTime date){ return date.withDayOfMonth(date.dayOfMonth().getMaximumValue()/2); }
}
