/*
 * Sends a fixed 22-byte record to a networked display. persianToASCII lays out up to 18 characters
 * of text with a right-aligned count, then hour, minute and a two-byte factor number.
 * intArrayToByteArray and the Utils helpers turn that record into packets, and sendToWifiDisplay
 * hands each packet to socketClient on a background thread. For each packet, socketClient opens a
 * new TCP connection to address and port and waits for the display to speak first. It writes the
 * packet, framed by modbus.SendData, only if the display's reply decodes to command 0x6E.
 */
package com.appspot.usbhidterminal;

import android.content.ContentValues;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiDisplay {
    public static final String TAG = "@@@@@@_@@@@_@@";
    DataOutputStream dataOutputStream = null;
    DataInputStream dataInputStream;
    boolean flagClient = false ;
    boolean flagClientJ = false ;
    InputStream inputStream;
    private Modbus modbus = new Modbus();
    /**
     * Public and read again for every packet, so callers can point later sends at another display.
     */
    public String address = "192.168.43.15";
    public int port = 8636;

    OutputStream outputStream;
    // Maps Persian letters and digits to the display's character codes
    private final HashMap<Character, Integer> persianASCII = new HashMap<Character, Integer>() {{
        put(' ', 32);
        put('آ', 194);
        put('ا', 0xc7);
        put('ب', 0xc8);
        put('پ', 0x81);
        put('ت', 0xca);
        put('ث',203);
        put('ج', 204);
        put('چ', 141);
        put('ح', 205);
        put('خ', 206);
        put('د', 207);
        put('ذ', 208);
        put('ر', 209);
        put('ز', 210);
        put('ژ', 142);
        put('س', 0xd3);
        put('ش', 0xd4);
        put('ص', 213);
        put('ض', 214);
        put('ط', 216);
        put('ظ', 217);
        put('ع', 0xda);
        put('غ', 0xdb);
        put('ف', 221);
        put('ق', 222);
        put('ک',0x98);
        put('گ',0x90);
        put('ل', 0xe1);
        put('م', 227);
        put('ن', 0xe4);
        put('و', 0xe6);
        put('ه',0xe5 );
        put('ی', 0xed);
        put('0', 48);
        put('1', 49);
        put('2', 50);
        put('3', 51);
        put('4', 52);
        put('5', 53);
        put('6', 54);
        put('7', 55);
        put('8', 56);
        put('9', 57);
    }};

    public void sendToWifiDisplay(final String text, final int count,final int factorNumber,final int min,final int hour) {

        // Each call runs on its own new thread and returns at once. socketClient is synchronized
        // on this instance, so only one connection is open at a time, but packets from overlapping
        // calls may interleave.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                // If the text has a character missing from persianASCII, or the count has a
                // non-digit, the map returns null. Unboxing that null throws NullPointerException,
                // which ends this thread before anything is sent.
                ArrayList<byte[]> arrayToSend = new ArrayList<>(intArrayToByteArray(persianToASCII(text, String.valueOf(count),factorNumber,min,hour)));
                arrayToSend = Utils.bytesToPacketsArray(Utils.arrayListOfByteArrayToArrayOfBytes(arrayToSend));
                for (int i = 0; i < arrayToSend.size(); i++) {
                    // 107 is the command byte given to modbus.SendData for every packet. A packet
                    // whose connection fails or gets another reply is only logged, and the loop
                    // moves on to the next packet.
                    socketClient(address, port, arrayToSend.get(i),107);

                }
            }
        }).start();
    }

    /**
     * Copies the ints into a 22-byte array through B_myMath.toByte. More than 22 inputs throws
     * ArrayIndexOutOfBoundsException, and fewer leave the remaining bytes zero.
     */
    public static ArrayList<byte[]> intArrayToByteArray(int[] arrayToSend) {
        byte[] byteArray = new byte[22];
        for (int i = 0; i < arrayToSend.length; i++) {
            byteArray[i] = B_myMath.toByte(arrayToSend[i]);

        }
        return Utils.bytesToPacketsArray(byteArray);
    }

    /**
     * Slots 0 to 17 hold the text, cut to 18 characters and padded with 32 (space). The count's
     * digits then overwrite the end of that field, right-aligned. Slot 18 is the hour, 19 the
     * minute, and 20 and 21 the factor number's high and low byte. Example: count 42 sets slot 16
     * to 52 and slot 17 to 50, and factor 1000 gives 3 and 232. A count longer than 18 characters
     * makes the index negative and throws.
     */
    public int[] persianToASCII(String persianText, String count,int factorNumber,int min, int hr) {
        int[] ascii = new int[22];
        int fullLength = Math.min(18,persianText.length());
        for (int i = 0; i < fullLength; i++) {
            Log.i(TAG, "persianToASCII: "+i);
            ascii[i] = persianASCII.get(persianText.charAt(i));

        }
        if(fullLength < 18){
            for (int i = 0; i < 18 - fullLength; i++) {
                ascii[i+ fullLength] = 32;
            }
        }
        for (int i = count.length(); i >0 ; i--) {
            ascii[18-i] = persianASCII.get(count.charAt(count.length()-i));

        }
        ascii[18] = hr;
        ascii[19] = min;
        ascii[20] = factorNumber / 256;
        ascii[21] = factorNumber % 256;
        return ascii;
    }
    /**
     * connect waits up to 5000 ms. The loop body runs at most once, because flagClient is set true
     * at its end. No read timeout is set, so the read waits until the display sends data or closes
     * the stream.
     */
    public synchronized void socketClient(final String ip,final int port,final byte[] bytes,final int CMD)
    {
        Socket socket = new Socket();
        try
        {
            Log.d(TAG,"packet : "+bytes.length+" "+B_myMath.byteToStr(bytes,0,bytes.length));
            flagClient = false ;
            flagClientJ = false ;
            byte[] bufferedBody = new byte[1100];
            socket.connect(new InetSocketAddress(ip, port),5000);
            char tries = 0;

            while (!(socket.isConnected()) && (tries < 100)) {
                Thread.sleep(1);
                tries++;
            }

            if (socket.isConnected())
            {
                inputStream  = socket.getInputStream();
                dataInputStream = new DataInputStream(inputStream);
                Log.d("socket", "socket is connected");
                while (!flagClient) {
                    int len  ;
                    len = dataInputStream.read(bufferedBody) ;
                    Log.d(TAG, "len = " + len);

                    // If the decoded reply has no CMD value, the int cast throws
                    // NullPointerException, which the catch below handles.
                    ContentValues respond = modbus.DecodeDataRecieved(bufferedBody);
                    int command = (int) respond.get("CMD");
                    String replyData = (String) respond.get("Data");
                    Log.d(TAG, "command = "+ CMD + " respond " + replyData+command);

                    // 0x6E from the display is the go-ahead to send. Any other command skips the
                    // write, and the connection is closed without sending.
                    if (command == 0x6E)
                    {
                        Log.d(TAG, "sending packet");
                        outputStream = socket.getOutputStream();
                        dataOutputStream = new DataOutputStream(outputStream);
                            Log.i(TAG, "run: "+B_myMath.byteToStr(bytes,0,bytes.length));
                            byte[] b = modbus.SendData(bytes, (byte) CMD, 0, 0, (byte) 0,(byte) 0, (byte) 0);
                            dataOutputStream.write(b);
                            dataOutputStream.flush();
                            // Closing a stream taken from a socket also closes that socket.
                            dataOutputStream.close();
                            inputStream.close();
                    }
                    else
                    {
                        Log.d(TAG, "run: respond was " + command);
                    }
                    flagClient = true;
                }
                Log.d(TAG, "run: " + socket.getInetAddress() + " socket closed");
                socket.close();
            }
        }
        catch(Exception e)
        {
            // Connect timeouts, read errors and decoding failures all end here. The socket is
            // closed quietly, so a failed packet leaves no connection open.
            Log.i(TAG, "createSocket: "+e.getLocalizedMessage());
            e.printStackTrace();
            flagClientJ = false ;
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
