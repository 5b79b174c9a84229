/*
 * Static helpers that pack ints and longs into big-endian bytes and back, and read a little-endian
 * double. They also decode byte ranges as UTF-8 text, parse numbers with a zero fallback, reverse
 * arrays in place and derive six bytes from twelve.
 */
package com.appspot.usbhidterminal;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class B_myMath {


    /**
     * Reads the first eight bytes in little-endian order; fewer than eight throws
     * BufferUnderflowException.
     */
    public static double conver_ByteArray_To_daouble(byte[] inputarray) {
        return ByteBuffer.wrap(inputarray).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /**
     * Big-endian, so {0x12,0x34,0x56,0x78} gives 0x12345678; needs at least four bytes.
     */
    public static int byteToInt4(byte[] b) {
        int i = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
        return i;
    }

    public static int byteToInt3(byte firstBYTE, byte secondBYTE, byte thirdBYTE) {
        int i = (firstBYTE & 0xFF) << 16 | (secondBYTE & 0xFF) << 8 | (thirdBYTE & 0xFF);
        return i;
    }

    public static int byteToInt2(byte firstBYTE, byte secondBYTE) {
        int i = (firstBYTE & 0xFF) << 8 | (secondBYTE & 0xFF);
        return i;
    }

    public static byte toByte(int value_input) {
        byte result = (byte) (value_input);

        return result;
    }

    /**
     * Keeps only the low 16 bits, high byte first, so 0x12345 gives {0x23,0x45}.
     */
    public static byte[] to2Bytes(int value_input) {
        byte[] result = new byte[2];
        result[0] = (byte) (value_input >> 8);
        result[1] = (byte) (value_input);
        return result;
    }

    public static byte[] to3Bytes(int value_input) {
        byte[] result = new byte[3];
        result[0] = (byte) (value_input >> 16);
        result[1] = (byte) (value_input >> 8);
        result[2] = (byte) (value_input);
        return result;
    }

    public static byte[] to4Bytes(int value_input) {
        byte[] result = new byte[4];
        result[0] = (byte) (value_input >> 24);
        result[1] = (byte) (value_input >> 16);
        result[2] = (byte) (value_input >> 8);
        result[3] = (byte) (value_input);
        return result;
    }

    /**
     * Copies lenSTR bytes from startIndex, dropping every zero byte wherever it sits, then decodes
     * the rest as UTF-8. If the range runs past the array, the exception is logged and an empty
     * string is returned.
     */
    public static String byteToStr(byte[] bytesIn, int startIndex, int lenSTR) {
        String STRname = "";
        int k = 0;
        ArrayList<Byte> tempName = new ArrayList<>();
        try {
            for (k = 0; k < lenSTR; k++) {
                if (bytesIn[startIndex + k] != 0)
                    tempName.add(bytesIn[startIndex + k]);

            }
            byte[] tempName2 = new byte[tempName.size()];
            for (int j = 0; j < tempName.size(); j++) {
                tempName2[j] = tempName.get(j);
            }

            STRname = new String(tempName2, "utf-8");


        } catch (Exception e) {
            Log.i("@@@@", "byteToStr: " + e.getLocalizedMessage());
            e.printStackTrace();
        }


        return STRname;
    }

    /**
     * Returns 0 for null, empty or non-numeric text as well as for a real zero.
     */
    public static int converTextToInt(String strNumber) {
        try {
            return Integer.valueOf(strNumber);
        } catch (Exception e) {

        }
        return 0;


    }

    public static byte[] stringToByte(String alpha) {
        byte[] byteReadtext = null;
        try {
            byteReadtext = alpha.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteReadtext;

    }

    /**
     * Eight bytes, big-endian, which is the ByteBuffer default.
     */
    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(0, x);
        return buffer.array();
    }

    /**
     * Needs exactly eight bytes: more overflows the buffer, and fewer leave getLong short after
     * flip.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Reads the first eight bytes big-endian; any extra bytes are ignored.
     */
    public static long byteLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getLong();
    }

    public static void flip(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        // Swaps ends toward the middle; an odd length leaves the centre byte in place.
        for (int i = 0, j = bytes.length - 1; j > i; j--, i++) {
            byte tmp = bytes[j];
            bytes[j] = bytes[i];
            bytes[i] = tmp;
        }
    }

    /**
     * Needs at least 12 bytes. Output byte i is bytes[i] XOR bytes[i+6], inverted, then XORed with
     * i*47, so index 0 gets only the first two steps.
     */
    public static byte[] reset(byte[] bytes) {

        // bytes takes 12 bytes
        byte[] resetByte = new byte[6];

        for (int i = 0; i < 6; i++) {
            resetByte[i] = (byte) (bytes[i] ^ bytes[i + 6]);
            resetByte[i] ^= 0xFF;
            resetByte[i] ^= i * 47;

        }

        return resetByte;
    }


}
