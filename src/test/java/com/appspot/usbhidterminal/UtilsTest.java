/*
 * Checks Utils: joining byte lists and splitting them into fixed-size chunks, reading the data
 * column through a content resolver, and matching document URIs to their providers. FilesProvider
 * is registered under the authority test.files, so getDataColumn has real rows to read.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Answers "_data" rows for the paths under /files and an empty cursor elsewhere. */
    public static class FilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor takes its columns from the caller's projection and the row below holds
            // one value, so the query must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/files/")) {
                cursor.addRow(new Object[]{"/sdcard" + uri.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Keeps only the chunk sizes, so the asserts compare lists of lengths.
     */
    private static List<Integer> lengths(List<byte[]> chunks) {
        List<Integer> lengths = new ArrayList<>();
        for (byte[] chunk : chunks) lengths.add(chunk.length);
        return lengths;
    }

    @Test
    public void byteListsJoinAndSplitIntoPackets() {
        ArrayList<byte[]> parts = new ArrayList<>(Arrays.asList(new byte[]{1, 2}, new byte[0], new byte[]{3}));
        // The empty part adds nothing to the joined array.
        assertArrayEquals(new byte[]{1, 2, 3}, Utils.arrayListOfByteArrayToArrayOfBytes(parts));

        char[] text = new char[2048];
        Arrays.fill(text, 'a');
        // 2048 bytes cut into 1024-byte chunks end with an empty chunk, because the length is an
        // exact multiple.
        assertEquals(Arrays.asList(1024, 1024, 0), lengths(Utils.StringToByteArrayList(new String(text))));
        // Four Persian letters give 8 bytes, two per letter as UTF-8 encodes them, in a single
        // chunk.
        assertEquals(Arrays.asList(8), lengths(Utils.StringToByteArrayList("\u0633\u0644\u0627\u0645")));

        byte[] bytes = new byte[2500];
        bytes[2499] = 9;
        List<byte[]> packets = Utils.bytesToPacketsArray(bytes);
        // 2500 = 2 * 1010 + 480, so the last byte, index 2499, is index 479 of the third packet.
        assertEquals(Arrays.asList(1010, 1010, 480), lengths(packets));
        assertEquals(9, packets.get(2)[479]);
        // An exact multiple of 1010 also gives an empty last packet.
        assertEquals(Arrays.asList(1010, 1010, 0), lengths(Utils.bytesToPacketsArray(new byte[2020])));
        // bytesToPacketsArray2 cuts 10 bytes into 4, 4 and the 2 left over; the two-argument
        // bytesToPacketsArray adds an empty packet after 5 and 5.
        assertEquals(Arrays.asList(4, 4, 2), lengths(Utils.bytesToPacketsArray2(new byte[10], 4)));
        assertEquals(Arrays.asList(5, 5, 0), lengths(Utils.bytesToPacketsArray(new byte[10], 5)));
    }

    @Test
    public void dataColumnComesFromTheFirstRowOrIsNull() {
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
        assertEquals("/sdcard/files/a.hex",
                Utils.getDataColumn(RuntimeEnvironment.getApplication(), Uri.parse("content://test.files/files/a.hex"), null, null));
        // A path with no row gives null.
        assertNull(Utils.getDataColumn(RuntimeEnvironment.getApplication(), Uri.parse("content://test.files/other"), null, null));
    }

    @Test
    public void authorityChecksMatchTheirProviders() {
        Uri external = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aa.hex");
        Uri downloads = Uri.parse("content://com.android.providers.downloads.documents/document/1");
        Uri media = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        Uri photos = Uri.parse("content://com.google.android.apps.photos.content/1");
        assertTrue(Utils.isExternalStorageDocument(external));
        assertTrue(Utils.isDownloadsDocument(downloads));
        assertTrue(Utils.isMediaDocument(media));
        assertTrue(Utils.isGooglePhotosUri(photos));
        // Each false case pairs a check with another provider's URI, so each check accepts only
        // its own authority.
        assertFalse(Utils.isExternalStorageDocument(downloads));
        assertFalse(Utils.isDownloadsDocument(media));
        assertFalse(Utils.isMediaDocument(photos));
        assertFalse(Utils.isGooglePhotosUri(external));
    }
}
