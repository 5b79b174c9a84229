/*
 * Tests DateTimeService, whose static clock holds a Gregorian year, a day of the year and seconds
 * into the day. The clock is set from a start intent's "data" extra (board bytes) or its "dt"
 * extra (JSON), and from it the service derives the Shamsi date, weekday, time text and Unix
 * seconds. The helpers start the service with an intent and move the main looper forward, which
 * advances the clock one second per tick. Further tests cover MainActivity showing the date, the
 * memory log line and DateTimeUtils.getTimeDiff.
 */
package com.appspot.usbhidterminal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appspot.usbhidterminal.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeServiceTest {

    private static final String WEDNESDAY = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";

    private static Intent serviceIntent(String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), DateTimeService.class).putExtra(key, value);
    }

    private static void start(Intent intent) {
        // Robolectric does not run services that an activity starts, so each test starts the
        // service itself with flags 0 and start id 1.
        Robolectric.buildService(DateTimeService.class, intent).create().startCommand(0, 1);
    }

    private static void tick(int seconds) {
        // Runs whatever the main looper has queued within the given span, which is how the clock's
        // per-second update is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * All three fields are JSON strings, not numbers.
     */
    private static String dt(String mYear, String mDay, String time) {
        return "{\"mYear\":\"" + mYear + "\",\"mDay\":\"" + mDay + "\",\"time\":\"" + time + "\"}";
    }

    @Test
    public void mainActivityStartsServiceAndShowsShamsiDateAndTime() {
        // Day 80 of 2024 is 20 March (31 + 29 + 20), and 3725 seconds is 1 * 3600 + 2 * 60 + 5, so
        // 01:02:05.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("dt", dt("2024", "80", "3725"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The activity only asked for the service, so the recorded intent is taken and started
        // here by hand.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DateTimeService.class.getName(), started.getComponent().getClassName());
        start(started);

        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Weekday, day, month name and Shamsi year on one line, and the time on the next.
        assertEquals(WEDNESDAY + " 1 \u0641\u0631\u0648\u0631\u062f\u06cc\u0646 1403\n01:02:05", screen.getText().toString());
    }

    @Test
    public void boardBytesGiveShamsiDateWeekdayAndTime() throws Exception {
        // 0x07E8 = 2024 and 0x0050 = 80, each high byte first, then hour 1, minute 2 and second 5.
        byte[] board = {0x07, (byte) 0xE8, 0x00, 0x50, 1, 2, 5};
        DateTimeService.context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bytes travel as a windows-1256 string, so the service has to decode the same code
        // page to get them back.
        start(serviceIntent("data", new String(board, "windows-1256")));

        assertEquals("1403/01/01", DateTimeService.getShortDate());
        assertEquals(WEDNESDAY, DateTimeService.getWeekDay());
        assertEquals(16, DateTimeService.getWeekDayByte());
        assertEquals("01:02:05", DateTimeService.getTimeStr());
        Calendar date = Calendar.getInstance();
        date.setTime(DateTimeService.getmDate());
        assertEquals(2024, date.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(20, date.get(Calendar.DAY_OF_MONTH));
        // 1710892800 is the start of 20 March 2024 in UTC; adding 3725 seconds gives 1710896525.
        assertEquals(1710896525L, DateTimeService.getUnixSeconds());

        tick(1);
        assertEquals("01:02:06", DateTimeService.getTimeStr());
        assertEquals(1710896526L, DateTimeService.getUnixSeconds());
    }

    @Test
    public void dateTimeJsonRestoresTheClockAndNonNumbersGiveZero() {
        // 45296 = 12 * 3600 + 34 * 60 + 56, and day 351 of 2026 is 17 December, Shamsi 1405/09/26.
        start(serviceIntent("dt", dt("2026", "351", "45296")));
        String saved = DateTimeService.getDateTime();

        // Non-numeric fields set every part to 0 rather than failing.
        start(serviceIntent("dt", dt("x", "y", "z")));
        assertEquals(0, DateTimeService.getmYear());
        assertEquals(0, DateTimeService.getmDay());
        assertEquals(0, DateTimeService.getTime());

        start(serviceIntent("dt", saved));
        assertEquals("1405/09/26", DateTimeService.getShortDate());
        assertEquals("12:34:56", DateTimeService.getTimeStr());
        // getDateTime gives JSON that, when passed back, restores the clock and comes out
        // unchanged.
        assertEquals(saved, DateTimeService.getDateTime());
    }

    @Test
    public void tickPastMidnightMovesToTheNextDayAndYear() {
        // 86399 is the last second of a day, so one tick wraps the time and moves to day 81.
        start(serviceIntent("dt", dt("2024", "80", "86399")));
        tick(1);
        assertEquals("00:00:00", DateTimeService.getTimeStr());
        assertEquals(81, DateTimeService.getmDay());
        assertEquals("1403/01/02", DateTimeService.getShortDate());

        // 2024 is a leap year, so it has a day 366
        start(serviceIntent("dt", dt("2024", "366", "86399")));
        tick(1);
        assertEquals(2025, DateTimeService.getmYear());
        assertEquals(1, DateTimeService.getmDay());
        // Day 1 of 2025 is 1 January, which is 1403/10/12.
        assertEquals("1403/10/12", DateTimeService.getShortDate());

        start(serviceIntent("dt", dt("2025", "365", "86399")));
        tick(1);
        assertEquals(2026, DateTimeService.getmYear());
        assertEquals(1, DateTimeService.getmDay());

        // Gregorian leap years whose 31 December falls in a Shamsi common year, and the reverse
        start(serviceIntent("dt", dt("2028", "365", "86399")));
        tick(1);
        // 2028 is a leap year, so day 365 is followed by day 366, 31 December, Shamsi 1407/10/11.
        assertEquals(366, DateTimeService.getmDay());
        assertEquals("1407/10/11", DateTimeService.getShortDate());
        start(serviceIntent("dt", dt("2029", "365", "86399")));
        tick(1);
        assertEquals(2030, DateTimeService.getmYear());
        assertEquals(1, DateTimeService.getmDay());
    }

    @Test
    public void memoryUsageIsLoggedWithItsFigures() {
        Robolectric.buildService(DateTimeService.class).create().get().logMemoryUsage();
        String logged = ShadowLog.getLogsForTag("DateTimeService").get(0).msg;
        // The log must carry all five figures in MB, and only the last one may have a decimal
        // point.
        assertTrue(logged, logged.matches(
                "logMemoryUsage: used \\d+ MB, free \\d+ MB, total \\d+ MB, max \\d+ MB, available [\\d.]+ MB"));
    }

    @Test
    public void timeDiffSetsHoursMinutesAndSeconds() {
        DateTimeUtils utils = new DateTimeUtils();
        // 26 hours 3 minutes 4 seconds give hour 2, so whole days are not counted in the hours.
        utils.getTimeDiff(new Date(0), new Date(((24 + 2) * 3600 + 3 * 60 + 4) * 1000L));
        assertEquals(2, utils.getDifHour());
        assertEquals(3, utils.getDifMin());
        assertEquals(4, utils.getDifSec());
    }
}
