/*
 * Decodes, converts, checks, lists and compares dates, mostly Shamsi dates written as
 * year/month/day text, plus a few Gregorian and network-time helpers. setDateTime unpacks a
 * seven-byte packed string into the instance's year, day-of-year and time fields. It turns them
 * into a Date and a short Shamsi date through PersianCalendar, then hands the result to the
 * GetTimeListener given to the two-argument constructor. getTimeDiff likewise stores its result in
 * instance fields that callers read back through the getters. The static helpers share one
 * month-length table: 31 days for months 1 to 6, 30 for months 7 to 11, and for month 12 only in
 * 1399, 1403, 1408, 1412 and 1416; the date-list builders walk only the years 1399 to 1420.
 */
package com.appspot.usbhidterminal.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import com.appspot.usbhidterminal.PersianCalendar;
import com.appspot.usbhidterminal.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimeUtils {
    private GetTimeListener timeListener;
    private PersianCalendar persianCalendar;

    /**
     * year and day are filled by setDateTime as a calendar year and a day of the year; month is
     * reachable only through its setter.
     */
    private int year, month, day;
    private int hour, minutes, second;
    /**
     * Hour, minute and second parts of the last getTimeDiff call; the whole days of that span are
     * not kept.
     */
    private int difHour, difMin, difSec;

    /**
     * Short Shamsi text that PersianCalendar produced for the last decoded date.
     */
    private String PDate;

    private Date date;

    private long millis;

    // The time service that getCurrentNetworkTime asks; a run may point it at another server.
    public static String networkTimeUrl = "http://worldtimeapi.org/api/timezone/Etc/UTC";


    /**
     * The listener is stored first because setDateTime reports to it as its last step.
     */
    public DateTimeUtils(String dataTime, GetTimeListener timeListener) {
        this.timeListener = timeListener;
        setDateTime(dataTime);
    }


    public DateTimeUtils() {
    }


    // Layout: 2 bytes year, 2 bytes day of year, 1 byte hour, 1 byte minute, 1 byte second
    public void setDateTime(String dataTime) {
        try {

            if (dataTime != null) {

                persianCalendar = new PersianCalendar();

                // windows-1256 writes each character as one byte, so the packed values are read
                // back byte by byte; a string shorter than seven bytes throws an index error that
                // the catch only prints.
                byte[] ret = dataTime.getBytes("windows-1256");

                // Masking with 0xFF keeps each byte unsigned before the high byte is scaled by
                // 256, so bytes 0x07 and 0xE8 give 7 * 256 + 232 = 2024.
                year = (ret[0] & 0xFF) * 256 + (ret[1] & 0xFF);
                day = (ret[2] & 0xFF) * 256 + (ret[3] & 0xFF);
                int h = (ret[4] & 0xFF);
                int min = (ret[5] & 0xFF);
                int sec = (ret[6] & 0xFF);

                // The two-byte day is a day of the year, so day 32 becomes 1 February of that
                // year.
                Date date = getDate(year, day);

                this.date = date;
                this.hour = h;
                this.minutes = min;
                this.second = sec;

                // Seconds since midnight: 13:05:09 gives 13 * 3600 + 5 * 60 + 9 = 47109.
                long time = this.hour * 3600;
                time += this.minutes * 60;
                time += this.second;

                PDate = persianCalendar.getShortShamsiDate(date);

                // The listener's three parameters receive, in order, the seconds since midnight,
                // the year and the day of the year.
                timeListener.onGetDateTimeListener(time, year, day);
            }

        } catch (Exception e) {
            // Nothing is rolled back, so a failure after the first assignments can leave year and
            // day updated while date, time and PDate still hold earlier values.
            e.printStackTrace();
        }
    }

    /**
     * Day 0 of January is the last day of the previous December, so adding mDay lands on that day
     * of the year: 1 is 1 January and 32 is 1 February. The time of day stays that of the current
     * clock, because only year, month and date are set.
     */
    public static Date getDate(int mYear, int mDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, Calendar.JANUARY, 0);
        calendar.add(Calendar.DATE, mDay);

        return calendar.getTime();
    }

    /**
     * Strips slashes and subtracts the two numbers, so the result is a difference of yyyymmdd
     * values, not a day count: 1402/01/31 to 1402/02/01 gives 14020201 - 14020131 = 70. A null
     * argument, text that NumberUtils.tryStrToLong rejects, or any exception gives 0.
     */
    public static long dateDiff(String date1, String date2) {
        try {

            if (date1 != null && date2 != null) {

                String s_date = date1.replaceAll("/", "");
                String e_date = date2.replaceAll("/", "");

                if (NumberUtils.tryStrToLong(s_date) && NumberUtils.tryStrToLong(e_date)) {

                    long L_date1 = Long.parseLong(s_date);
                    long L_date2 = Long.parseLong(e_date);

                    return L_date2 - L_date1;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Splits date2 minus date1 into days, hours, minutes and seconds by dividing and keeping the
     * remainder at each unit. For 90061000 ms that is 1 day, 1 hour, 1 minute and 1 second, and
     * only 1, 1, 1 is stored. A negative span gives negative parts, because Java's remainder keeps
     * the sign of the dividend.
     */
    public void getTimeDiff(Date date1, Date date2) {

        //milliseconds
        long different = date2.getTime() - date1.getTime();

        Log.i("TAG", "startDate : " + date1);
        Log.i("TAG", "endDate : " + date2);
        Log.i("TAG", "different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        difHour = (int) elapsedHours;
        difMin = (int) elapsedMinutes;
        difSec = (int) elapsedSeconds;
    }


    /**
     * Reads the date as year/month/day and the time as hour:minute:second and converts the Shamsi
     * date to a Gregorian one. It returns the seconds since 1970 for that wall time read as UTC;
     * missing parts or non-numeric text give -1.
     */
    public static long shamsiToUnixSeconds(String shamsiDate, String time) {
        try {
            String[] dateParts = shamsiDate.split("/");
            String[] timeParts = time.split(":");

            int shamsiYear = Integer.parseInt(dateParts[0]);
            int shamsiMonth = Integer.parseInt(dateParts[1]);
            int shamsiDay = Integer.parseInt(dateParts[2]);

            int hour = Integer.parseInt(timeParts[0]);
            int minute = Integer.parseInt(timeParts[1]);
            int second = Integer.parseInt(timeParts[2]);

            int[] gregorianDate = convertShamsiToGregorian(shamsiYear, shamsiMonth, shamsiDay);
            int gregorianYear = gregorianDate[0];
            int gregorianMonth = gregorianDate[1] - 1; // Calendar months are 0-indexed
            int gregorianDay = gregorianDate[2];

            // Using UTC keeps the device time zone from shifting the result.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.set(Calendar.YEAR, gregorianYear);
            calendar.set(Calendar.MONTH, gregorianMonth);
            calendar.set(Calendar.DAY_OF_MONTH, gregorianDay);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis() / 1000;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Builds a day number from the year count, its leap days and the days already gone in the
     * Shamsi year. It then turns that number into a Gregorian year, month and day.
     */
    private static int[] convertShamsiToGregorian(int year, int month, int day) {

        int[] daysInPersianMonths = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

        int totalDays = 0;
        // Days before the month plus day - 1: month 3, day 10 gives 31 + 31 + 9 = 71.
        for (int i = 0; i < month - 1; i++) {
            totalDays += daysInPersianMonths[i];
        }
        totalDays += day - 1;

        int baseJD = 1948320;

        int yearOffset = year - 1;
        // Eight leap days for each full 33-year cycle, plus (r + 3) / 4 for the r years of the
        // unfinished cycle.
        int leapYears = (yearOffset / 33) * 8 + ((yearOffset % 33 + 3) / 4);
        int gregorianDays = yearOffset * 365 + baseJD + leapYears;

        gregorianDays += totalDays;
        // From here on the arithmetic is the usual integer conversion from a Julian day number to
        // a Gregorian date; the month comes out 1-based, which is why the caller subtracts one.
        gregorianDays += 68569;

        int n = (4 * gregorianDays) / 146097;
        gregorianDays -= (146097 * n + 3) / 4;

        int i = (4000 * (gregorianDays + 1)) / 1461001;
        gregorianDays -= (1461 * i) / 4 - 31;

        int j = (80 * gregorianDays) / 2447;
        int gregorianDay = gregorianDays - (2447 * j) / 80;
        gregorianDays = j / 11;
        int gregorianMonth = j + 2 - 12 * gregorianDays;
        int gregorianYear = 100 * (n - 49) + i + gregorianDays;

        return new int[]{gregorianYear, gregorianMonth, gregorianDay};
    }


    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPDate() {
        return PDate;
    }

    public void setPDate(String PDate) {
        this.PDate = PDate;
    }

    public int getDifHour() {
        return difHour;
    }

    public void setDifHour(int difHour) {
        this.difHour = difHour;
    }

    public int getDifMin() {
        return difMin;
    }

    public void setDifMin(int difMin) {
        this.difMin = difMin;
    }

    public int getDifSec() {
        return difSec;
    }

    public void setDifSec(int difSec) {
        this.difSec = difSec;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }


    /**
     * Whole days since 1970, truncated by integer division: 86400000 ms gives "1" and 86399999 ms
     * gives "0".
     */
    public static String getDaysSince1970(Calendar calendar) {
        long day = calendar.getTimeInMillis() / 1000 / 86400;
        return String.valueOf(day);
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void showDialogTimeError(Activity act) {
        new AlertDialog.Builder(act)
                .setMessage(R.string.time_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }


    /**
     * Uses the same month-length table as checkDate and setDaysOfMonth; a month outside 1 to 12
     * gives 0.
     */
    private static int getDaysOfMonth(int year, int month) {

        int DaysOfMonth = 0;

        if (month == 1 || month == 2 || month == 3 || month == 4 || month == 5 || month == 6)
            DaysOfMonth = 31;

        if (month == 7 || month == 8 || month == 9 || month == 10 || month == 11)
            DaysOfMonth = 30;

        if ((year == 1399 || year == 1403 || year == 1408 || year == 1412 || year == 1416) && month == 12)
            DaysOfMonth = 30;


        if (year != 1399 && year != 1403 && year != 1408 && year != 1412 && year != 1416 && month == 12)
            DaysOfMonth = 29;

        return DaysOfMonth;
    }


    /**
     * Same day-of-year arithmetic as getDate, returned as a Calendar that keeps the current time
     * of day.
     */
    public static Calendar getCalendar(int sYear, int sDay)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(sYear, Calendar.JANUARY, 0);
        calendar.add(Calendar.DAY_OF_MONTH, sDay);
        return calendar;
    }


    /**
     * Starts from 1 January 1970 in the default time zone at the current time of day and adds
     * decDays days as seconds. 86400 * decDays is int arithmetic, so decDays must stay within
     * about ±24855 to avoid overflow.
     */
    public static Calendar getCalendar(int decDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.SECOND, 86400 * decDays);
        return calendar;
    }


    /**
     * Collects up to count valid dates strictly after ("next") or before ("pre") the given
     * year/month/day, unpadded and within 1399 to 1420; any other flag gives an empty list and
     * malformed input throws. Every day 1 to 31 is tried and checkDate drops impossible ones, so
     * "next" from 1402/12/29 skips 12/30 and 12/31 and yields 1403/1/1.
     */
    public List<String> getDateList2(String date, int count, String flag) {

        List<String> dateList = new ArrayList<>();

        int year = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int day = Integer.parseInt(date.split("/")[2]);
        boolean action = false;

        if (flag.equals("next")) {

            // Starting one day later keeps the given date itself out of the list.
            day++;

            iv:
            for (; year < 1421; year++) {

                // action marks that the loops already advanced the month and year, so the resets
                // below advance them only for a start date past the end of its month.
                if (day > 31 && month >= 12) {
                    month = 1;
                    if (!action) year = year + 1;
                    action = true;

                    if (year > 1420)
                        break iv;
                }

                for (; month <= 12; month++) {


                    // After each month the day is 32 and restarts at 1. Only before action is set
                    // does it also move the month on, so a start of 5/31 becomes 5/32 and then
                    // 6/1.
                    if (day > 31) {
                        day = 1;
                        if (!action)
                            month++;
                    }

                    for (; day <= 31; day++) {

                        String sdate = year + "/" + month + "/" + day;
                        int check = DateTimeUtils.checkDate(sdate);
                        if (check == 1) {
                            dateList.add(sdate);
                            if (dateList.size() >= count)
                                break iv;
                        }
                    }

                    // From here on, every reset of day or month follows a loop that has already
                    // advanced the counters.
                    action = true;
                }
            }
        } else if (flag.equals("pre")) {

            action = false;

            // Starting one day earlier keeps the given date itself out of the list.
            day--;

            ix:
            for (; year >= 1399; year--) {

                // Mirrors the forward wrap. Before the first pass, a start on 1/1 steps back to
                // month 12 of the previous year; later passes only reset the month.
                if (day < 1 && month <= 1) {
                    month = 12;
                    if (!action) year = year - 1;
                    action = true;

                    if (year < 1399)
                        break ix;
                }

                for (; month >= 1; month--) {

                    // Each month is scanned from 31 down, and checkDate drops days the month
                    // lacks, such as 1401/12/31 and 1401/12/30.
                    if (day < 1) {
                        day = 31;
                        if (!action)
                            month--;
                    }

                    for (; day >= 1; day--) {

                        String sdate = year + "/" + month + "/" + day;
                        int check = DateTimeUtils.checkDate(sdate);

                        if (check == 1) {
                            dateList.add(sdate);
                            if (dateList.size() >= count)
                                break ix;
                        }
                    }

                    action = true;
                }
            }
        }

        return dateList;
    }

    /**
     * Returns zero-padded yyyy/MM/dd dates after ("next") or before ("pre") the given date, within
     * 1399 to 1420. "pre" puts the input string first, unchanged, and the size checked against
     * count includes it. The parses run before the try, so malformed input throws instead of
     * returning null; "next" from 1402/12/29 with count 2 gives 1403/01/01 and 1403/01/02.
     */
    public static List<String> getDateList(String date, int count, String flag) {

        List<String> dateList = new ArrayList<>();


        int year = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int day = Integer.parseInt(date.split("/")[2]);

        try {
            if (flag.equals("next")) {

                day++;

                // The month is moved on here because inside the loops a day past 31 only restarts
                // at 1.
                if (day > 31) {
                    day = 1;
                    month++;
                }

                iv:
                for (; year < 1421; year++) {

                    // After a full year the month is 13; it restarts at 1, and the day, then 32,
                    // goes back to 1.
                    if (month > 12) {
                        month = 1;
                        if (day > 31)
                            day = 1;
                    }

                    for (; month <= 12; month++) {

                        if (day > 31)
                            day = 1;

                        for (; day <= 31; day++) {

                            String sdate = year + "/" + month + "/" + day;
                            int check = DateTimeUtils.checkDate(sdate);

                            if (check == 1) {

                                // %04d and %02d zero-pad, so 1403, 1, 1 becomes 1403/01/01, while
                                // checkDate was given the unpadded form.
                                String Year = String.format("%04d", year);
                                String Month = String.format("%02d", month);
                                String Day = String.format("%02d", day);

                                sdate = Year + "/" + Month + "/" + Day;

                                dateList.add(sdate);

                                if (dateList.size() >= count)
                                    break iv;
                            }
                        }
                    }
                }
            } else if (flag.equals("pre")) {

                dateList.add(date);

                day--;

                // Mirrors the forward step: day 0 becomes 31 of the previous month, and checkDate
                // drops it if that month is shorter.
                if (day < 1) {
                    day = 31;
                    month--;
                }

                ix:
                for (; year >= 1399; year--) {


                    // Crossing into an earlier year leaves month 0, which wraps to 12 with the day
                    // reset to 31.
                    if (month < 1) {
                        month = 12;
                        if (day < 1) {
                            day = 31;
                        }
                    }

                    for (; month >= 1; month--) {

                        if (day < 1)
                            day = 31;

                        for (; day >= 1; day--) {

                            String sdate = year + "/" + month + "/" + day;
                            int check = DateTimeUtils.checkDate(sdate);

                            if (check == 1) {

                                String Year = String.format("%04d", year);
                                String Month = String.format("%02d", month);
                                String Day = String.format("%02d", day);

                                sdate = Year + "/" + Month + "/" + Day;

                                dateList.add(sdate);

                                if (dateList.size() >= count)
                                    break ix;
                            }
                        }
                    }
                }
            }

            return dateList;

        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Only prints the current Tehran time, unpadded (for example 9:5:3), to standard output;
     * nothing is returned or stored.
     */
    public static void getDateTime() {
        // Set the time zone to Iran Standard Time
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tehran");

        // Get the current date and time in Iran's time zone
        Calendar calendar = Calendar.getInstance(timeZone);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Print the current time in Iran
        System.out.println("Current time in Iran: " + hour + ":" + minute + ":" + second);
    }


    /**
     * Reads just the first line of the response and takes its "unixtime" value through
     * JsonUtils.getValue, so the JSON must arrive on one line. Any failure, including a missing or
     * non-numeric value, is logged and gives null. The call blocks on the network, and Android
     * rejects network calls on the main thread.
     */
    public static Date getCurrentNetworkTime() {
        try {
            URL url = new URL(networkTimeUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                line = reader.readLine();
            } finally {
                // Disconnecting in finally releases the connection even when reading fails.
                connection.disconnect();
            }
            // "unixtime" is in seconds since 1970
            return new Date(Long.parseLong(JsonUtils.getValue(line, "unixtime")) * 1000);

        } catch (Exception ex) {
            Log.e("TimeAPI", "Failed to fetch time", ex);
        }
        return null;
    }

    /**
     * Parses a local date-time such as "2024-02-01T01:02:03" in the default time zone and returns
     * year_dayOfYear_secondsOfDay, here "2024_32_3723". Text that does not parse gives an empty
     * string.
     */
    public static String getFormatDateTime(String netTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = dateFormat.parse(netTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            long TotalSec = (hour * 3600) + (minute * 60) + second;
            return year + "_" + dayOfYear + "_" + TotalSec;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // دریافت فهرست تمامی روزهای بین دو بازه زمانی
    public static List<String> getDateList(String StartDate, String EndDate) {

        List<String> dateList = new ArrayList<>();

        String date, sdate, edate;

        try {

            // Once slashes are removed, the start must be a zero-padded yyyymmdd number, because
            // fixed substring positions read it: "1402/01/05" comes back as "1402/01/05". Anything
            // shorter throws, and the method returns null.
            sdate = StartDate.replaceAll("/", "");

            date = sdate.substring(0, 4) + "/";
            date += sdate.substring(4, 6) + "/";
            date += sdate.substring(6);

            // The start date is listed without a checkDate test.
            dateList.add(date);

            // A null end date gives a list that holds only the start.
            if (EndDate != null) {

                edate = EndDate.replaceAll("/", "");

                String next_date = sdate;
                // Steps through eight-digit numbers: +1 per day, +69 when the day passes 31
                // (14020132 becomes 14020201) and +8800 when the month passes 12 (14021301 becomes
                // 14030101). checkDate then drops days the month lacks, and the end date is
                // included when valid.
                while (Integer.parseInt(next_date) < Integer.parseInt(edate)) {

                    next_date = String.valueOf(Integer.parseInt(next_date) + 1);

                    if (Integer.parseInt(next_date.substring(6)) > 31) {
                        next_date = String.valueOf(Integer.parseInt(next_date) + 69);
                    }

                    if (Integer.parseInt(next_date.substring(4, 6)) > 12) {
                        next_date = String.valueOf(Integer.parseInt(next_date) + 8800);
                    }

                    date = next_date.substring(0, 4) + "/";
                    date += next_date.substring(4, 6) + "/";
                    date += next_date.substring(6);

                    int check = DateTimeUtils.checkDate(date);
                    if (check == 1) {
                        dateList.add(date);
                    }

                }
            }

            return dateList;

        } catch (Exception e) {
            return null;
        }
    }


    // بررسی معتبر بود تاریخ
    public static int checkDate(String Date) {

        int year, month, day;
        int maxDate = 0; // 29 | 30 | 31
        int valid = -1;

        try {

            year = Integer.parseInt(Date.split("/")[0]); // Year
            month = Integer.parseInt(Date.split("/")[1]); // Month
            day = Integer.parseInt(Date.split("/")[2]); // Day

        } catch (Exception e) {
            return -1;
        }

        if (month == 1 || month == 2 || month == 3 || month == 4 || month == 5 || month == 6)
            maxDate = 31;

        if (month == 7 || month == 8 || month == 9 || month == 10 || month == 11)
            maxDate = 30;

        if ((year == 1399 || year == 1403 || year == 1408 || year == 1412 || year == 1416) && month == 12)
            maxDate = 30;


        if (year != 1399 && year != 1403 && year != 1408 && year != 1412 && year != 1416 && month == 12)
            maxDate = 29;


        if (day <= maxDate)
            valid = 1;

        return valid;
    }


    // مقایسه تاریخ و زمان ها
    public static int compareDateTimes(String dtime1, String dtime2) {

        int i = -1;

        dtime1 = dtime1.replaceAll("/", "");
        dtime2 = dtime2.replaceAll("/", "");

        dtime1 = dtime1.replaceAll("-", "");
        dtime2 = dtime2.replaceAll("-", "");

        dtime1 = dtime1.replaceAll(":", "");
        dtime2 = dtime2.replaceAll(":", "");


        // Equal lengths keep the digit positions aligned, so a longer string cannot win just by
        // having more digits.
        if (dtime1.length() == dtime2.length()) {

            if (NumberUtils.tryStrToLong(dtime1) && NumberUtils.tryStrToLong(dtime2)) {
                long d1 = Long.parseLong(dtime1);
                long d2 = Long.parseLong(dtime2);
                if (d1 == d2) i = 0;
                else if (d1 > d2) i = 1;
                else i = 2;
            }
        }
        return i;
    }

    /**
     * Runs the same comparison on the trimmed text of two input fields.
     */
    public static int compareDateTimes(EditText dtime1, EditText dtime2) {

        int i = -1;

        String dt1 = dtime1.getText().toString().trim().replaceAll("/", "");
        String dt2 = dtime2.getText().toString().trim().replaceAll("/", "");

        dt1 = dt1.replaceAll("-", "");
        dt2 = dt2.replaceAll("-", "");

        dt1 = dt1.replaceAll(":", "");
        dt2 = dt2.replaceAll(":", "");


        if (dt1.length() == dt2.length()) {

            if (NumberUtils.tryStrToLong(dt1) && NumberUtils.tryStrToLong(dt2)) {
                long d1 = Long.parseLong(dt1);
                long d2 = Long.parseLong(dt2);

                if (d1 == d2) i = 0;
                else if (d1 > d2) i = 1;
                else i = 2;
            }
        }
        return i;
    }


    // تعداد روزهای هر ماه را باز میگرداند
    public static int setDaysOfMonth(int year, int month) {

        int DaysOfMonth = 0;

        if (month == 1 || month == 2 || month == 3 || month == 4 || month == 5 || month == 6)
            DaysOfMonth = 31;

        if (month == 7 || month == 8 || month == 9 || month == 10 || month == 11)
            DaysOfMonth = 30;

        if ((year == 1399 || year == 1403 || year == 1408 || year == 1412 || year == 1416) && month == 12)
            DaysOfMonth = 30;


        if (year != 1399 && year != 1403 && year != 1408 && year != 1412 && year != 1416 && month == 12)
            DaysOfMonth = 29;

        return DaysOfMonth;
    }


}
