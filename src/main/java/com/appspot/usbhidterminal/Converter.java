/*
 * Instance helpers that convert between big-endian integers and byte arrays, and between strings
 * and windows-1256 bytes.
 */
package com.appspot.usbhidterminal;

public class Converter {

    /**
     * Gives the same result as byteToInt2, so (0x01,0x02) gives 258.
     */
    public int byteToInt(byte firstBYTE, byte secondBYTE) {

        int i = (firstBYTE & 0xFF) << 8 | (secondBYTE & 0xFF);
        return i;
    }

    public int byteToInt2(byte firstBYTE, byte secondBYTE) {

        int i = (firstBYTE & 0xFF) << 8 | (secondBYTE & 0xFF);
        return i;
    }

    public int byteToInt4(byte firstBYTE, byte secondBYTE,
                          byte thirdBYTE, byte fourthBYTE) {
        int i = (firstBYTE & 0xFF) << 24 | (secondBYTE & 0xFF) << 16
                | (thirdBYTE & 0xFF) << 8 | (fourthBYTE & 0xFF);
        return i;
    }


    /**
     * Uses % and / instead of shifts, so 4660 gives {18,52}. A negative input keeps its sign in
     * the remainders, so -1 gives {0x00,0xFF}.
     */
    public byte[] intToByte2(int value_input) {
        byte[] _byte = new byte[2];
        value_input = value_input % (256 * 256);
        _byte[0] = (byte) (value_input / 256);
        value_input = value_input % 256;
        _byte[1] = (byte) (value_input / 1);
        return _byte;
    }

    public byte[] intToByte4(int value_input) {
        byte[] _byte = new byte[4];
        _byte[0] = (byte) (value_input / (256 * 256 * 256));
        value_input = value_input % ((256 * 256 * 256));
        _byte[1] = (byte) (value_input / (256 * 256));
        value_input = value_input % (256 * 256);
        _byte[2] = (byte) (value_input / (256));
        value_input = value_input % 256;
        _byte[3] = (byte) (value_input / 1);
        return _byte;
    }

    /**
     * Decodes the whole array as windows-1256, then trim strips characters up to space at both
     * ends, zero padding included.
     */
    public String byteToString(byte[] b) {

        String s = null;
        try {
            s = new String(b, "windows-1256");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ss = s.trim();

        return ss;


    }

    /**
     * Returns exactly length bytes: a longer encoding is cut and a shorter one leaves trailing
     * zeros. A negative length lands in the catch and yields an empty array.
     */
    public byte[] stringToByte(String name, int length) {

        byte[] bs;

        try {
            bs = new byte[length];

            byte[] temp = name.getBytes("windows-1256");

            // the encoded name, cut or padded with zeros to length
            System.arraycopy(temp, 0, bs, 0, Math.min(temp.length, length));
            return bs;
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
