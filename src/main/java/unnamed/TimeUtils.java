/*
 * Static time helpers that work in epoch milliseconds from System.currentTimeMillis. They give
 * fixed offsets from now, a rough "N units ago" phrase, and short date labels that name today or
 * yesterday in the device's default time zone and locale. formatDate and formatDateTime build a
 * new SimpleDateFormat on each call.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static Long now() {
        return System.currentTimeMillis();
    }
    public static Long getDeadline() {
        // Thirty seconds after now.
        return now() + 30000;
    }
    public static Long getTwoWeeksMillis() {
        // 1000 × 86,400 × 14 = 1,209,600,000 ms, computed as a long from the first factor on.
        return 1000l * 24 * 3600 * 14;
    }
    public static Long daysAgo(int days) {
        // 24L makes the product a long. As an int, any count over 24 days would overflow, since 25
        // days is 2,160,000,000 ms.
        return now() - (days * 24L * 60 * 60 * 1000);
    }
    public static String timeAgo(Long unixTime) {
        // Elapsed whole seconds. A time in the future or exactly now gives t ≤ 0, which passes
        // every branch and yields "0 sec ago".
        long t = (now() - unixTime) / 1000;
        int dur = 0;
        String span = "sec";
        // A year counts as 365 days (31,536,000 s) and a month as 30 days (2,592,000 s). Each test
        // is strict, so exactly 3600 s reads "60 minutes ago" and 7200 s reads "2 hours ago".
        if (t > 31536000) {
            dur = (int) Math.floor((double) t / 31536000);
            if (dur==0) dur = 1;
            if (dur>1) span = "years";
            else span = "year";
        }
        else if (t > 2592000) {
            dur = (int) Math.floor((double) t / 2592000);
            if (dur==0) dur = 1;
            if (dur>1) span = "months";
            else span = "month";
        }
        else if (t > 86400) {
            dur = (int) Math.floor((double) t / 86400);
            if (dur==0) dur = 1;
            if (dur>1) span = "days";
            else span = "day";
        }
        else if (t > 3600) {
            dur = (int) Math.floor((double) t / 3600);
            if (dur==0) dur = 1;
            if (dur>1) span = "hours";
            else span = "hour";
        }
        else if (t > 60) {
            dur = (int) Math.floor((double) t / 60);
            if (dur==0) dur = 1;
            if (dur>1) span = "minutes";
            else span = "minute";
        }
        else if (t > 0) {
            // Under a minute the unit stays "sec" whatever the count, so 45 s gives "45 sec ago".
            dur = (int) t;
        }
        String result = "" + dur + " " + span + " ago";
        return result;
    }

    public static String formatDate(Long unixTime) {
        Date date = new Date(unixTime);

        Calendar date2 = Calendar.getInstance();
        date2.setTime(date);

        Calendar yesterday = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String dur = "";
        // Same-day checks compare year and day of year. Calendar.add moves yesterday back across a
        // year boundary, so the check still holds on the first day of a year.
        if (today.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) {
            // Today gives a 12-hour time with an AM/PM marker, yesterday gives the fixed word
            // "YESTERDAY", and any other day, including a future one, gives a dd/MM/yy date.
            dur = new SimpleDateFormat("hh:mm a").format(date);
        }
        else if (yesterday.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) {
            new SimpleDateFormat("hh:mm a");
            dur = "YESTERDAY";
        }
        else {
            dur = new SimpleDateFormat("dd/MM/yy").format(date);
        }
        return dur;
    }

    public static String formatDateTime(Long unixTime) {
        Date date = new Date(unixTime);

        Calendar date2 = Calendar.getInstance();
        date2.setTime(date);

        Calendar yesterday = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String dur = "";
        if (today.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) {
            // Uses the same day tests as formatDate, but every label keeps the time: "today at …",
            // "yesterday at …", or the date plus the time.
            dur = "today at " + new SimpleDateFormat("hh:mm a").format(date);
        }
        else if (yesterday.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) {
            dur = "yesterday at " + new SimpleDateFormat("hh:mm a").format(date);
        }
        else {
            dur = new SimpleDateFormat("dd/MM/yy hh:mm a").format(date);
        }
        return dur;
    }

    public static String daysSince(Long unixTime) {
        // TimeUnit.convert truncates, so 47 hours ago gives "1".
        long days = TimeUnit.DAYS.convert(now()-unixTime, TimeUnit.MILLISECONDS);
        return String.valueOf(days);
    }
}
