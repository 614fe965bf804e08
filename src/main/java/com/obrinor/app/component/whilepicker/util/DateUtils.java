package com.obrinor.app.component.whilepicker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Display forms of the times the server sends, as epoch millis or as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A time of today gives "HH:mm", of yesterday "昨天 HH:mm", of another day this year
     * "MM-dd HH:mm", and of another year "yyyy-MM-dd HH:mm".
     */
    public static String parseDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean isYesterday = date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
        String pattern;
        if (!isYesterday && date.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (isYesterday) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
    }

    /**
     * The same forms for a "yyyy-MM-dd HH:mm:ss" time; text in another form is returned as it is.
     */
    public static String parseDate(String time) {
        try {
            return parseDate(new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(time).getTime());
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "MM-dd", e.g. "2016-05-01 09:30:00" gives "05-01"; text in another
     * form is returned as it is.
     */
    public static String formatTimeToMD(String time) {
        try {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
