package com.nortetix.oa.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Week helpers. Weeks run Monday to Sunday and are numbered as in ISO 8601 (week 1 holds the
 * year's first Thursday), e.g. 2015-03-18 is in week 12, from 03-16 to 03-22.
 */
public class DateUtil {

    private static Calendar weekCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Monday as the first day plus four minimal days gives ISO week numbers. Changing either
        // value changes the numbering near New Year.
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setTime(date);
        return calendar;
    }

    public static int weekNumber(Date date) {
        // Only the week is returned, not its year. 2016-01-01 gives 53, which is week 53 of 2015,
        // and 2014-12-29 gives 1, which is week 1 of 2015.
        return weekCalendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The Monday of the date's week, at midnight.
     */
    public static Date firstDayOfWeek(Date date) {
        Calendar calendar = weekCalendar(date);
        // Monday gives 0, Sunday gives 6.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The day shift crosses month and year bounds. Sunday 2015-03-01 becomes Monday
        // 2015-02-23.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        // HOUR_OF_DAY is used so the reset to midnight does not depend on AM/PM.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The Sunday of the date's week, at midnight.
     */
    public static Date lastDayOfWeek(Date date) {
        // This starts from Monday at midnight, so the result is Sunday 00:00. Times later on that
        // Sunday fall after it.
        Calendar calendar = weekCalendar(firstDayOfWeek(date));
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTime();
    }
}
