/*
 * Checks the byte helpers in B_myMath, V_myMath, Vector and Converter: big-endian integer packing
 * both ways, byte-order flips, a fold of 12 bytes into 6, and strings encoded into fixed-length
 * fields and read back. V_myMath, Vector and Converter are held to the same windows-1256
 * assertions.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteHelpersTest {

    /**
     * Four Persian letters take 8 bytes in UTF-8 and 4 in windows-1256.
     */
    private static final String PERSIAN = "\u0633\u0644\u0627\u0645";
    private static final Charset WINDOWS_1256 = Charset.forName("windows-1256");

    @Test
    public void bMyMathRoundTripsBigEndianValuesAndStrings() {
        byte[] two = B_myMath.to2Bytes(0xBEEF);
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xEF}, two);
        // The bytes are read unsigned, so a high byte of 0xBE does not make the result negative.
        assertEquals(0xBEEF, B_myMath.byteToInt2(two[0], two[1]));
        byte[] three = B_myMath.to3Bytes(0x123456);
        assertEquals(0x123456, B_myMath.byteToInt3(three[0], three[1], three[2]));
        // 0xCAFEBABE is a negative int, so this shows all 32 bits survive the round trip.
        assertEquals(0xCAFEBABE, B_myMath.byteToInt4(B_myMath.to4Bytes(0xCAFEBABE)));
        // Only the low byte is kept.
        assertEquals((byte) 0x34, B_myMath.toByte(0x1234));

        byte[] eight = B_myMath.longToBytes(0x0102030405060708L);
        assertEquals(1, eight[0]);
        assertEquals(0x0102030405060708L, B_myMath.bytesToLong(eight));
        assertEquals(0x0102030405060708L, B_myMath.byteLong(eight));
        // flip changes the array that it is given, as the next read of eight shows.
        B_myMath.flip(eight);
        assertEquals(0x0807060504030201L, B_myMath.byteLong(eight));

        byte[] utf8 = B_myMath.stringToByte(PERSIAN);
        assertEquals(8, utf8.length);
        byte[] padded = new byte[12];
        System.arraycopy(utf8, 0, padded, 2, 8);
        // The zero bytes on both sides of the UTF-8 text are dropped when it is read back.
        assertEquals(PERSIAN, B_myMath.byteToStr(padded, 0, 12));
        assertEquals(42, B_myMath.converTextToInt("42"));
        // Text that is not a whole number gives 0 rather than an exception.
        assertEquals(0, B_myMath.converTextToInt("4x"));
    }

    @Test
    public void resetFoldsTwelveBytesIntoSix() {
        // Pair 1 as a worked case: 2 ^ 8 = 0x0A, ^ 0xFF = 0xF5, then ^ 47 (0x2F) = 0xDA.
        byte[] in = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // (a ^ b ^ 0xFF) ^ (i * 47) for each pair i, i + 6
        assertArrayEquals(new byte[]{(byte) 0xF9, (byte) 0xDA, (byte) 0xAB, 0x7C, 0x4D, 0x1E}, B_myMath.reset(in));
    }

    @Test
    public void vMyMathVectorAndConverterRoundTripBigEndianAndWindows1256() {
        byte[] encoded = PERSIAN.getBytes(WINDOWS_1256);
        byte[] withSpaces = (" " + PERSIAN + "  ").getBytes(WINDOWS_1256);
        // fixed-length fields: cut, or padded with zeros
        byte[] padded = Arrays.copyOf(encoded, encoded.length + 2);

        V_myMath v = new V_myMath();
        // 0xFF, 0xFE reads as 65534, not as a negative number.
        assertEquals(0xFFFE, v.byteToInt((byte) 0xFF, (byte) 0xFE));
        assertEquals(0xBEEF, v.byteToInt2((byte) 0xBE, (byte) 0xEF));
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xEF}, v.intToByte2(0xBEEF));
        byte[] four = v.intToByte4(70000);
        // 70000 is 0x00011170, so the bytes are 0, 1, 0x11 = 17 and 0x70 = 112.
        assertArrayEquals(new byte[]{0, 1, 17, 112}, four);
        assertEquals(70000, v.byteToInt4(four[0], four[1], four[2], four[3]));
        // Each windows-1256 letter is one byte, so a length of 2 keeps the first two letters.
        assertArrayEquals(Arrays.copyOf(encoded, 2), v.stringToByte(PERSIAN, 2));
        assertArrayEquals(padded, v.stringToByte(PERSIAN, padded.length));
        // Leading and trailing spaces are trimmed on the way back.
        assertEquals(PERSIAN, v.byteToString(withSpaces));

        // Vector must match V_myMath on each call, except that its intToByte4 bytes are checked
        // only through the round trip.
        Vector vector = new Vector();
        assertEquals(0xFFFE, vector.byteToInt((byte) 0xFF, (byte) 0xFE));
        assertEquals(0xBEEF, vector.byteToInt2((byte) 0xBE, (byte) 0xEF));
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xEF}, vector.intToByte2(0xBEEF));
        four = vector.intToByte4(70000);
        assertEquals(70000, vector.byteToInt4(four[0], four[1], four[2], four[3]));
        assertArrayEquals(Arrays.copyOf(encoded, 2), vector.stringToByte(PERSIAN, 2));
        assertArrayEquals(padded, vector.stringToByte(PERSIAN, padded.length));
        assertEquals(PERSIAN, vector.byteToString(withSpaces));

        Converter converter = new Converter();
        assertEquals(0xFFFE, converter.byteToInt((byte) 0xFF, (byte) 0xFE));
        assertEquals(0xBEEF, converter.byteToInt2((byte) 0xBE, (byte) 0xEF));
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xEF}, converter.intToByte2(0xBEEF));
        four = converter.intToByte4(70000);
        assertArrayEquals(new byte[]{0, 1, 17, 112}, four);
        assertEquals(70000, converter.byteToInt4(four[0], four[1], four[2], four[3]));
        assertArrayEquals(Arrays.copyOf(encoded, 2), converter.stringToByte(PERSIAN, 2));
        assertArrayEquals(padded, converter.stringToByte(PERSIAN, padded.length));
        assertEquals(PERSIAN, converter.byteToString(withSpaces));
    }
}
