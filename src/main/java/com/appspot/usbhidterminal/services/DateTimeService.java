/*
 * Keeps a software clock running inside an Android service, seeded from a start intent and
 * advanced once a second by a Handler tick. onStartCommand takes either a raw "data" string
 * handled through a DateTimeUtils callback or a "dt" JSON holding mYear, mDay and time.
 * setDateTime then splits the seconds-of-day into hour, minutes and second, derives the Shamsi
 * date fields and schedules timeRun. Each tick calls setTime, which carries seconds into minutes
 * and hours and at midnight rolls the day through setNewDate and setDateTime again. All clock
 * state sits in static fields read through the static getters, and listener notification needs
 * context to implement TimeListener.
 */
package com.appspot.usbhidterminal.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.appspot.usbhidterminal.PersianCalendar;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateTimeService extends Service {

    private final String TAG = "DateTimeService";

    public static boolean running;

    private static Date mDate;

    /**
     * orgBoardTime keeps the raw "data" extra exactly as received, null included; boardTime is
     * "mYear mDay time" joined with spaces by the DateTimeUtils callback.
     */
    public static String orgBoardTime = "", boardTime = "";
    public static int hour, minutes, second, mYear, mDay, pYear, pMonth, pDay;

    private static String longDate, strTime;
    public static String strDate, weekDay;

    /**
     * Seconds since midnight, kept in step with the hour, minutes and second fields and reset to 0
     * at each midnight rollover.
     */
    public static long time;

    private Handler timeHandler;

    private PersianCalendar persianCalendar;

    private DateTimeUtils timeUtils;

    /**
     * Cast to TimeListener on every setDateTime call, so it must be assigned before the service is
     * started.
     */
    public static Context context;

    private TimeListener timeListener;

    private static boolean dateChanged;

    @Override
    public void onCreate() {
        super.onCreate();

        timeHandler = new Handler();

        longDate = "";
        strDate = "";
        strTime = "";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            running = true;

            String dateTime = intent.getStringExtra("data");
            String dt = intent.getStringExtra("dt");

            orgBoardTime = dateTime;

            // "data" wins over "dt"; when neither extra is present, setDateTime still runs with
            // whatever the static fields already hold.
            if (dateTime != null) {

                timeUtils = new DateTimeUtils(dateTime, (time, mYear, mDay) -> {

                    this.time = time;
                    this.mYear = mYear;
                    this.mDay = mDay;

                    this.boardTime = mYear + " " + mDay + " " + time;

                });

            } else if (dt != null) {

                // The fields change only when all three keys exist; a value that does not parse
                // becomes 0, so "time":"abc" starts the clock at 00:00:00.
                if (JsonUtils.containsKey(dt, "mYear") && JsonUtils.containsKey(dt, "mDay") && JsonUtils.containsKey(dt, "time")) {

                    String mYear = JsonUtils.getValue(dt, "mYear");
                    String mDay = JsonUtils.getValue(dt, "mDay");
                    String time = JsonUtils.getValue(dt, "time");

                    this.mYear = NumberUtils.tryStrToInt(mYear) ? Integer.parseInt(mYear) : 0;
                    this.mDay = NumberUtils.tryStrToInt(mDay) ? Integer.parseInt(mDay) : 0;
                    this.time = NumberUtils.tryStrToLong(time) ? Long.parseLong(time) : 0;

                }

            }

            setDateTime(this.mYear, this.mDay, this.time);

        } catch (Exception e) {

            Log.d(TAG, "onStartCommand: " + e.toString());
        }

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {

        // Dropping the pending tick is what stops the clock; the static fields keep their last
        // values.
        timeHandler.removeCallbacks(timeRun);

        running = false;
    }


    Runnable timeRun = new Runnable() {
        @Override
        public void run() {

            try {

                setTime();

                // keep a single pending tick, setTime may already have scheduled one
                timeHandler.removeCallbacks(this);

                timeHandler.postDelayed(this, 1000);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    };

    private void setTime() {

        try {

            // time advances together with second, so getDateTime always reports the current
            // seconds-of-day.
            time = time + 1;

            second++;

            if (second >= 60) {

                minutes++;

                second = 0;
            }

            if (minutes >= 60) {

                hour++;

                minutes = 0;

            }

            // At 24:00, hour and time wrap to 0 and the day advances; setDateTime then recomputes
            // the Shamsi fields from time 0, reschedules the tick and notifies the listener.
            if (hour >= 24) {

                hour = 0;
                time = 0;

                setNewDate();

                setDateTime(mYear, mDay, time);

            }

            // strTime is written only here; the public getters format the numeric fields
            // themselves.
            setClockFormat();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setClockFormat() {

        strTime = String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", second);
    }

    public static Date getmDate() {
        return mDate;
    }

    public static String getWeekDay() {
        return weekDay;
    }

    public static int getmYear() {
        return mYear;
    }

    public static int getmDay() {
        return mDay;
    }

    public static String getHour() {
        return String.format("%02d", hour);
    }

    public static String getMinutes() {
        return String.format("%02d", minutes);
    }

    public static String getSecond() {
        return String.format("%02d", second);
    }

    public static String getTimeStr() {
        return String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", second);
    }

    public static String getShortTime() {
        return String.format("%02d", hour) + ":" + String.format("%02d", minutes);
    }

    public static String getShortDate() {

        return String.format("%04d", pYear) + "/" + String.format("%02d", pMonth) + "/" + String.format("%02d", pDay);
    }

    public static String getLongDate() {

        return longDate;
    }

    public static String getDateWithoutSlash() {
        return String.format("%04d", pYear) + String.format("%02d", pMonth) + String.format("%02d", pDay);
    }


    public static String getYear() {
        return String.format("%04d", pYear);
    }

    public static String getMonth() {
        return String.format("%02d", pMonth);
    }

    public static String getDay() {
        return String.format("%02d", pDay);
    }

    public static long getTime() {
        return time;
    }

    public static String getOrgBoardTime() {
        return orgBoardTime;
    }

    public static String getBoardTime() {
        return boardTime;
    }

    /**
     * Writes the three values as JSON strings under the same keys onStartCommand reads from "dt",
     * so the output can be passed back as a "dt" extra to resume the clock.
     */
    public static String getDateTime() {

        Map<String, String> map = new HashMap<>();

        map.put("mYear", String.valueOf(getmYear()));
        map.put("mDay", String.valueOf(getmDay()));
        map.put("time", String.valueOf(getTime()));

        return new Gson().toJson(map);
    }


    public void setDateTime(int mYear, int mDay, long time) {

        try {

            // Worked example: time 45296 gives hour 45296/3600 = 12, remainder 2096, so minutes
            // 2096/60 = 34 and second 2096%60 = 56.
            hour = (int) (time / 3600);

            minutes = (int) (time % 3600) / 60;

            second = (int) ((time % 3600) % 60);

            mDate = DateTimeUtils.getDate(mYear, mDay);

            persianCalendar = new PersianCalendar();

            strDate = persianCalendar.getShortShamsiDate(mDate);
            longDate = persianCalendar.getShamsidate(mDate);

            // strDate is read as yyyyMMdd digits; if it is shorter or not numeric, the exception
            // is caught and logged, and the later fields keep their old values.
            pYear = Integer.parseInt(strDate.substring(0, 4));

            pMonth = Integer.parseInt(strDate.substring(4, 6));

            pDay = Integer.parseInt(strDate.substring(6));

            weekDay = persianCalendar.getWeekDay(mDate);

            // Removing before posting leaves one pending tick, even when start commands repeat.
            timeHandler.removeCallbacks(timeRun);

            timeHandler.postDelayed(timeRun, 1000);

            timeListener = (TimeListener) context;

            timeListener.onTimeListener();

        } catch (Exception e) {

            Log.d(TAG, "setPersianDate: " + e.toString());
        }
    }

    /**
     * Called only after a full recompute in setDateTime, meaning on each start command and each
     * midnight rollover, not on every second.
     */
    public interface TimeListener {

        void onTimeListener();
    }


    // one bit per weekday, Saturday being the lowest
    public static byte getWeekDayByte() {

        // A name that matches no case gives 0, meaning no weekday bit is set.
        switch (weekDay) {

            case "\u06cc\u06a9\u0634\u0646\u0628\u0647":

                return 2;

            case "\u062f\u0648\u0634\u0646\u0628\u0647":

                return 4;

            case "\u0633\u0647 \u0634\u0646\u0628\u0647":

                return 8;

            case "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647":

                return 16;

            case "\u067e\u0646\u062c \u0634\u0646\u0628\u0647":

                return 32;

            case "\u062c\u0645\u0639\u0647":

                return 64;

            case "\u0634\u0646\u0628\u0647":

                return 1;
        }

        return 0;
    }

    /**
     * mDay is a 1-based day of the year: in 1900 (not leap) day 366 becomes day 1 of 1901, while
     * in 2000 (leap) day 366 stays and day 367 rolls over.
     */
    private void setNewDate() {

        mDay++;

        // mYear and mDay are Gregorian, so the year length follows the Gregorian leap years.
        if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0) {

            if (mDay > 366) {

                mDay = 1;

                mYear++;

            }

        } else {

            if (mDay > 365) {

                mDay = 1;

                mYear++;

            }
        }

    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Builds the Shamsi date and time strings and lets DateTimeUtils turn them into Unix seconds.
     */
    public static long getUnixSeconds() {

        return DateTimeUtils.shamsiToUnixSeconds(getShortDate(), getTimeStr());
    }

    public static String getLongDateNormal() {

        // The result looks like "yyyy/MM/dd-HH:mm:ss".
        return getShortDate() + "-" + getTimeStr();
    }

    // get the available ram
    public double getAvailMemory() {// return Ram free size

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The division is done on longs before widening to double, so the result is whole
        // megabytes, e.g. 1572864 bytes gives 1.0.
        double availableMegs = mi.availMem / 1048576L;

        return availableMegs;
    }

    public void logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();

        // Used heap is the memory the runtime has taken minus what is still free in it; max is the
        // most it may grow to.
        long usedMegs = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;
        long freeMegs = runtime.freeMemory() / 1024L / 1024L;
        long totalMegs = runtime.totalMemory() / 1024L / 1024L;
        long maxMegs = runtime.maxMemory() / 1024L / 1024L;

        Log.d(TAG, "logMemoryUsage: used " + usedMegs + " MB, free " + freeMegs + " MB, total " + totalMegs
                + " MB, max " + maxMegs + " MB, available " + getAvailMemory() + " MB");
    }
}
