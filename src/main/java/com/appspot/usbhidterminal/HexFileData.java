/*
 * Reads a whole file into memory and returns its bytes, length and an error text together as one
 * result object.
 */
package com.appspot.usbhidterminal;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class HexFileData {
    public byte[] data;
    public int size;
    /**
     * Null on success; otherwise says why data is null and size is 0.
     */
    public String error;
    public static final int BUFFER_SIZE = 1024; // Buffer size for reading data

    public HexFileData() {
    }

    // Constructor to initialize HexFileData with the provided values
    public HexFileData(byte[] data, int size, String error) {
        this.data = data;
        this.size = size;
        this.error = error;
    }

    /**
     * Builds and returns a new HexFileData without changing this one. The file is read in
     * BUFFER_SIZE chunks into a growing in-memory buffer, so the whole file must fit in memory.
     */
    public HexFileData readHexFile(String filePath) {
        File file = new File(filePath);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        try {
            // Check if the file exists
            if (!file.exists()) {
                return new HexFileData(null, 0, "File not found: " + filePath);
            }

            try (FileInputStream fis = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fis)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, bytesRead);
                }
            }

            byte[] fileData = byteBuffer.toByteArray();
            return new HexFileData(fileData, fileData.length, null); // No error
        } catch (Exception e) {
            Log.i("@@@@", "readHexFile: @@@@ " + e.getLocalizedMessage());
            return new HexFileData(null, 0, "Error reading file: " + e.getLocalizedMessage());
        }
    }

    /**
     * Prints every byte of data, which can be very long for a full file.
     */
    @Override
    public String toString() {
        return "HexFileData{" +
                "data=" + Arrays.toString(data) +
                ", size=" + size +
                ", error='" + error + '\'' +
                '}';
    }
}
