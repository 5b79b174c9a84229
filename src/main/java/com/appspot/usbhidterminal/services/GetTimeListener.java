/*
 * Callback that setDateTime calls with seconds of day, year and day of year.
 */
package com.appspot.usbhidterminal.services;

public interface GetTimeListener {

        void onGetDateTimeListener(long dateTime ,int hour, int minute );

}
