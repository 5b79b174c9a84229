package com.appspot.usbhidterminal;

import android.util.Log;

import java.util.Arrays;

public class BootLoader {
    int vid = 0x16c0;
    int pid = 0x0d29;

    public static String getByteArrayName(byte[] input) {
        String function = "";
        Log.i("@@@@", "getByteArrayName: " + Arrays.toString(input));


        if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x01}))
            function = "notBootMode";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x02}))
            function = "eraseDone";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x03}))
            function = "eraseFailed";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x04}))
            function = "getHexDone";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x05}))
            function = "getHexFailed";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x06}))
            function = "writeHexDone";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x07}))
            function = "writeHexFailed";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x08}))
            function = "firstConnectionDone";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x09}))
            function = "firstConnectionFailed";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0A}))
            function = "hexIsNotForThisDevice";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0B}))
            function = "getHexDoneLookIsEmpty";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0C}))
            function = "timeOut";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0D}))
            function = "channelBaudOk";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0E}))
            function = "channelBaudNk";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x0F}))
            function = "exitBootDone";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x10}))
            function = "exitBootFailed";
        else if (Arrays.equals(input, new byte[]{(byte) 0xFE, 0x11}))
            function = "firstConnectionFailedv";


        Log.i("@@@@", "getByteArrayName: " + function);
        return function;
    }

    public static void bootInfoReader(byte[] bytes) {


        // Byte arrays for Product Name, Product Version, and Serial Number
        StringBuilder productName = new StringBuilder();
        byte[] productNameBytes = new byte[10];

        // Reading Product Name (bytes 2-11) and checking for printable characters
        for (int i = 0; i < 10; i++) {
            char c = (char) (bytes[i + 2] & 0xFF); // Convert to char
            if (isPrintable(c)) {
                productName.append(c);
            }
            productNameBytes[i] = bytes[i + 2]; // Collect bytes
        }

        Log.i("@@@@", "bootInfoReader: productNameBytes " + B_myMath.byteToStr(productNameBytes, 0, productNameBytes.length));


        // Reading Product Version (bytes 12-21) and checking for printable characters
        StringBuilder productVer = new StringBuilder();
        byte[] productVerBytes = new byte[10];
        for (int i = 0; i < 10; i++) {
            char c = (char) (bytes[i + 12] & 0xFF); // Convert to char
            if (isPrintable(c)) {
                productVer.append(c);
            }
            productVerBytes[i] = bytes[i + 12]; // Collect bytes
        }

        Log.i("@@@@", "bootInfoReader: productVerBytes " + B_myMath.byteToStr(productVerBytes, 0, productVerBytes.length));


        // Reading Serial Number (bytes 32-37) and formatting with dashes
        StringBuilder serialNumber = new StringBuilder();
        for (int i = 32; i <= 37; i++) {
            serialNumber.append(String.format("%02X", bytes[i] & 0xFF));
            if (i == 33 || i == 35) { // Insert dash after the 2nd and 4th bytes
                serialNumber.append("-");
            }
        }

        // Convert StringBuilder to String
        String finalProductName = productName.toString();
        String finalProductVer = productVer.toString();
        String finalSerialNumber = serialNumber.toString();


        // Print the output
        Log.i("@@@@", "Product Name: " + finalProductName);
        Log.i("@@@@", "Product Version: " + finalProductVer);
        Log.i("@@@@", "Serial Number: " + finalSerialNumber);
    }

    // The visible ASCII characters and the space are printable
    public static boolean isPrintable(char c) {
        return c >= 32 && c <= 126;

    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }


    public static byte[] prepareHexFile(byte[] hexFileBuffer, int fileSize) {
        Log.i("@@@@", "prepareHexFile: ");
        /*
         * byte 00       :  Report selector
         * byte 01 -> 04 :  file size (low byte first)
         * byte 05 06    :  number of 60-byte packets
         * byte 07 -> 34 :  data (from offset 256 of the file)
         * byte 35       :  checksum of the whole file
         * byte 36       :  swap nibble(inv(checksum of bytes 01 -> 34))
         *
         */

        byte[] data = new byte[37];

        data[0] = (byte) 0xFD;
        int wrdTemp1 = fileSize & 0xFFFF;
        int wrdTemp2 = (fileSize >> 16) & 0xFFFF;

        data[1] = (byte) (wrdTemp1 & 0xFF);
        data[2] = (byte) ((wrdTemp1 >> 8) & 0xFF);
        data[3] = (byte) (wrdTemp2 & 0xFF);
        data[4] = (byte) ((wrdTemp2 >> 8) & 0xFF);

        int packetsCount = fileSize / 60;
        data[5] = (byte) (packetsCount & 0xFF);
        data[6] = (byte) ((packetsCount >> 8) & 0xFF);
        for (int i = 0; i < 28; i++) {
            data[i + 7] = hexFileBuffer[i + 256];
        }

        data[35] = hexCrc(hexFileBuffer);

        byte bteCRC = 0;
        for (int i = 1; i <= 34; i++) {
            bteCRC += data[i];
        }
        data[36] = swapNibble((byte) ~bteCRC);

        return data;
    }

    public static void writeProcessVersions(byte[] bytes, String bootNameBytes) {
        StringBuilder oldVer = new StringBuilder();
        StringBuilder newVer = new StringBuilder();
        if (bootNameBytes.equals("getHexDone")) {

            for (int i = 0; i < 10; i++) {
                oldVer.append((char) bytes[i + 5]); // Convert to char
                newVer.append((char) bytes[i + 15]); // Convert to char
            }
            // Convert StringBuilder to String
            String oldVersion = oldVer.toString();
            String newVersion = newVer.toString();


            // Print the output
            Log.i("@@@@", "processResponse: oldVersion " + oldVersion);
            Log.i("@@@@", "processResponse: newVersion " + newVersion);
        }

    }

    // Method to calculate the check sum for a file
    public static byte hexCrc(byte[] hexFile) {
        byte crc = 0;

        for (byte bte : hexFile) {
            crc += bte;
        }
        Log.i("@@@@", crc + "");
        return crc;
    }

    /**
     * Swap 2 nibble inside a byte (1 byte swaped in total)
     *
     * @param bteSource The byte to be swapped
     * @return byte Swapped result byte
     */
    public static byte swapNibble(byte bteSource) {
        Log.i("@@@@", "swapNibble: ");
        byte bteResultNibbleHigh = (byte) (((bteSource & 0xF) << 4) & 0xFF);
        byte bteResultNibbleLow = (byte) (((bteSource & 0xF0) >>> 4) & 0xFF);

        return (byte) ((bteResultNibbleHigh) + (bteResultNibbleLow));
    }

    public static byte[] prepareHexPacket(byte[] hexFileBuffer, int packetNumber) {
        Log.i("@@@@", "prepareHexPacket: ");
        /*
         *
         * byte 00     :  Report selector
         * byte 01, 02 : the packet number
         * byte 03 -> 62 : data (60 bytes)
         * byte 63     : checksume (swap(inv(crc(bte00 -> bte62))))
         *
         */
        byte[] data = new byte[64]; // packet Size

        data[0] = (byte) 0xFC;
        data[1] = (byte) (packetNumber & 0xFF); // LSB of packet no.
        data[2] = (byte) ((packetNumber >> 8) & 0xFF); // High byte of packet no.

        int bytesToCopy = Math.min(60, hexFileBuffer.length - (packetNumber * 60)); // one packet is 60 byte
        for (int j = 0; j < bytesToCopy; j++) {
            data[j + 3] = hexFileBuffer[packetNumber * 60 + j];
        }

        // Fill remaining bytes with 0 if there are not enough bytes left
        for (int j = bytesToCopy; j < 60; j++) {
            data[j + 3] = 0;
        }
        byte bteCRC = 0;
        for (int j = 0; j < 63; j++) {
            bteCRC += data[j];
        }
        bteCRC = swapNibble((byte) ~bteCRC);
        data[63] = bteCRC;
        return data;
    }


}
