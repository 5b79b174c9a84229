package com.appspot.usbhidterminal;

/**
 * Printer settings that PrintBit reads: the characters of a printed line, and the printer type,
 * where "printer58" gives 32-character table lines and any other type 48.
 */
public class SendService {
    public static int maxChar = 32;
    public static String prType = "printer58";
}
