/*
 * Turns text, images and barcodes into printer bytes and sends them to a network printer over TCP.
 * Text goes through ConvertText and 32-character chunking, and barcodes get setting bytes wrapped
 * around their text; every path ends in printToWifi. printToWifi joins the chunks and cuts them
 * into 1024-byte packets. On a new thread it hands each packet to trySocket, which retries
 * socketPrinterWifi. socketPrinterWifi opens a fresh socket and sends one packet wrapped by
 * modbus.SendData. It waits up to 10 s for the reply and maps its command byte to a number that
 * tells the sender whether to move on.
 */
package com.appspot.usbhidterminal;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Builds printer byte streams for text, images and barcodes, and sends them over TCP in 1024-byte
 * packets, with one connection per packet. The streams and flags are fields, so each call to
 * socketPrinterWifi overwrites them, and printToWifi sends the jobs of one instance one at a time.
 */
public class WifiPrinter {
    /**
     * Shared PrintBit used for images and digit conversion; PrintTextByteConverter creates its own
     * local instance instead.
     */
    PrintBit pb;
    /**
     * The stream fields are replaced on each connection in socketPrinterWifi and closed by its
     * timeout task, so they refer to the most recent connection.
     */
    DataOutputStream dataOutputStream = null;
    DataInputStream dataInputStream;
    OutputStream outputStream;
    InputStream inputStream;


    /**
     * Both flags are only set to false in this class and never read here.
     */
    boolean flagClient = false;
    boolean flagClientJ = false;
    /**
     * Keeps the read loop in socketPrinterWifi running; a recognized reply, an unknown reply or
     * the 10 s timeout task clears it.
     */
    boolean timeoutOrSuccessFlag = true;

    private int responsePacketNumber = 0;
    /**
     * Data text of the last decoded reply, checked for "Ok" when a packet is acknowledged.
     */
    private String responseData = "";
    /**
     * Set true when a reply ends the wait with a result, false after a timeout, an I/O error or an
     * unknown reply; not read in this class.
     */
    boolean responseFlag = false;
    /**
     * Wraps outgoing packets and decodes replies; the same instance serves every packet.
     */
    private Modbus modbus = new Modbus();

    private String TAG = "@@@@ WIFI_PRINTER";

    public WifiPrinter() {
        pb = new PrintBit();
    }

    /**
     * Sending happens on a background thread, so this returns before any byte reaches the printer
     * and reports no outcome.
     */
    public void printStringWIFI(String printString, int bold, int blackBack, String alignment, int size, String ip, int port) {
        printToWifi(PrintTextByteConverter(printString, bold, blackBack, alignment, size), ip, port);
    }

