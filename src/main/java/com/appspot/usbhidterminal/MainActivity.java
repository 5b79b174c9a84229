package com.appspot.usbhidterminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.appspot.usbhidterminal.services.DateTimeService;

/**
 * Starts DateTimeService with the board time that this activity was launched with ("data" or
 * "dt") and shows the Shamsi date and time whenever the service reports them.
 */
public class MainActivity extends Activity implements DateTimeService.TimeListener {

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textView = new TextView(this);
        setContentView(textView);

        DateTimeService.context = this;

        Intent intent = new Intent(this, DateTimeService.class);
        intent.putExtras(getIntent());
        startService(intent);
    }

    @Override
    public void onTimeListener() {
        textView.setText(DateTimeService.getLongDate() + "\n" + DateTimeService.getTimeStr());
    }
}
