package com.appspot.usbhidterminal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appspot.usbhidterminal.services.DateTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric as Android would: MainActivity is launched with the "dt" or
 * "data" extra given as a system property ("data" as comma-separated byte values), the service
 * that it starts is created and started, and the clock runs for "ticks" seconds. Run it with
 * mvn test -Dtest=AppLauncher -Ddt=...; it is no test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("dt") != null) launch.putExtra("dt", System.getProperty("dt"));
        if (System.getProperty("data") != null) {
            String[] values = System.getProperty("data").split(",");
            byte[] board = new byte[values.length];
            for (int i = 0; i < values.length; i++) board[i] = (byte) Integer.parseInt(values[i].trim());
            launch.putExtra("data", new String(board, "windows-1256"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DateTimeService.class, started).create().startCommand(0, 1);

        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("screen: " + screen.getText().toString().replace("\n", " | "));
        for (int i = 0; i < Integer.getInteger("ticks", 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("tick: " + DateTimeService.getTimeStr());
        }
        System.out.println("short date: " + DateTimeService.getShortDate());
        System.out.println("weekday: " + DateTimeService.getWeekDay());
        System.out.println("time: " + DateTimeService.getTimeStr());
    }
}
