/*
 * Tests the static helpers of DateTimeUtils, which work with Shamsi dates written as
 * year/month/day text. The checks cover network time from a local StandIn time server, the
 * invalid-time dialog, reading board bytes, and month lengths with leap years. They also cover
 * walking lists of dates, comparing dates as digit strings, and converting to Unix seconds,
 * Gregorian day-of-year and days since 1970.
 */
package com.appspot.usbhidterminal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.appspot.usbhidterminal.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void networkTimeComesFromTheTimeServerAndIsNullWithoutOne() throws Exception {
        int port = StandIn.freePort();
        // The static URL is pointed at the local port so the fetch below reaches this server.
        DateTimeUtils.networkTimeUrl = "http://127.0.0.1:" + port + "/";
        StandIn server = new StandIn("TimeServer", String.valueOf(port));
        try {
            Date time = DateTimeUtils.getCurrentNetworkTime();
            // whole seconds, as the server gives them
            assertEquals(0, time.getTime() % 1000);
            assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 5000);
        } finally {
            server.stop();
        }
        // Once the server is stopped the fetch gives null rather than throwing.
        assertNull(DateTimeUtils.getCurrentNetworkTime());
    }

    @Test
    public void timeErrorDialogSaysTheDateAndTimeAreNotValid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimeUtils.showDialogTimeError(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The date and time are not valid.", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void boardBytesKeepTheirYearAndDayOfYear() throws Exception {
        byte[] board = {0x07, (byte) 0xE8, 0x00, 0x50, 1, 2, 5};
        // The second argument is a callback taking time, year and day; an empty one is enough to
        // read the decoded fields.
        DateTimeUtils utils = new DateTimeUtils(new String(board, "windows-1256"), (time, year, day) -> {
        });
        assertEquals(2024, utils.getYear());
        assertEquals(80, utils.getDay());
    }

    @Test
    public void checkDateKnowsMonthLengthsAndLeapYears() {
        // 1403 is a leap year, so Esfand has 30 days; in 1402 it has 29.
        assertEquals(1, DateTimeUtils.checkDate("1403/12/30"));
        assertEquals(-1, DateTimeUtils.checkDate("1402/12/30"));
        assertEquals(1, DateTimeUtils.checkDate("1402/12/29"));
        // Months 1 to 6 have 31 days and month 7 has 30, so the 31st is valid only in the first
        // half of the year.
        assertEquals(1, DateTimeUtils.checkDate("1402/06/31"));
        assertEquals(-1, DateTimeUtils.checkDate("1402/07/31"));
        // A missing part or a non-numeric month gives -1.
        assertEquals(-1, DateTimeUtils.checkDate("1402/07"));
        assertEquals(-1, DateTimeUtils.checkDate("1402/x/01"));

        assertEquals(30, DateTimeUtils.setDaysOfMonth(1403, 12));
        assertEquals(29, DateTimeUtils.setDaysOfMonth(1402, 12));
        assertEquals(31, DateTimeUtils.setDaysOfMonth(1402, 6));
        assertEquals(30, DateTimeUtils.setDaysOfMonth(1402, 7));
        // A month outside 1 to 12 gives 0 days.
        assertEquals(0, DateTimeUtils.setDaysOfMonth(1402, 13));
    }

    @Test
    public void dateListsWalkAcrossMonthAndYearEnds() {
        // "next" leaves out the start date and steps over the month and year end, from 1402/12/29
        // to 1403/01/01.
        assertEquals(Arrays.asList("1402/12/29", "1403/01/01", "1403/01/02"),
                DateTimeUtils.getDateList("1402/12/28", 3, "next"));
        assertEquals(Arrays.asList("1402/06/31", "1402/07/01"),
                DateTimeUtils.getDateList("1402/06/30", 2, "next"));
        // "pre" keeps the start date first
        assertEquals(Arrays.asList("1403/01/02", "1403/01/01", "1402/12/29"),
                DateTimeUtils.getDateList("1403/01/02", 3, "pre"));
        assertEquals(Arrays.asList("1402/07/01", "1402/06/31"),
                DateTimeUtils.getDateList("1402/07/01", 2, "pre"));

        // The two-date form includes both ends.
        assertEquals(Arrays.asList("1402/12/28", "1402/12/29", "1403/01/01", "1403/01/02"),
                DateTimeUtils.getDateList("1402/12/28", "1403/01/02"));
        assertEquals(Arrays.asList("1402/07/29", "1402/07/30", "1402/08/01"),
                DateTimeUtils.getDateList("1402/07/29", "1402/08/01"));
        // A null end date yields only the start date.
        assertEquals(Arrays.asList("1402/07/29"), DateTimeUtils.getDateList("1402/07/29", null));
    }

    @Test
    public void dateList2LeavesTheStartOutAndSkipsNoMonthOrYear() {
        DateTimeUtils utils = new DateTimeUtils();
        // Months and days come back without leading zeros, and the start is left out in both
        // directions.
        assertEquals(Arrays.asList("1402/6/31", "1402/7/1", "1402/7/2"), utils.getDateList2("1402/6/30", 3, "next"));
        assertEquals(Arrays.asList("1402/12/29", "1403/1/1"), utils.getDateList2("1402/12/28", 2, "next"));
        assertEquals(Arrays.asList("1402/8/1", "1402/7/30"), utils.getDateList2("1402/8/2", 2, "pre"));
        assertEquals(Arrays.asList("1403/1/1", "1402/12/29"), utils.getDateList2("1403/1/2", 2, "pre"));
        // From 1420/12/28 only one date comes back although five were asked for.
        assertEquals(Arrays.asList("1420/12/29"), utils.getDateList2("1420/12/28", 5, "next"));
    }

    @Test
    public void datesCompareAsDigitStringsOfEqualLength() {
        // Separators are removed and the digits are subtracted: 14030101 - 14021229 = 8872, which
        // is not a count of days.
        assertEquals(8872, DateTimeUtils.dateDiff("1402/12/29", "1403/01/01"));
        // A string that is not a date gives 0.
        assertEquals(0, DateTimeUtils.dateDiff("1402/12/29", "x"));

        // "/" and "-" are both removed, so these compare as equal, 0.
        assertEquals(0, DateTimeUtils.compareDateTimes("1403/01/02-10:00", "1403-01-02-10:00"));
        assertEquals(1, DateTimeUtils.compareDateTimes("1403/01/02-10:00", "1403/01/02-09:59"));
        // 1 when the first value is later, 2 when the second is later.
        assertEquals(2, DateTimeUtils.compareDateTimes("1402/12/29", "1403/01/01"));
        // Digit strings of different length, 6 against 8 here, give -1 even though the dates are
        // the same.
        assertEquals(-1, DateTimeUtils.compareDateTimes("1402/1/5", "1402/01/05"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText first = new EditText(activity);
        EditText second = new EditText(activity);
        // The text of an EditText is trimmed before it is compared.
        first.setText(" 1403/01/02 ");
        second.setText("1403/01/01");
        assertEquals(1, DateTimeUtils.compareDateTimes(first, second));
        second.setText("1403/1/3");
        assertEquals(-1, DateTimeUtils.compareDateTimes(first, second));
    }

    @Test
    public void shamsiDatesBecomeUnixSecondsAndDayCounts() {
        // 1 Farvardin 1403 is 20 March 2024
        assertEquals(1710892800L + 3723, DateTimeUtils.shamsiToUnixSeconds("1403/01/01", "01:02:03"));
        // One Shamsi day back gives exactly 86400 seconds less.
        assertEquals(1710892800L - 86400, DateTimeUtils.shamsiToUnixSeconds("1402/12/29", "00:00:00"));
        assertEquals(1727654400L, DateTimeUtils.shamsiToUnixSeconds("1403/07/09", "00:00:00"));
        // A date without a day gives -1.
        assertEquals(-1, DateTimeUtils.shamsiToUnixSeconds("1403/01", "00:00:00"));

        // Year, day of the year and seconds into the day: 1 March 2024 is day 31 + 29 + 1 = 61,
        // and 01:02:03 is 3723 seconds.
        assertEquals("2024_61_3723", DateTimeUtils.getFormatDateTime("2024-03-01T01:02:03"));
        // Text that is not in the ISO form gives an empty string.
        assertEquals("", DateTimeUtils.getFormatDateTime("01/03/2024"));

        Calendar dayOfYear = DateTimeUtils.getCalendar(2024, 61);
        assertEquals(Calendar.MARCH, dayOfYear.get(Calendar.MONTH));
        assertEquals(1, dayOfYear.get(Calendar.DAY_OF_MONTH));
        // 19802 * 86400 = 1710892800, so day 19802 after 1970 is 20 March 2024, day 80 of the
        // year.
        Calendar sinceEpoch = DateTimeUtils.getCalendar(19802);
        assertEquals(2024, sinceEpoch.get(Calendar.YEAR));
        assertEquals(80, sinceEpoch.get(Calendar.DAY_OF_YEAR));

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(1710892800000L + 86399000L);
        // The last second of that UTC day still counts as day 19802.
        assertEquals("19802", DateTimeUtils.getDaysSince1970(utc));
    }
}