    /**
     * Stops at the first result other than -1 or 0xFFFF, with at most ten tries and a 50 ms pause
     * after each failed one. It returns the last result, so -1 after ten failures. An interrupt
     * during the pause is only logged, and the next try goes ahead.
     */
    public int trySocket(byte[] arrayToSend, String ip, int port, int CMD, int packetNumber) {
        int v = -1;
        final int tryNumber = 10;
        for (int i = 0; i < tryNumber; i++) {
            v = socketPrinterWifi(ip, port, arrayToSend, CMD, packetNumber);
            if (v != -1 && v != 0xFFFF) {
                break;
            }

            try {
                Log.i(TAG, "trySocket: try " + i);
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Joins the three values with underscores, e.g. ("Tea", 2, 150) gives "Tea_2_150".
     */
    public String getProductString(String name, int count, int price) {
        StringBuffer tmpBuffer;
        tmpBuffer = new StringBuffer();
        tmpBuffer.append(name);
        tmpBuffer.append("_");
        tmpBuffer.append(count);
        tmpBuffer.append("_");
        tmpBuffer.append(price);

        return tmpBuffer.toString();
    }


    /**
     * A path to a file that does not exist prints nothing. With scaled false, the image is decoded
     * once only to read its own width and height, which are then passed to printImage as the
     * target size.
     */
    public void printFromImagePathWIFI(String imagePath, int width, int height, boolean scaled, String align, String ip, int port) {
        Bitmap tempBMP;
        byte[] imageBytes;
        File file = new File(imagePath);
        if (file.exists()) {
            String imageAbsolutePath = file.getAbsolutePath();

            if (scaled) {
                imageBytes = printImage(imageAbsolutePath, width, height, align);
            } else {
                tempBMP = BitmapFactory.decodeFile(imagePath);
                imageBytes = printImage(imageAbsolutePath, tempBMP.getWidth(), tempBMP.getHeight(), align);

            }
            // Wrapped in a list only because printToWifi takes one; printToWifi joins and
            // packetizes the bytes itself.
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            list.add(imageBytes);
            printToWifi(list, ip, port);
        }
    }


    public void printBarcodeStringWIFI(String barcode, int position, int width, int height, int type, String ip, int port) {
        byte[] barcodeByte = getBarcodeByteArrayFromBarcodeText(barcode, position, width, height, type);
        // printToWifi joins and re-splits any list it gets, so this pre-split yields the same
        // 1024-byte layout it would produce anyway.
        ArrayList<byte[]> printArray = bytesToPacketsArray(barcodeByte);
        printToWifi(printArray, ip, port);
    }

    /**
     * An empty list starts no thread. Callers get no result or error back, because all sending
     * happens on the new thread.
     */
    public void printToWifi(final ArrayList<byte[]> data, final String ip, final int port) {

        if (!data.isEmpty()) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Joining first puts packet borders every 1024 bytes, whatever the sizes of
                    // the individual chunks.
                    byte[] bytes = arrayListOfByteArrayToArrayOfBytes(data);

                    ArrayList<byte[]> dataToSend = bytesToPacketsArray(bytes);


                    // i is the packet being sent and j is the last result from trySocket; j starts
                    // at 0 so the loop runs at least once.
                    int i = 0, j = 0;

                    // The streams and flags are fields, so one WifiPrinter sends one job at a time.
                    // The printer acknowledges each packet with its number; resend until it does.
                    synchronized (WifiPrinter.this) {
                        // The loop ends when a packet fails for good with -1, when a result is not
                        // below the packet count (0xFFFF, or a status code such as 111 on a short
                        // job), or after the last packet.
                        while (j != -1 && j < dataToSend.size()) {
                            // Needed because j stays below the packet count after the last
                            // acknowledgement: with 3 packets the replies 0, 1, 2 leave j at 2 and
                            // i at 3.
                            if (!(i < dataToSend.size())) {
                                break;
                            }

                            Log.i(TAG, "run: packet " + i);

                            byte[] dataBytes = dataToSend.get(i);

                            // Command 0x64 (100) is one of those whose 0x6E reply must contain
                            // "Ok" to count as an acknowledgement.
                            j = trySocket(dataBytes, ip, port, 0x64, i);

                            // Only a result equal to this packet's own index moves on; any other
                            // value such as 111 resends the same packet.
                            if (j == i) {
                                i++;
                            }
                            if (j == -1 || j == 0xFFFF) {
                                Log.i(TAG, "run: j == -1");
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Returns packetNumber when a 0x6E reply with "Ok" answers command 100, 107 or 99. For 0x6F,
     * 0x71, 0x6B, 0x72, 0x73 and 0x49 it returns the reply code itself, e.g. 0x6F gives 111.
     * Unknown codes, timeouts and I/O errors give -1.
     */
    public int socketPrinterWifi(String ip, int port, byte[] bytes, int CMD, int packetNumber) {

        // A one-element array so the timeout task, an inner class, can write the result.
        int[] v = new int[1];
        v[0] = -1;

        Socket socket = new Socket();
        // Reset for every attempt because the previous reply or timeout left it false.
        timeoutOrSuccessFlag = true;

        // A new timer per call, cancelled before returning, so a pending timeout is discarded once
        // this call ends.
        Timer timer = new Timer();

        try {
            Log.i(TAG, "counter log : 1 packet " + packetNumber);

            flagClient = false;
            flagClientJ = false;

            // Waits at most 1000 ms; a refused or timed-out connect throws IOException and ends in
            // the catch below.
            socket.connect(new InetSocketAddress(ip, port), 1000);

            // One read fills at most 1100 bytes of this buffer.
            byte[] bufferedBytes = new byte[1100];

            if (socket.isConnected()) {

                inputStream = socket.getInputStream();
                dataInputStream = new DataInputStream(inputStream);
                outputStream = socket.getOutputStream();
                dataOutputStream = new DataOutputStream(outputStream);

                // Only the low 8 bits of packetNumber go into the packet, so packet 257 is sent as
                // 1, while the returned value keeps the full int.
                byte[] b = modbus.SendData(bytes, (byte) CMD, 0, 0, (byte) packetNumber, (byte) 0, (byte) 0);
                dataOutputStream.write(b);
                dataOutputStream.flush();


                Log.i(TAG, "counter log : 2 packet " + packetNumber);

                // closes the connection if no response arrives in time
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Closing the socket makes the blocked read below throw, which lands in
                        // the catch with the result left at -1.
                        try {
                            //response time out
                            responseFlag = false;
                            timeoutOrSuccessFlag = false;
                            if (dataOutputStream != null) {
                                dataOutputStream.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (socket != null) {
                                socket.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        v[0] = -1;
                    }
                }, 10000);


                // One pass per reply; every branch except an unconfirmed 0x6E clears the flag, so
                // one read usually ends the loop.
                while (timeoutOrSuccessFlag == true) {

                    if (socket.isConnected()) {
                        // Blocks until data arrives or the timeout task closes the socket.
                        dataInputStream.read(bufferedBytes);
                        Log.i(TAG, "counter log : 3 packet " + packetNumber);

                        ContentValues content = modbus.DecodeDataRecieved(bufferedBytes);
                        // The decoded command byte picks the result below, and the Data text is
                        // kept for the "Ok" check.
                        int response = (int) content.get("CMD");
                        Log.i(TAG, "socketPrinterWifi: Data " + content.get("Data"));
                        responseData = content.get("Data").toString();

                        byte[] byteRec = responseData.getBytes();
                        Log.i(TAG, "socketPrinterWifi: bytes " + Arrays.toString(byteRec));

                        Log.i(TAG, "counter log : 4 packet " + packetNumber);

                        Log.i(TAG, "socketPrinterWifi: " + responseData);

                        // 0x6E counts only for commands 100, 107 and 99 and only when its data
                        // contains "Ok"; otherwise the flag stays set and the loop goes on.
                        if (response == 0x6E) {
                            if (CMD == 100 || CMD == 107 || CMD == 99) {
                                if (responseData.contains("Ok")) {
                                    responseFlag = true;
                                    timeoutOrSuccessFlag = false;
                                    v[0] = packetNumber;
                                }
                            } else {
                                responseFlag = false;
                            }
                        } else if (response == 0x6F) {
                            // Each of these codes ends the wait and returns the code itself, e.g.
                            // 0x71 returns 113.
                            responseFlag = true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 111;
                        } else if (response == 0x71) {
                            Log.i(TAG, "socketPrinterWifi: " + responseData);

                            responseFlag=true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 113;
                        } else if (response == 0x6B) {
                            responseFlag=true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 107;
                        } else if (response == 0x72) {
                            responseFlag = true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 114;
                        } else if (response == 0x73) {
                            responseFlag = true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 115;
                        } else if (response == 0x49) {
                            responseFlag = true;
                            timeoutOrSuccessFlag = false;
                            v[0] = 0x49;
                        } else {
                            // Any other reply code ends the wait with -1, which trySocket treats
                            // as a failed try.
                            responseFlag = false;
                            timeoutOrSuccessFlag = false;
                            v[0] = -1;
                        }

                    }
                    // Streams and socket are closed after every pass, so each packet uses its own
                    // connection.
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (socket.isConnected()) {
                        socket.close();
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error sets -1 unless the socket was already closed; in that case the earlier
            // value stands, such as the -1 written by the timeout task.
            Log.i(TAG, "createSocket: " + e.getLocalizedMessage());
            responseFlag = false;
            flagClientJ = false;

            if (!socket.isClosed()) {
                v[0] = -1;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        timer.cancel();

        return v[0];
    }

    /**
     * Returns the bytes from WifiPrintUtils.CheckSettings first, then one array per printed line
     * of up to 32 characters, each with byte 32 set to 0x0D. Example: a 70-character line becomes
     * pieces of 32, 32 and 6 characters.
     */
    public ArrayList<byte[]> PrintTextByteConverter(String txt, int bold, int blackBack, String Alignment, int size) {


        // This local PrintBit shadows the field of the same name.
        PrintBit pb = new PrintBit();
        ArrayList<byte[]> arrPrint = new ArrayList<>();
        String text = ConvertText(txt);
        String EnterSplit[];
        String[] Settings1 = new String[4];
        Settings1[0] = bold + "";
        Settings1[1] = blackBack + "";
        Settings1[2] = Alignment;
        Settings1[3] = size + "";

        // String.split drops trailing empty strings, so text made only of newlines gives an empty
        // array, handled below; text without a newline gives one element.
        EnterSplit = text.split("\n"); //Split By Enter

        byte[] Settings = WifiPrintUtils.CheckSettings(Settings1);

        //Checking Array Length
        if (EnterSplit.length == 0) {
            // Falls back to the whole text as one line, e.g. "\n\n" is then chunked as a
            // two-character line.
            EnterSplit = new String[1];
            EnterSplit[0] = text;
        }
        arrPrint.add(Settings);

        for (String aNewString : EnterSplit) {

            int flgLen = aNewString.length();
            char[] cStr, c; //Characters
            int indexStrArr = 0, indexLen = 0, cntArr = 0, strIndex = 0; //StringIndex
            String[] strArr;

            cStr = aNewString.toCharArray();

            // number of 32-character lines needed for this line
            if (aNewString.length() % 32 == 0) {
                strArr = new String[(aNewString.length() / 32)];
            } else {
                strArr = new String[(aNewString.length() / 32) + 1];
            }

            if (flgLen != 0) {
                // Consumes the line in 32-character pieces: indexLen walks cStr and strIndex fills
                // strArr in order.
                while (flgLen != 0) {
                    if (flgLen >= 32) {
                        c = new char[32];
                        flgLen -= 32;
                        for (int i = 0; i < 32; i++) {
                            c[i] = cStr[indexLen];
                            indexLen++;
                        }
                        strArr[strIndex] = String.valueOf(c);
                        strIndex++;
                    } else {
                        c = new char[32];
                        cntArr = flgLen;
                        flgLen = 0;
                        // Shrinks the buffer to the remaining count so the last piece carries no
                        // padding characters.
                        c = Arrays.copyOf(c, cntArr);
                        for (int i = 0; i < cntArr; i++) {
                            c[i] = cStr[indexLen];
                            indexLen++;
                        }
                        strArr[strIndex] = String.valueOf(c);
                        strIndex++;
                    }
                }
                for (int i = 0; i <= strArr.length - 1; i++) {
                    // indexStrArr always equals i here. AddToPrinter must return at least 33
                    // bytes, because index 32 is overwritten with 0x0D.
                    byte[] bytesTextPrint = pb.AddToPrinter(strArr[indexStrArr]);
                    bytesTextPrint[32] = 0x0D;
                    arrPrint.add(bytesTextPrint);
                    indexStrArr++;
                }
            } else {
                //Fill From Bytes for After Enter
                char c1[] = new char[32];
                // An empty line, such as the middle of "a\n\nb", is sent as 32 spaces so it still
                // yields one line entry.
                for (int i = 0; i < 32; i++) {
                    c1[i] = ' ';
                }
                String[] s1 = new String[1];
                s1[0] = String.valueOf(c1);
                for (int i = 0; i <= s1.length - 1; i++) {
                    byte[] bytesTextPrint = pb.AddToPrinter(s1[indexStrArr]);
                    bytesTextPrint[32] = 0x0D;
                    arrPrint.add(bytesTextPrint);
                    indexStrArr++;
                }
            }
        }
        return arrPrint;


    }

    /**
     * Concatenates in list order: it sums the lengths first to size the result, then copies byte
     * by byte. An empty list gives a zero-length array; a null element throws.
     */
    public static byte[] arrayListOfByteArrayToArrayOfBytes(ArrayList<byte[]> list) {
        Log.i("@@@@", "arrayListOfByteArrayToArrayOfBytes: ");
        int length = 0;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            length += list.get(i).length;
        }
        byte[] byteArray = new byte[length];
        for (int i = 0; i < list.size(); i++)
            for (int j = 0; j < list.get(i).length; j++) {
                byteArray[index] = list.get(i)[j];
                index++;
            }
        Log.i("@@@@", "arrayListOfByteArrayToArrayOfBytes: ");
        return byteArray;
    }


    public byte[] printImage(String imageURI, int width, int height, String align) {

        // Scaling and conversion are left to the shared PrintBit; only its buffered bytes are
        // returned.
        ByteArrayOutputStream imageByteArray = pb.print_image_scaled(imageURI, width, height, align);
        return imageByteArray.toByteArray();

    }

    /**
     * Cuts the bytes into full 1024-byte packets followed by one remainder packet. Example: 2500
     * bytes give 1024, 1024 and 452; a length that is a multiple of 1024, including 0, ends with
     * an empty packet.
     */
    public static ArrayList<byte[]> bytesToPacketsArray(byte[] bytes) {
        Log.i("@@@@", "bytesToPacketsArray: ");
        int numberOfPackets;
        numberOfPackets = bytes.length / 1024;
        ArrayList<byte[]> data = new ArrayList();

        if (numberOfPackets > 0) {
            for (int i = 0; i < numberOfPackets; i++) {
                data.add(Arrays.copyOfRange(bytes, i * 1024, (i + 1) * 1024));
            }
        }
        // The end index works out to bytes.length, so this takes everything after the full
        // packets.
        data.add(Arrays.copyOfRange(bytes, numberOfPackets * 1024, numberOfPackets * 1024 + bytes.length % 1024));

        Log.i("@@@@", "bytesToPacketsArray: ");
        return data;

    }

    /**
     * For text of n characters the layout is 0x1B 0x40 at 0-1, the 15 setting bytes at 2-16, the
     * text from 17, and 0x1B 0x40 in the last two places, n + 20 bytes in all. Example: "12:34"
     * gives the text "1234" and a 24-byte array.
     */
    public byte[] getBarcodeByteArrayFromBarcodeText(String barcode, int position, int width, int height, int type) {
        byte[] setBar = barcodeSetting(position, height, width, type);

        String[] AppsData;
        // Colons are removed by splitting on them and joining the pieces back together.
        AppsData = barcode.split(":");
        String temp = "";
        for (int i = 0; i < AppsData.length; i++) {
            temp = temp + AppsData[i];
        }

        byte[] finalBarcode = new byte[temp.length() + setBar.length + 5];
        finalBarcode[0] = 0x1B;
        finalBarcode[1] = 0x40;
        //Setting Barcode Text
        byte[] temparray = temp.getBytes();
        //Setting Barcode
        int L_B = setBar.length;
        int barcodetemp = 0;
        for (int i = 0; i < setBar.length; i++) {
            finalBarcode[i + 2] = setBar[i];
        }
        //Adding Barcode After Barcode Settings
        for (int j = 0; j < temparray.length; j++) {
            finalBarcode[L_B + j + 2] = temparray[barcodetemp];
            barcodetemp++;
        }

        // The 0 after the text comes from array initialisation at index text length + 17.
        finalBarcode[temp.length() + setBar.length + 3] = 0x1B;
        finalBarcode[temp.length() + setBar.length + 4] = 0x40;
        return finalBarcode;
    }

    /**
     * Characters that Integer.valueOf accepts as a single digit, including decimal digits of other
     * scripts, are replaced by the pb.arabicToDecimal result taken as an integer. Its low 8 bits
     * are appended as decimal text. All other characters are copied unchanged.
     */
    private String ConvertText(String str) {

        char[] charr = str.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < charr.length; i++) {
            String chStr = String.valueOf(charr[i]);
            if (CheckIntBool(chStr)) {
                charr[i] = (char) Integer.valueOf(pb.arabicToDecimal(chStr)).intValue();
                sb.append(charr[i] & 0xff);
            } else {
                sb.append(charr[i]);
            }
        }

        return sb.toString();
    }

    /**
     * True when Integer.valueOf accepts the string; since it is only given one-character strings,
     * only digits qualify.
     */
    private boolean CheckIntBool(String str) {
        try {
            Integer.valueOf(str);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns 15 bytes in fixed order with alignment first and the type command last, so the text
     * that getBarcodeByteArrayFromBarcodeText places right after it follows the type byte. Each
     * argument keeps only its low 8 bits, e.g. a height of 300 becomes 44.
     */
    byte[] barcodeSetting(int pos_bar, int H_bar, int W_bar, int simbol_bar) {
        byte[] barcodePrintSetting = new byte[15];

        barcodePrintSetting[3] = 0x1D;         // Print HRI Bar Code
        barcodePrintSetting[4] = 0x48;
        barcodePrintSetting[5] = (byte) (pos_bar & 0xFF);
        barcodePrintSetting[6] = 0x1D;         // Set Bar Hight
        barcodePrintSetting[7] = 0x68;
        barcodePrintSetting[8] = (byte) (H_bar & 0xFF);

        barcodePrintSetting[9] = 0x1D;         // Set Bar Width
        barcodePrintSetting[10] = 0x77;
        barcodePrintSetting[11] = (byte) (W_bar & 0xFF);

        barcodePrintSetting[12] = 0x1D;         // Set Barcode Type
        barcodePrintSetting[13] = 0x6B;
        barcodePrintSetting[14] = (byte) (simbol_bar & 0xFF);
        barcodePrintSetting[0] = 0x1B;         // Set Text Alignment
        barcodePrintSetting[1] = 0x61;
        barcodePrintSetting[2] = 0x01;

        return barcodePrintSetting;
    }
}
