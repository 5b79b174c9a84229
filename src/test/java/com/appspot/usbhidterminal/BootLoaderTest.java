/*
 * Checks BootLoader and HexFileData against hand-worked bytes. A 290-byte file is read back and
 * turned into the size header and its last packet, reply codes are named, and boot info and
 * version replies are checked through what they log under the tag "@@@@".
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootLoaderTest {

    /**
     * Swaps the two nibbles of the low byte, so 0x3C becomes 0xC3; each checksum byte below is
     * this applied to the complement of a byte sum.
     */
    private static int swapped(int b) {
        return ((b & 0x0F) << 4) | ((b & 0xF0) >> 4);
    }

    @Test
    public void hexFileGivesSizeHeaderAndPaddedPackets() throws Exception {
        byte[] hex = new byte[290];
        // The values wrap as bytes, so the sums below mix positive and negative bytes.
        for (int i = 0; i < hex.length; i++) hex[i] = (byte) (i * 7);
        File file = File.createTempFile("firmware", ".hex");
        Files.write(file.toPath(), hex);

        HexFileData read = new HexFileData().readHexFile(file.getPath());
        assertNull(read.error);
        assertEquals(290, read.size);
        assertArrayEquals(hex, read.data);
        // A path that cannot be read must set error rather than throw.
        assertNotNull(new HexFileData().readHexFile(file.getPath() + ".missing").error);

        byte[] header = BootLoader.prepareHexFile(read.data, read.size);
        assertEquals(37, header.length);
        // 290 is 0x0122, stored low byte first as 0x22, 0x01, 0, 0; 4 is the number of the last
        // 60-byte packet, since 290 = 4 * 60 + 50.
        assertArrayEquals(new byte[]{(byte) 0xFD, 0x22, 0x01, 0, 0, 4, 0}, Arrays.copyOf(header, 7));
        assertArrayEquals(Arrays.copyOfRange(hex, 256, 284), Arrays.copyOfRange(header, 7, 35));
        int sum = 0;
        for (byte b : hex) sum += b;
        assertEquals((byte) sum, header[35]);
        int headerSum = 0;
        // This checksum covers bytes 1 to 34 only, leaving out the 0xFD marker and the file sum at
        // index 35.
        for (int i = 1; i <= 34; i++) headerSum += header[i];
        assertEquals((byte) swapped(~headerSum & 0xFF), header[36]);

        byte[] last = BootLoader.prepareHexPacket(read.data, 4);
        assertEquals(64, last.length);
        assertArrayEquals(new byte[]{(byte) 0xFC, 4, 0}, Arrays.copyOf(last, 3));
        // Packet 4 starts at 4 * 60 = 240 and holds the last 50 bytes, then 10 zeros to fill its
        // 60 data bytes.
        assertArrayEquals(Arrays.copyOfRange(hex, 240, 290), Arrays.copyOfRange(last, 3, 53));
        assertArrayEquals(new byte[10], Arrays.copyOfRange(last, 53, 63));
        int packetSum = 0;
        // Unlike the header's checksum, the packet checksum includes the 0xFC marker at index 0.
        for (int i = 0; i < 63; i++) packetSum += last[i];
        assertEquals((byte) swapped(~packetSum & 0xFF), last[63]);
    }

    @Test
    public void replyCodesGiveTheirNames() {
        // Names come from the byte after 0xFE; an unknown code such as 0x12, or an empty array,
        // gives an empty string.
        assertEquals("notBootMode", BootLoader.getByteArrayName(new byte[]{(byte) 0xFE, 0x01}));
        assertEquals("getHexDone", BootLoader.getByteArrayName(new byte[]{(byte) 0xFE, 0x04}));
        assertEquals("timeOut", BootLoader.getByteArrayName(new byte[]{(byte) 0xFE, 0x0C}));
        assertEquals("firstConnectionFailedv", BootLoader.getByteArrayName(new byte[]{(byte) 0xFE, 0x11}));
        assertEquals("", BootLoader.getByteArrayName(new byte[]{(byte) 0xFE, 0x12}));
        assertEquals("", BootLoader.getByteArrayName(new byte[]{}));
    }

    @Test
    public void bootInfoAndVersionsAreLogged() {
        // The product name sits at offset 2 and the version at 12; the six serial bytes at 32 are
        // logged as three dash-separated groups of two hex bytes.
        byte[] info = new byte[38];
        System.arraycopy("P58".getBytes(StandardCharsets.US_ASCII), 0, info, 2, 3);
        System.arraycopy("2.7.1".getBytes(StandardCharsets.US_ASCII), 0, info, 12, 5);
        info[21] = (byte) 0xC8;
        System.arraycopy(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F}, 0, info, 32, 6);
        BootLoader.bootInfoReader(info);

        byte[] reply = new byte[25];
        reply[0] = (byte) 0xFE;
        reply[1] = 0x04;
        // The version text starts at offset 5 as two 10-character fields, logged with their
        // trailing spaces.
        System.arraycopy("1.0.0-old 1.1.0-new ".getBytes(StandardCharsets.US_ASCII), 0, reply, 5, 20);
        BootLoader.writeProcessVersions(reply, BootLoader.getByteArrayName(Arrays.copyOf(reply, 2)));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("@@@@")) logged.add(item.msg);
        assertTrue(logged.contains("Product Name: P58"));
        assertTrue(logged.contains("Product Version: 2.7.1"));
        assertTrue(logged.contains("Serial Number: 0A1B-2C3D-4E5F"));
        assertTrue(logged.contains("processResponse: oldVersion 1.0.0-old "));
        assertTrue(logged.contains("processResponse: newVersion 1.1.0-new "));
        // Each byte becomes two upper-case digits, with negative bytes read as 0x80 to 0xFF.
        assertEquals("00FF7F80", BootLoader.bytesToHex(new byte[]{0, -1, 127, -128}));
    }
}
