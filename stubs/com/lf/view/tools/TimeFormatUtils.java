// Stand-in for the maker's class com.lf.view.tools.TimeFormatUtils: date formatting and day arithmetic.
package com.lf.view.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String longToString(long t, SimpleDateFormat f) {
        return f.format(new Date(t));
    }

    /** The parsed time, or 0 when s does not match f. */
    public static long stringToLong(String s, SimpleDateFormat f) {
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The time of day in the frame of the time slices: that local time on 1970-01-01, in epoch ms. */
    public static long getTimeWithOutDate(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(1970, Calendar.JANUARY, 1);
        return c.getTimeInMillis();
    }

    /** The start (00:00 local time) of the day holding t. */
    public static long getDateStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whole calendar days from the day of from to the day of to. */
    public static long getDateDifference(long from, long to) {
        return Math.round((getDateStart(to) - getDateStart(from)) / (double) DAY);
    }
}
