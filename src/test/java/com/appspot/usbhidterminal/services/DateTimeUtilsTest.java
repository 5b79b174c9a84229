package com.appspot.usbhidterminal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.appspot.usbhidterminal.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void networkTimeComesFromTheTimeServerAndIsNullWithoutOne() throws Exception {
        int port = StandIn.freePort();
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
}
