package com.appspot.usbhidterminal;

import android.content.ContentValues;

import java.nio.charset.StandardCharsets;

/**
 * Frames the packets to and from the Wi-Fi devices. One frame is a 10-byte header (command, the
 * two int arguments as 2 bytes each, packet number, the two last arguments, data length as 2
 * bytes, all high byte first), the data, then the CRC-16 (Modbus) of all of that, low byte first.
 */
public class Modbus {

    private static final int HEADER = 10;

    public byte[] SendData(byte[] data, byte cmd, int address, int register, byte packetNumber, byte flag1, byte flag2) {
        byte[] frame = new byte[HEADER + data.length + 2];
        frame[0] = cmd;
        frame[1] = (byte) (address >> 8);
        frame[2] = (byte) address;
        frame[3] = (byte) (register >> 8);
        frame[4] = (byte) register;
        frame[5] = packetNumber;
        frame[6] = flag1;
        frame[7] = flag2;
        frame[8] = (byte) (data.length >> 8);
        frame[9] = (byte) data.length;
        System.arraycopy(data, 0, frame, HEADER, data.length);

        int crc = crc16(frame, HEADER + data.length);
        frame[HEADER + data.length] = (byte) crc;
        frame[HEADER + data.length + 1] = (byte) (crc >> 8);
        return frame;
    }

    /**
     * Reads one frame from the start of the buffer; bytes after it are ignored. Without a whole
     * frame whose CRC matches, CMD is -1 and Data "".
     */
    public ContentValues DecodeDataRecieved(byte[] buffer) {
        ContentValues values = new ContentValues();
        values.put("CMD", -1);
        values.put("Data", "");

        if (buffer == null || buffer.length < HEADER + 2) return values;
        int length = ((buffer[8] & 0xFF) << 8) | (buffer[9] & 0xFF);
        if (HEADER + length + 2 > buffer.length) return values;

        int crc = crc16(buffer, HEADER + length);
        if ((buffer[HEADER + length] & 0xFF) != (crc & 0xFF) || (buffer[HEADER + length + 1] & 0xFF) != (crc >> 8))
            return values;

        values.put("CMD", buffer[0] & 0xFF);
        values.put("Data", new String(buffer, HEADER, length, StandardCharsets.ISO_8859_1));
        return values;
    }

    // CRC-16 (Modbus): polynomial 0xA001 reflected, starting at 0xFFFF
    private static int crc16(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
