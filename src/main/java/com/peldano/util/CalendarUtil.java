/*
 * Static date helpers built on SimpleDateFormat and Calendar that parse schedule date strings,
 * reformat them for display and build lists of days around the current time. Most parsing helpers
 * report bad input as null, an empty string or a partly filled array. The Guard checks and the UTC
 * parser throw instead. Formatters use the device's default locale and time zone, so one instant
 * can land on a different day or wording on another device. DataFetcherUtil builds its day keys
 * through getDate, convertUtcDateTimeStringToLocalDate, convertDateToIso8601DateString and
 * getTimeZoneDateTime.
 */
package com.peldano.util;

import android.content.Context;
import android.util.Log;

import com.peldano.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Assert;

public class CalendarUtil {

    //region Properties

    public static final String TAG = "CalendarUtil";
    private static int currentDayIndex;

    //endregion

    //region Singleton Implementation

    private static CalendarUtil calendarUtil;

    /**
     * Creates the instance on the first call and returns the same one afterwards. Every helper is
     * static, so no instance is needed to call them.
     */
    public static CalendarUtil getInstance() {
        if (calendarUtil == null) {
            calendarUtil = new CalendarUtil();
        }
        return calendarUtil;
    }

    //endregion

    //region Public Methods
    public static String getReadableDate(long timeStamp) {

        // Any failure is caught and reported as null, so callers must handle a null result.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
            return sdf.format(new Date(timeStamp));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String convertDateToIso8601DateString(Date date) {
        Guard.AssertIsNotNull(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = simpleDateFormat.format(date);
        // The result must have a four-digit year. A five-digit year would fail this check with
        // IllegalStateException.
        Guard.AssertIsTrue(isISO8601DateString(result));

        return result;
    }

    public static String getSimpleDateTimeString(Date date) {
        Guard.AssertIsNotNull(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * Compares today's date, formatted as yyyy-MM-dd, with each list entry, ignoring case. It
     * returns 0 when the first entry matches, and also when nothing matches or the list is empty.
     */
    public static int getCurrentDayIndex(List<String> searchedList) {
        long now = System.currentTimeMillis();
        int currentDayIndex = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(now);
        for (int i = 0; i < searchedList.size(); i++) {
            if (sdf.format(date).equalsIgnoreCase(searchedList.get(i))) {
                currentDayIndex = i;
                break;
            }
        }
        return currentDayIndex;
    }

    /**
     * Formats each Date with yyyy-MM-dd before comparing, so only the calendar day counts and the
     * time of day is ignored.
     */
    public static int getCurrentDayIndexOfDateList(List<Date> searchedList) {
        long now = System.currentTimeMillis();
        int currentDayIndex = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(now);
        for (int i = 0; i < searchedList.size(); i++) {
            if (sdf.format(date).equalsIgnoreCase(sdf.format(searchedList.get(i)))) {
                currentDayIndex = i;
                break;
            }
        }
        return currentDayIndex;
    }

    /**
     * Turns a yyyy-MM-dd string into a long form with weekday and month names. parse ignores text
     * after the date, and any failure leaves the empty string as the result.
     */
    public static String getFormattedDate(String dateString) {
        String newDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date newFormatDate = format.parse(dateString);
            format.applyPattern("EEEE, d MMMM yyyy");
            newDate = format.format(newFormatDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String getFormattedDate12hrs(String dateString) {
        String newDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date newFormatDate = format.parse(dateString);
            format.applyPattern("dd-MMM-yyyy h:mm a");
            newDate = format.format(newFormatDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }


    /**
     * Only the time of day is taken. Any offset or fraction after the seconds is not read, so the
     * wall time is shown as written rather than shifted to another zone.
     */
    public static String getFormattedDateWithTimeZone(String dateString) {
        String newDate = "";

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date newFormatDate = format.parse(dateString);
            format.applyPattern("h:mm a");
            newDate = format.format(newFormatDate);

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    /**
     * Joins two times from the one-argument overload with " - ". A side that fails to parse
     * becomes empty, leaving for example "09:00 AM - ".
     */
    public static String getFormattedDateDuration(String date1, String date2) {

        String startTime = getFormattedDateDuration(date1);

        String endTime = getFormattedDateDuration(date2);

        return startTime + " - " + endTime;
    }

    public static String getFormattedDateDuration(String dateString) {
        String newDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            Date newFormatDate = format.parse(dateString);
            format.applyPattern("hh:mm aa");
            newDate = format.format(newFormatDate);
            // With hh and no AM/PM marker, an hour of 12 is read as just after midnight, so
            // "12:30:00" would print "12:30 AM". Swapping the marker gives "12:30 PM", the noon
            // reading.
            if (dateString.startsWith("12")) {
                newDate = newDate.replace("AM", "PM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Returns [short month name, unpadded day of month, full weekday name]. If parsing fails, the
     * slots not yet filled stay null.
     */
    public static String[] getPartsOfDate(String date) {
        String[] dateParts = new String[3];
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date newFormatDate = format.parse(date);

            format.applyPattern("MMM");
            dateParts[0] = format.format(newFormatDate);

            format.applyPattern("d"); // Date of the month
            dateParts[1] = format.format(newFormatDate);

            format.applyPattern("EEEE");   // Day of the week
            dateParts[2] = format.format(newFormatDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateParts;
    }


    /**
     * Gives the same three parts as the string overload, taken from Calendar display names in the
     * default locale.
     */
    public static String[] getPartsOfDate(Date date) {

        Guard.AssertIsNotNull(date);

        Locale locale = Locale.getDefault();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return new String[] {
                calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale),
                "" + calendar.get(Calendar.DATE),
                calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale)
        };
    }


    /**
     * Rebuilds the parsed date as yyyy-MM-dd by hand. Calendar.MONTH counts from zero, so one is
     * added, and single digits get a leading zero: month index 2 becomes "03".
     */
    public static String getDateTime(String textDate) {
        Date date = CalendarUtil.getTimeZoneDate(textDate);
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        String fomatedMonth, formatedDay;

        int month = calendar.get(Calendar.MONTH) + 1;

        if (month > 9) fomatedMonth = "" + month;
        else fomatedMonth = "0" + month;
        int day = calendar.get(Calendar.DATE);

        if (day > 9) formatedDay = "" + day;
        else formatedDay = "0" + day;

        String dateString = calendar.get(Calendar.YEAR) + "-" + fomatedMonth + "-" + formatedDay;
        Log.d(TAG, "Formated Date " + dateString);

        return dateString;
    }

    public static Date getDate(String date) {
        Date formatedDate = null;
        SimpleDateFormat formateddate;

        try {
            // Tries a date-time first (a fraction of a second after it, such as seven digits, is
            // left unread), then a plain date; returns null when both parses fail.
            formateddate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatedDate = formateddate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            DateFormat formate_date = new SimpleDateFormat("yyyy-MM-dd");
            try {
                formatedDate = formate_date.parse(date);
            } catch (ParseException pE) {
                pE.printStackTrace();
            }
        }
        return formatedDate;
    }

    /**
     * Upper-casing first means a lower-case z suffix is also accepted. Parsing in UTC yields the
     * instant, which later formatting shows in the device zone. Fractional seconds or another
     * suffix fail, the latter in the Guard and a malformed body as a RuntimeException wrapping the
     * ParseException.
     */
    public static Date convertUtcDateTimeStringToLocalDate(String dateStringUTC) {

        String dateString = dateStringUTC.toUpperCase();

        Guard.AssertIsTrue(dateString.endsWith("Z"));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public static Date getTimeZoneDate(String date) {
        Date formatedDate = null;
        SimpleDateFormat formateddate;

        // Returns null if neither the date-time nor the plain date pattern matches; callers such
        // as getTimeZoneTime and getTimeZoneDateTime check for that.
        try {
            formateddate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatedDate = formateddate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            DateFormat formate_date = new SimpleDateFormat("yyyy-MM-dd");
            try {
                formatedDate = formate_date.parse(date);
            } catch (ParseException pE) {
                pE.printStackTrace();
            }
        }
        Log.d("String", "************" + date);
        Log.d("Formatted", String.valueOf(formatedDate));
        return formatedDate;
    }

    /**
     * Returns null when getTimeZoneDate cannot parse the text. Otherwise it returns year,
     * zero-padded month and zero-padded day joined with dashes, as getDateTime does.
     */
    public static String getTimeZoneDateTime(final String date) {
        Date formatedDate = getTimeZoneDate(date);
        if (formatedDate == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(formatedDate);
        String fomatedMonth, formatedDay;
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month > 9) fomatedMonth = "" + month;
        else fomatedMonth = "0" + month;
        int day = calendar.get(Calendar.DATE);
        if (day > 9) formatedDay = "" + day;
        else formatedDay = "0" + day;

        String dateString = calendar.get(Calendar.YEAR) + "-" + fomatedMonth + "-" + formatedDay;
        Log.d(TAG, "Formated Date " + dateString);

        return dateString;
    }

    public static String getTimeString(Date date) {
        Guard.AssertIsNotNull(date);

        // h gives hours 1 to 12 without padding, so a quarter past nine in the evening prints
        // "9:15 PM" in an English locale.
        return new SimpleDateFormat("h:mm a").format(date);
    }

    /**
     * Returns the 24-hour time as HH:mm, so hour 9 and minute 5 give "09:05". Text without a time
     * part parses as midnight and gives "00:00".
     */
    public static String getTimeZoneTime(String date) {
        Date formatedDate = getTimeZoneDate(date);
        if (formatedDate == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(formatedDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minut = calendar.get(Calendar.MINUTE);

        return String.format("%02d:%02d", hour, minut);
    }

    /**
     * Adds one Date per day, starting at now plus the lower limit in days. It stops before now
     * plus the upper limit plus two days. With limits -3 and 3, the range runs from three days ago
     * to five days ahead, giving eight dates.
     */
    public static List<Date> generateDateList(Context context) {
        Assert.assertNotNull(context);

        List<Date> result = new ArrayList<Date>();

        // 86400000 ms = one day
        final int lowerCalendarDaysLimit = context.getResources().getInteger(R.integer.calendar_lower_days_limit);
        final int extraOffset = 0;
        // Multiplying by the long constant makes the product long, so large day limits cannot
        // overflow int.
        long lowerLongDate = System.currentTimeMillis() + ((extraOffset + lowerCalendarDaysLimit) * 86400000L);
        final int upperCalendarDaysLimit = context.getResources().getInteger(R.integer.calendar_upper_days_limit);
        final int extraOffset1 = 2;
        long upperLongDate = System.currentTimeMillis() + ((extraOffset1 + upperCalendarDaysLimit) * 86400000L);
        Date lowerDate = new Date(lowerLongDate);
        Date uppperDate = new Date(upperLongDate);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(lowerDate);
        while (calendar.getTime().before(uppperDate)) {
            // getTime returns a new Date each call, so clearing its time fields leaves the
            // calendar stepping from the original time of day.
            Date date = calendar.getTime();
            int month = calendar.get(Calendar.MONTH) + 0;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            result.add(date);
            calendar.add(Calendar.DATE, 1);
        }
        return result;
    }

    public static List<String> getListOFDays() {

        List<String> dates = new ArrayList<String>();

        // The L keeps this long: thirty days is 2,592,000,000 ms, more than the int maximum of
        // 2,147,483,647.
        final long thiryDayMillis = 30L * 24 * 60 * 60 * 1000;
        long lowerLongDate = System.currentTimeMillis() - thiryDayMillis;
        long upperLongDate = System.currentTimeMillis() + thiryDayMillis;
        Date lowerDate = new Date(lowerLongDate);
        Date uppperDate = new Date(upperLongDate);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(lowerDate);
        while (calendar.getTime().before(uppperDate)) {
            calendar.getTime();
            int month = calendar.get(Calendar.MONTH) + 0;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            // Adding one corrects the zero-based month, and padding keeps entries in the
            // yyyy-MM-dd form that getCurrentDayIndex compares against.
            String formatedDate = String.format("%d-%02d-%02d", year, month + 1, day);
            dates.add(formatedDate);
            calendar.add(Calendar.DATE, 1);
        }
        Log.d(TAG, "Dates" + dates);
        return dates;
    }

    /**
     * Checks only the digit layout of the whole string, not month or day ranges. A null argument
     * throws NullPointerException.
     */
    public static boolean isISO8601DateString(final String dateString) {
        return dateString.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    //endregion
}
