/*
 * Static helpers that shift a Date by a number of Calendar units, in the default time zone, and
 * wrap a Date in a Calendar.
 */
package com.elvitec.osiris;

import java.util.Calendar;
import java.util.Date;

/**
 * Date Util for use with Calendars. Handles goofy adds and subtractions.
 */
public class DateUtil {

    public static Date addDays(Date date, int numberOfDays)
    {
        return addIntervals( date, Calendar.DATE, numberOfDays);
    }

    public static Date addMonths(Date date, int months)
    {
        return addIntervals( date, Calendar.MONTH, months);
    }


    /**
     * Calendar.add carries over into larger fields and clamps the day, so adding 1 month to
     * January 31 gives the last day of February. A negative quantity subtracts.
     */
    public static Date addIntervals( Date date, int calendarUnit, int intervalQuantity )
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.add( calendarUnit, intervalQuantity);

        return calendar.getTime();
    }

    public static Calendar toCalendar( Date date )
    {
        Calendar result = Calendar.getInstance();
        result.setTime( date );
        return result;
    }
}
