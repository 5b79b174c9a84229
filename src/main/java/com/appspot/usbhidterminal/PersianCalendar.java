/*
 * Turns a java.util.Date into Shamsi year, month and day through a Julian day number. toShamsi
 * picks the last year whose yearStart is not after that day, then walks the month lengths. The
 * public methods format that result as digits or words, and the weekday comes from the same Date's
 * Calendar fields.
 */
package com.appspot.usbhidterminal;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Gregorian to Shamsi dates, the inverse of DateTimeUtils.convertShamsiToGregorian: the same
 * Julian day count and 33-year leap rule, so 2024-03-20 gives 1403/01/01.
 */
public class PersianCalendar {

    /**
     * The Julian day on which year 1 starts; yearStart(1) adds nothing to it.
     */
    private static final int BASE_JD = 1948320;

    /**
     * Only the last month varies: the month loop leaves every day past the first eleven months in
     * it, so day 30 appears in a 366-day year.
     */
    private static final int[] daysInPersianMonths = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    private static final String[] monthNames = {"\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
            "\u062a\u06cc\u0631", "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u06cc\u0648\u0631",
            "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc",
            "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};

    // Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first; spelled as DateTimeService.getWeekDayByte reads them
    private static final String[] weekDays = {"\u06cc\u06a9\u0634\u0646\u0628\u0647",
            "\u062f\u0648\u0634\u0646\u0628\u0647", "\u0633\u0647 \u0634\u0646\u0628\u0647",
            "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647", "\u067e\u0646\u062c \u0634\u0646\u0628\u0647",
            "\u062c\u0645\u0639\u0647", "\u0634\u0646\u0628\u0647"};

    /**
     * Eight digits, yyyyMMdd, e.g. "14030101".
     */
    public String getShortShamsiDate(Date date) {
        int[] shamsi = toShamsi(date);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return String.format(Locale.US, "%04d%02d%02d", shamsi[0], shamsi[1], shamsi[2]);
    }

    /**
     * Weekday, day, month name and year, e.g. "چهارشنبه 1 فروردین 1403".
     */
    public String getShamsidate(Date date) {
        int[] shamsi = toShamsi(date);
        // Day and year are not zero-padded, and the month name is looked up by month - 1.
        return getWeekDay(date) + " " + shamsi[2] + " " + monthNames[shamsi[1] - 1] + " " + shamsi[0];
    }

    public String getWeekDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    // First Julian day of a Shamsi year
    private static int yearStart(int year) {
        int yearOffset = year - 1;
        // Eight leap days per full 33-year cycle, plus one per fourth year of the current cycle,
        // so year y has 366 days when y % 33 is 1, 5, ..., 29: for 1403 (1403 % 33 = 17),
        // yearStart(1404) - yearStart(1403) = 2460756 - 2460390 = 366.
        return BASE_JD + yearOffset * 365 + (yearOffset / 33) * 8 + ((yearOffset % 33 + 3) / 4);
    }

    private static int[] toShamsi(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 2440588 is the Julian day of 1970-01-01
        int julianDay = (int) LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).toEpochDay() + 2440588;

        // Gregorian year minus 621 is a first guess that the loops correct by one: for 2024-01-01
        // (Julian day 2460311), year 1403 starts later, at 2460390, so the year becomes 1402,
        // which starts at 2460025.
        int year = calendar.get(Calendar.YEAR) - 621;
        while (yearStart(year + 1) <= julianDay) year++;
        while (yearStart(year) > julianDay) year--;

        int dayOfYear = julianDay - yearStart(year);
        int month = 0;
        while (month < 11 && dayOfYear >= daysInPersianMonths[month]) {
            dayOfYear -= daysInPersianMonths[month];
            month++;
        }
        // Continuing that example, day index 286 passes six 31-day and three 30-day months,
        // leaving month index 9 and 10 days, so 1402/10/11.
        return new int[]{year, month + 1, dayOfYear + 1};
    }
}
