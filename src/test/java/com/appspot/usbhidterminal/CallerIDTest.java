package com.appspot.usbhidterminal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CallerIDTest {

    private static String decode(String message) {
        CallerID callerID = new CallerID();
        callerID.processData(message);
        return callerID.getData();
    }

    @Test
    public void lineEventsNameTheLineCountedFromOne() {
        assertEquals("line No = 2\ntaken No = 3\n", decode("\u0002\u0005\u0013"));
        assertEquals("hook off line No = 3\n", decode("\u0002\u0004\u0020"));
        assertEquals("disconnect line No = 1\n", decode("\u0002\u0007\u0000"));
    }

    @Test
    public void hookOnAndMissedCallsCarryASixteenBitValue() {
        assertEquals("hook on line No = 2\ntime = 300\n", decode("\u0005\u0003\u0010\u0001\u002c\u0002"));
        assertEquals("line No = 1\ncount of missed calls = 3\n", decode("\u0005\u0003\u0000\u0000\u0003\u0001"));
    }

    @Test
    public void phoneAndUserNumbersAreReadAfterTheLineByte() {
        // the phone length byte counts the three header bytes too, the user length byte only the digits
        assertEquals("line No = 1\nphone No = 09121234567\n", decode("\u000e\u0002\u000009121234567"));
        assertEquals("line No = 2\nphone No = 105\n", decode("\u0003\u000b\u0010105"));
        // a user length byte that counts the whole frame reads the digits up to its end
        assertEquals("line No = 2\nphone No = 105\n", decode("\u0006\u000b\u0010105"));
    }
}
