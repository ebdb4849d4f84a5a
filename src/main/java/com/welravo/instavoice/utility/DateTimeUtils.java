/*
 * Converts epoch times and second counts into display strings, and builds or trims Calendar and
 * Date values in the device's default locale and time zone. Every method is static and stands
 * alone. The relative-day helpers reshape text from Android's DateUtils by splitting or matching
 * it, and getDisplayDate caches its two localized labels in static fields on first use.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    /**
     * Shared by getFormattedDate: month first, then day and four-digit year, separated by hyphens.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM-dd-yyyy");

    public static String getFormattedDate(Long timeMilli) {

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMilli);
        String time = dateFormat.format(date.getTime());
        return time;
    }

    /**
     * Android returns a relative day and a clock time joined by a comma, and the first two comma
     * pieces are swapped so the time comes first. Any exception, including a result with no comma,
     * yields an empty string.
     */
    public static String getTimeStringWith2DaysTransition(Context context, Long date) {
        try {
            Long presentTime = new java.util.Date().getTime();
            // Resolution is one minute; past 2 days (172,800,000 ms) Android shows an absolute
            // date instead of relative wording.
            String rval = (String) DateUtils.getRelativeDateTimeString(context,
                    date, 60 * 1000, 2 * 24 * 60 * 60 * 1000,
                    DateUtils.FORMAT_ABBREV_ALL);
            String[] rvarr = rval.split(",");
            String rvfin = rvarr[1] + ", " + rvarr[0];
            // For times under 24 hours (86,400,000 ms) old, only the day of month is compared:
            // 23:30 seen at 00:10 differs and gets the yesterday label after the time, while a
            // same-day time shows the time alone.
            if (presentTime - date < 24 * 60 * 60 * 1000) {
                Calendar presentDayDate = Calendar.getInstance();
                presentDayDate.setTimeInMillis(presentTime);
                int presentDay = presentDayDate.get(Calendar.DAY_OF_MONTH);
                presentDayDate.setTimeInMillis(date);
                int day = presentDayDate.get(Calendar.DAY_OF_MONTH);

                if (presentDay != day) {
                    rvfin = rvarr[1] + ", "
                            + context.getResources().getString(R.string.yesterday);

                } else {
                    rvfin = rvarr[1];
                }

            }
            return rvfin;

        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                Engine.getInstance().getAppLogger()
                        .log("getTimeStringWith2DaysTransition() : Exception "
                                + e.toString());
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Takes seconds and splits them into whole minutes and leftover seconds, with no hour part:
     * 125 gives "2m 5s" and 3725 gives "62m 5s".
     */
    public static String getDurationString(long duration) {

        String resultString = String.format(
                "%dm %ds",
                TimeUnit.SECONDS.toMinutes(duration),
                TimeUnit.SECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS
                                .toMinutes(duration)));

        return resultString;
    }

    /**
     * Takes seconds as argument and returns date in the form of String
     *
     * @param seconds time in seconds
     */
    public static String getDateStringFromSeconds(long seconds) {

        // Seconds are scaled to milliseconds in long arithmetic; the pattern uses a 12-hour clock
        // with an AM/PM marker.
        java.util.Date d = new java.util.Date(seconds * 1000);
        String resultString = new SimpleDateFormat("dd MMM yyyy, hh:mm a")
                .format(d);
        return resultString;
    }

    public static String getTimeString(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // A single h leaves one-digit hours unpadded, as in 9:05 PM.
        return DateFormat.format("h:mm a", time).toString();
    }

    public static String getDateTimeString(long time) {
        return DateFormat.format("dd MMM yyyy, hh:mm a", time).toString();
    }

    /**
     * Keeps only the text before the first comma, the relative day part, with relative wording for
     * up to 7 days (604,800,000 ms).
     */
    public static String getRelativeDayString(Context context, Long date) {
        String rval = (String) DateUtils.getRelativeDateTimeString(context,
                date, 60 * 1000, 7 * 24 * 60 * 60 * 1000,
                DateUtils.FORMAT_ABBREV_ALL);
        String day = rval.split(",")[0];
        return day;
    }

    public static Calendar getCalendarFromMap(HashMap<String, Object> date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Each value may be any object whose toString parses as an integer; a missing key throws
        // NullPointerException and a non-numeric value NumberFormatException.
        Integer year = Integer.valueOf((date.get("year")).toString());
        Integer month = Integer.valueOf((date.get("month")).toString());
        Integer dayOfMonth = Integer.valueOf((date.get("dayOfMonth"))
                .toString());
        Integer hourOfDay = Integer.valueOf((date.get("hourOfDay")).toString());
        Integer minute = Integer.valueOf((date.get("minute")).toString());
        Integer second = Integer.valueOf((date.get("second")).toString());

        // Month goes to Calendar.set unchanged, so it is zero-based (0 is January); milliseconds
        // are not set and keep the current instant's value.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        return calendar;
    }

    public static Date getEndOfDay(final Date date) {
        final Calendar calNow = Calendar.getInstance();
        final Date now = new Date();
        calNow.setTime(date);
        // Sets the same calendar day to 23:59:59.000 in the default time zone.
        calNow.set(Calendar.HOUR_OF_DAY, 23);
        calNow.set(Calendar.MINUTE, 59);
        calNow.set(Calendar.SECOND, 59);
        calNow.set(Calendar.MILLISECOND, 0);

        return calNow.getTime();
    }

    public static Date getStartOfDay(final Date date) {
        final Calendar calNow = Calendar.getInstance();
        final Date now = new Date();
        calNow.setTime(date);
        // Zeroes every field below the day, giving midnight of the same calendar day.
        calNow.set(Calendar.HOUR_OF_DAY, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);

        return calNow.getTime();
    }

    /**
     * Loaded from resources on the first current-year call and then kept for the life of the
     * process.
     */
    private static String todayLabel = null;
    private static String yesterdayLabel = null;
    /**
     * English keys matched against the lowercased span text; "0 days ago" covers a span reported
     * as zero days instead of today.
     */
    private static String yesterdayKey = "yesterday";
    private static String todayKey = "today";
    private static String todayAltKey = "0 days ago";

    /*
     * Returns the localized "today" or "yesterday" label where it applies,
     * otherwise the date like 03 August; dates from another year also carry
     * the year
     */
    public static String getDisplayDate(final long dateMillis) {
        final Calendar logCalendar = Calendar.getInstance();
        logCalendar.setTimeInMillis(dateMillis);

        final Calendar todayCalendar = Calendar.getInstance();

        if (todayCalendar.get(Calendar.YEAR) != logCalendar.get(Calendar.YEAR)) {
            return DateFormat.format("dd MMMM yyyy", logCalendar).toString();
        } else {
            if (DateTimeUtils.todayLabel == null) {
                DateTimeUtils.todayLabel = WelravoApp.getAppContext()
                        .getResources().getString(R.string.today);
            }
            if (DateTimeUtils.yesterdayLabel == null) {
                DateTimeUtils.yesterdayLabel = WelravoApp.getAppContext()
                        .getResources().getString(R.string.yesterday);
            }

            // DAY_IN_MILLIS granularity makes Android describe the gap in whole days from now,
            // such as "Yesterday" or "3 days ago".
            final String timeSpanStr = DateUtils.getRelativeTimeSpanString(
                    dateMillis, todayCalendar.getTimeInMillis(),
                    DateUtils.DAY_IN_MILLIS).toString();
            if (!TextUtils.isEmpty(timeSpanStr)) {
                final String timeSpanStrLower = timeSpanStr.toLowerCase();
                if (timeSpanStrLower.contains(DateTimeUtils.todayKey)
                        || timeSpanStrLower.contains(DateTimeUtils.todayAltKey)) {
                    return DateTimeUtils.todayLabel;
                } else if (timeSpanStrLower
                        .contains(DateTimeUtils.yesterdayKey)) {
                    return DateTimeUtils.yesterdayLabel;
                } else {
                    // Any other day in the current year shows the day and full month name without
                    // the year.
                    return DateFormat.format("dd MMMM", logCalendar)
                            .toString();
                }
            } else {
                return DateFormat.format("dd MMMM", logCalendar).toString();
            }

        }
    }

    /**
     * Takes a time (in ms) and returns date in the form of String
     *
     * @param dateMillis time in milliseconds
     */
    public static String getTimestampString(final long dateMillis) {
        // A new formatter per call, with a 24-hour clock and millisecond precision.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        return formatter.format(calendar.getTime());
    }
}
