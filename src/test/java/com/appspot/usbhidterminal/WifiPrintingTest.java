/*
 * Runs print and display jobs through WifiPrinter, PrintFactor and WifiDisplay against a StandIn
 * device listening on a free loopback port, then compares what the device received byte for byte.
 * setUp reserves a temporary path and a port and starts the device, which appends every packet it
 * gets to that file and reports one text line per packet. awaitPrinted blocks until the given
 * total of packets has been reported and then reads the whole file. The file and the line count
 * grow across all jobs in one test, so later checks slice off what earlier jobs already wrote.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Prints and displays through the app's classes against the device stand-in (stubs/standin),
 * started as its own program on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiPrintingTest {

    private static final String IP = "127.0.0.1";
    /**
     * Mixes Persian letters, Latin words, a line break and Persian digits, so one string exercises
     * right-to-left text, Latin text and digit mapping together.
     */
    private static final String PERSIAN_LATIN = "\u0633\u0644\u0627\u0645 Hello\nPrinter \u06f1\u06f2\u06f3";

    private StandIn device;
    private File printed;
    private int port;

    @Before
    public void setUp() throws Exception {
        printed = File.createTempFile("printed", ".bin");
        // Only the unique name is kept; the file is removed so that it ends up holding nothing but
        // the bytes the device writes into it.
        printed.delete();
        port = StandIn.freePort();
        // In printer mode the device is handed the port to listen on and the path to append
        // received bytes to.
        device = new StandIn("WifiDevice", "printer", String.valueOf(port), printed.getPath());
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /**
     * packets is a running total since the device started, not a count for the latest job; the
     * returned bytes likewise include every earlier job.
     */
    private byte[] awaitPrinted(int packets) throws Exception {
        assertEquals(packets, device.awaitLines(packets).size());
        return Files.readAllBytes(printed.toPath());
    }

    // Dot (x, y) of an ESC * raster made of 24-dot bands, each 5 header bytes, 3 bytes a column and '\n'
    private static boolean dot(byte[] raster, int start, int width, int x, int y) {
        // Each band is 5 header bytes, 3 bytes per column and a trailing newline, so band k starts
        // k * (width * 3 + 6) bytes after start; for width 24, start 10 and y = 30 that is 10 + 1
        // * 78 = 88.
        int band = start + (y / 24) * (5 + width * 3 + 1);
        // Within a column the 24 dots are 3 bytes stacked top to bottom; y = 30 gives y % 24 = 6,
        // so byte 0 of that column.
        int slice = raster[band + 5 + x * 3 + (y % 24) / 8];
        // The top dot of each byte is its highest bit, so y = 30 tests 0x80 >> 6, which is 0x02.
        return (slice & (0x80 >> (y % 8))) != 0;
    }

    @Test
    public void printStringSendsSettingsThenOneLinePer32Characters() throws Exception {
        WifiPrinter printer = new WifiPrinter();
        // The expected bytes come from the same converter with the same arguments, so this checks
        // that printStringWIFI sends exactly the converted list, joined in order.
        ArrayList<byte[]> expected = printer.PrintTextByteConverter(PERSIAN_LATIN, 1, 0, "rtl", 1);

        printer.printStringWIFI(PERSIAN_LATIN, 1, 0, "rtl", 1, IP, port);

        byte[] received = awaitPrinted(1);
        assertArrayEquals(WifiPrinter.arrayListOfByteArrayToArrayOfBytes(expected), received);
        // The converted list has three entries for this text.
        assertEquals(3, expected.size());
        // The stream opens with ESC @, the ESC/POS printer reset.
        assertEquals(27, received[0]);
        assertEquals(64, received[1]);
        // Followed by ESC E 1, emphasized printing on.
        assertArrayEquals(new byte[]{27, 69, 1}, Arrays.copyOfRange(received, 2, 5));
        for (int line = 0; line < 2; line++) {
            // Text rows start at byte 14 and are 33 bytes each: 32 characters then a carriage
            // return, which puts the returns at bytes 46 and 79.
            assertEquals(0x0D, received[14 + line * 33 + 32]);
        }
        // Latin words as they are, digits as the printer's digit glyphs
        assertTrue(new String(received, "ISO-8859-1").contains("Hello"));
        // ISO-8859-1 turns each byte into one char, so byte values can be matched as text; the
        // digit bytes come before Printer, which shows the line is not sent in its typed order.
        assertTrue(new String(received, "ISO-8859-1").contains("\u0081\u0082\u0083 Printer"));
    }

    /**
     * Writes a 24 by 24 PNG to a temporary file and returns its path, because the printer methods
     * read pictures from a path.
     */
    private String writePicture() throws Exception {
        // 24 x 24, left half black
        Bitmap picture = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < 24; y++) for (int x = 0; x < 12; x++) picture.setPixel(x, y, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), png.toByteArray());
        return file.getPath();
    }

    @Test
    public void printImageSendsRasterWithDotsWhereThePictureIsDark() throws Exception {
        String path = writePicture();
        WifiPrinter printer = new WifiPrinter();

        // The 0, 0 size and false are passed alongside the file, and the 24-column band checked
        // below shows the picture was printed at its own width.
        printer.printFromImagePathWIFI(path, 0, 0, false, "left", IP, port);
        byte[] left = awaitPrinted(1);
        // ESC @ resets, ESC 3 0 sets a line spacing of 0, and from byte 10 ESC * 33 starts a
        // 24-dot band whose width is nL + 256 * nH = 24 + 0.
        assertArrayEquals(new byte[]{27, 64, 27, 0x33, 0, 27, 55, 10, (byte) 130, 10, 27, '*', 33, 24, 0},
                Arrays.copyOfRange(left, 0, 15));
        // One band only: 15 header bytes, 24 columns of 3 bytes and a newline, 88 bytes in total.
        assertEquals(15 + 24 * 3 + 1, left.length);
        for (int y = 0; y < 24; y++) {
            // Columns 0 and 11 are the edges of the black half and must be dark on every row; 12
            // and 23 are in the white half.
            assertTrue(dot(left, 10, 24, 0, y) && dot(left, 10, 24, 11, y));
            assertTrue(!dot(left, 10, 24, 12, y) && !dot(left, 10, 24, 23, y));
        }

        // center: 178 blank columns before the picture, in a 202-column band
        printer.printFromImagePathWIFI(path, 24, 24, true, "center", IP, port);
        byte[] both = awaitPrinted(2);
        // Cuts away the first job's 88 bytes so that offsets count from the start of the second
        // job.
        byte[] center = Arrays.copyOfRange(both, left.length, both.length);
        assertArrayEquals(new byte[]{27, '*', 33, (byte) 202, 0}, Arrays.copyOfRange(center, 10, 15));
        // The picture fills columns 178 to 201 (178 + 24 = 202): 177 is padding, 178 is its first
        // black column, and 190 = 178 + 12 is its first white one.
        assertTrue(!dot(center, 10, 202, 177, 5) && dot(center, 10, 202, 178, 5) && !dot(center, 10, 202, 190, 5));

        // right, scaled to 48 x 48: two bands of 380 columns, the picture in the last 48, in 3 packets
        printer.printFromImagePathWIFI(path, 48, 48, true, "right", IP, port);
        // Five packets in all: one each for the first two jobs and three for this one.
        byte[] all = awaitPrinted(5);
        // Skips the first job and the centered job, which is 10 + 5 + 606 + 1 = 622 bytes.
        byte[] right = Arrays.copyOfRange(all, left.length + 10 + 5 + 202 * 3 + 1, all.length);
        // The width 380 is written as 124 + 1 * 256.
        assertArrayEquals(new byte[]{27, '*', 33, 124, 1}, Arrays.copyOfRange(right, 10, 15));
        // Two bands of 5 + 1140 + 1 bytes plus the 10-byte header make 2302 bytes, sent as 1024,
        // 1024 and 254.
        assertEquals(10 + 2 * (5 + 380 * 3 + 1), right.length);
        // Row 40 lies in the second band; the 48-column picture covers 332 to 379, so 331 is
        // padding, 340 is black and 370 is past the black half, which ends at 355.
        assertTrue(!dot(right, 10, 380, 331, 40) && dot(right, 10, 380, 340, 40) && !dot(right, 10, 380, 370, 40));
    }

    @Test
    public void printBarcodeSendsSettingAndTextWithoutColons() throws Exception {
        // Barcode text, then 2 for ESC/POS GS H, 3 for GS w, 80 for GS h and 73 for GS k.
        new WifiPrinter().printBarcodeStringWIFI("12:34:56", 2, 3, 80, 73, IP, port);

        byte[] received = awaitPrinted(1);
        // Reset, ESC a 1 centering, GS H 2, GS h 80, GS w 3, GS k 73, the digits with the colons
        // removed, a NUL terminator and a final reset.
        assertArrayEquals(new byte[]{27, 64, 27, 0x61, 1, 0x1D, 0x48, 2, 0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x6B, 73,
                '1', '2', '3', '4', '5', '6', 0, 27, 64}, received);
    }

    @Test
    public void invoiceQueuesTableBarcodeAndLineFeedAndSendEmptiesTheQueue() throws Exception {
        // PrintFactor is a shared instance that queues each send call until sendPrintWIFI
        // transmits the whole queue.
        PrintFactor factor = PrintFactor.getInstance();
        factor.sendBorderInfoWIFI("10_8_10");
        // Fields are split on underscores: two rows of name, count and amount.
        factor.sendtablewithBorder("\u0646\u0627\u0646_2_5000_Milk_1_12000");
        // Barcode text followed by the same four settings that getBarcodeByteArrayFromBarcodeText
        // takes below.
        factor.sendPrintBarcode("12:34_2_3_80_73");
        factor.sendLinefeadWIFI();
        factor.sendPrintWIFI(IP, port);

        byte[] received = awaitPrinted(1);
        String text = new String(received, "ISO-8859-1");
        byte[] barcode = PrintFactor.getBarcodeByteArrayFromBarcodeText("12:34", 2, 3, 80, 73);
        assertEquals(27, received[2]);
        assertEquals(0x33, received[3]);
        assertEquals((byte) 218, received[5]);
        assertTrue(text.contains("Milk"));
        // 5000 and 12000 appear as the same digit bytes the text test showed, 0x80 plus each
        // digit, for Latin digits too.
        assertTrue(text.contains("\u0085\u0080\u0080\u0080"));
        assertTrue(text.contains("\u0081\u0082\u0080\u0080\u0080"));
        // The last barcode.length + 1 bytes must be the barcode and then the line feed, so the
        // queue keeps its call order.
        byte[] tail = Arrays.copyOfRange(received, received.length - barcode.length - 1, received.length);
        assertArrayEquals(barcode, Arrays.copyOf(tail, barcode.length));
        assertEquals(0x0a, tail[barcode.length]);

        // the queue was emptied, and a layout that does not fill the 32-wide row queues no table
        factor.sendBorderInfoWIFI("10_8_8");
        factor.sendtablewithBorder("\u0646\u0627\u0646_2_5000_Milk_1_12000");
        factor.sendLinefeadWIFI();
        factor.sendPrintWIFI(IP, port);
        byte[] all = awaitPrinted(2);
        // The second job adds only 0x0a, so the earlier items were cleared after sending and the
        // 10_8_8 table added nothing.
        assertArrayEquals(new byte[]{0x0a}, Arrays.copyOfRange(all, received.length, all.length));
    }

    @Test
    public void qrRasterFollowsTheQrCodesDarkModules() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        Bitmap qr = WifiPrintUtils.QRGEncoderR("\u0641\u0627\u06a9\u062a\u0648\u0631 1234");
        // QRGEncoderR yields a 370 by 370 bitmap.
        assertEquals(370, qr.getWidth());

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(PrintFactor.getPrintQRByteArrayFromBitmap(qr));
        new WifiPrinter().printToWifi(list, IP, port);

        // 16 bands of 1116 bytes after a 10-byte header go as 18 packets
        byte[] received = awaitPrinted(18);
        // 370 rows need 16 bands (15 * 24 = 360 falls short), so 10 + 16 * 1116 = 17866 bytes,
        // which is 17 full packets of 1024 and one of 458.
        assertEquals(10 + 16 * (5 + 370 * 3 + 1), received.length);
        int dark = 0;
        for (int y = 0; y < 370; y++) {
            for (int x = 0; x < 370; x++) {
                boolean black = qr.getPixel(x, y) == Color.BLACK;
                // Every pixel must map to the same dot; the 14 padding rows of the last band are
                // never checked.
                assertEquals(black, dot(received, 10, 370, x, y));
                if (black) dark++;
            }
        }
        // More than a quarter of the modules are dark, so the match above cannot come from an
        // all-white raster.
        assertTrue(dark > 370 * 370 / 4);
    }

    @Test
    public void packetsGoOneAfterAnotherAndNothingListeningGivesMinusOne() throws Exception {
        byte[] data = new byte[2500];
        // The cast wraps every 256, so the content of each packet differs and a misordered packet
        // would fail the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);
        WifiPrinter printer = new WifiPrinter();
        printer.printToWifi(list, IP, port);

        assertArrayEquals(data, awaitPrinted(3));
        // Packets are at most 1024 bytes and go in order: 2500 = 1024 + 1024 + 452, each with
        // command 100, the 0x64 passed to trySocket below.
        assertEquals(Arrays.asList("packet 1: command 100, 1024 bytes", "packet 2: command 100, 1024 bytes",
                "packet 3: command 100, 452 bytes"), device.awaitLines(3));

        device.stop();
        // With the device stopped nothing accepts the connection, and trySocket returns -1.
        assertEquals(-1, printer.trySocket(new byte[]{1}, IP, port, 0x64, 0));
    }

    @Test
    public void jobsOfOnePrinterDoNotMixAndABareOkAcknowledges() throws Exception {
        byte[] first = new byte[1500];
        byte[] second = new byte[1500];
        Arrays.fill(first, (byte) 'a');
        Arrays.fill(second, (byte) 'b');
        WifiPrinter printer = new WifiPrinter();
        printer.printToWifi(new ArrayList<>(List.of(first)), IP, port);
        // Two 1500-byte jobs to one printer, each sent as 1024 + 476 bytes, four packets in all.
        printer.printToWifi(new ArrayList<>(List.of(second)), IP, port);

        String received = new String(awaitPrinted(4), "ISO-8859-1");
        String a = "a".repeat(1500), b = "b".repeat(1500);
        // Either job may go first, but the bytes of one job are never interleaved with the
        // other's.
        assertTrue(received.equals(a + b) || received.equals(b + a));

        // Port 0 takes any free port on the loopback address, with room for one pending
        // connection.
        try (ServerSocket okPrinter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = okPrinter.accept()) {
                    socket.getInputStream().read(new byte[1100]);
                    // The reply is framed with Modbus.SendData and carries only the text Ok.
                    socket.getOutputStream().write(new Modbus().SendData("Ok".getBytes(), (byte) 0x6E, 0, 0, (byte) 0, (byte) 0, (byte) 0));
                } catch (IOException ignored) {
                }
            }).start();
            // After that bare acknowledgement trySocket returns its last argument, 5 here, not -1.
            assertEquals(5, printer.trySocket(new byte[]{1}, IP, okPrinter.getLocalPort(), 0x64, 5));
        }
    }

    @Test
    public void displayReceivesCommand107AndTheTwentyTwoSlots() throws Exception {
        device.stop();
        // Restarts the device on the same port in display mode, which reports decoded fields
        // instead of writing a file.
        device = new StandIn("WifiDevice", "display", String.valueOf(port));
        WifiDisplay display = new WifiDisplay();
        display.address = IP;
        display.port = port;

        // Text, 42, 1000, then 30 and 12, reported below as the minute and the hour.
        display.sendToWifiDisplay("\u0633\u0644\u0627\u0645", 42, 1000, 30, 12);

        // The word's four bytes are padded with spaces (32) to 16 positions, followed by 52 50,
        // the ASCII digits of 42; factor 3 232 is 1000 high byte first, since 3 * 256 + 232 =
        // 1000.
        assertEquals(Collections.singletonList("display: command 107, text 211 225 199 227 32 32 32 32 32 32 32 32 32"
                + " 32 32 32 52 50, hour 12, minute 30, factor 3 232"), device.awaitLines(1));
    }
}
