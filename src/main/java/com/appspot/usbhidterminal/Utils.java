/*
 * Static helpers for moving print data. They join a list of byte arrays into one array, split a
 * byte array into fixed-size packets, cut an encoded string into 1024-byte pieces, and resolve a
 * content Uri to a file path through its _data column. Each splitter returns its full-size slices
 * in order, followed by one last slice holding the remainder.
 */
package com.appspot.usbhidterminal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    static String TAG="@@@@"+"utils";
    public static byte[] arrayListOfByteArrayToArrayOfBytes(ArrayList<byte[]> arrayBytes) {
        Log.i(TAG, "arrayListOfByteArrayToArrayOfBytes: ");
        int index = 0;
        int totalLength = 0;
        // The first pass sums the lengths so the output is allocated once at its exact size; an
        // empty list gives a zero-length array.
        for (int i = 0; i < arrayBytes.size(); i++) {
            totalLength += arrayBytes.get(i).length;
        }
        byte[] byteArray = new byte[totalLength];
        for (int i = 0; i < arrayBytes.size(); i++) {
            for (int j = 0; j < arrayBytes.get(i).length; j++) {
                byteArray[index] = arrayBytes.get(i)[j];
                index++;
            }
        }
        Log.i(TAG, "arrayListOfByteArrayToArrayOfBytes: ");
        return byteArray;
    }

    public static ArrayList<byte[]> StringToByteArrayList(String input) {
        ArrayList<byte[]> byteList = new ArrayList<>();
        byte[] bytes=B_myMath.stringToByte(input);
        // A null conversion result leaves the returned list empty.
        if (bytes!=null) {
            // Example: 2500 bytes give two 1024-byte chunks and a final 452-byte chunk; when the
            // length is an exact multiple of 1024, the final chunk is empty.
            int remainingCount = bytes.length % 1024;
            int countNumber = bytes.length / 1024;
            if (countNumber >0) {
                for (int i = 0; i < countNumber; i++) {
                    byte[] buffer = Arrays.copyOfRange(bytes, i * 1024, (i + 1) * 1024);
                    byteList.add(buffer);
                }
            }
            byte[] buffer = Arrays.copyOfRange(bytes, (countNumber * 1024), ((countNumber * 1024) + remainingCount));
            byteList.add(buffer);
        }
        return byteList;
    }

    public static ArrayList<byte[]> bytesToPacketsArray(byte[] bytes) {
        Log.i(TAG, "bytesToPacketsArray: length "+bytes.length);
        // Example: 2500 bytes give countNumber 2, then packets of 1010 and 1010 bytes and a last
        // one of 480; input shorter than 1010 comes back as a single packet.
        int countNumber = bytes.length / 1010;
        ArrayList<byte[]> byteArrayLists = new ArrayList<>();
        if (countNumber >0) {
            for (int i = 0; i < countNumber; i++) {
                byte[] buffer_mini = Arrays.copyOfRange(bytes, i * 1010, (i + 1) * 1010);
                byteArrayLists.add(buffer_mini);
            }
        }
        // This tail is always added, so a length that is a multiple of 1010, including zero, ends
        // with a zero-length packet.
        byte[] buffer = Arrays.copyOfRange(bytes, (countNumber * 1010), ((countNumber * 1010) + (bytes.length % 1010)));
        byteArrayLists.add(buffer);
        Log.i(TAG, "bytesToPacketsArray: total count "+byteArrayLists.size());
        return byteArrayLists;
    }
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            // Only the _data column is requested; the path comes from the first row, and null is
            // returned when the cursor is null or has no rows.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            // The cursor is closed on both the return path and any exception from the query or the
            // column lookup.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    public static ArrayList<byte[]> bytesToPacketsArray2(byte[] bytes ,int length) {
        Log.i(TAG, "bytesToPacketsArray: ");
        // Same slicing as bytesToPacketsArray with a size the caller chooses; a length of 0 throws
        // ArithmeticException at this division.
        int countNumber = bytes.length / length;
        ArrayList<byte[]> byteArrayLists = new ArrayList<>();
        if (countNumber >0) {
            for (int i = 0; i < countNumber; i++) {
                byte[] buffer_mini = Arrays.copyOfRange(bytes, i * length, (i + 1) * length);
                byteArrayLists.add(buffer_mini);
            }
        }
        byte[] buffer = Arrays.copyOfRange(bytes, (countNumber * length), ((countNumber * length) + (bytes.length % length)));
        byteArrayLists.add(buffer);
        Log.i(TAG, "bytesToPacketsArray: ");
        return byteArrayLists;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        // Each of these checks compares the Uri authority with one fixed provider authority; a
        // null authority gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());

    }
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
    public static ArrayList<byte[]> bytesToPacketsArray(byte[] bytes ,int packetLength) {
        Log.i(TAG, "bytesToPacketsArray: ");
        // Same slicing as bytesToPacketsArray2; 250 bytes with packetLength 100 give slices of
        // 100, 100 and 50.
        int countNumber = bytes.length / packetLength;
        ArrayList<byte[]> byteArrayLists = new ArrayList<>();
        if (countNumber >0) {
            for (int i = 0; i < countNumber; i++) {
                byte[] buffer_mini = Arrays.copyOfRange(bytes, i * packetLength, (i + 1) * packetLength);
                byteArrayLists.add(buffer_mini);
            }
        }
        byte[] buffer = Arrays.copyOfRange(bytes, (countNumber * packetLength), ((countNumber * packetLength) + (bytes.length % packetLength)));
        byteArrayLists.add(buffer);
        Log.i(TAG, "bytesToPacketsArray: ");
        return byteArrayLists;
    }
}
