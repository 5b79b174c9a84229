/*
 * Appends timestamped event records to a log file under external storage, after rewriting selected
 * characters. insertEventLog posts to the main thread, then hands the write to the shared
 * single-thread executor, so writes never overlap. insert creates the directory and file if needed
 * and appends one windows-1256 line. changeChar rewrites characters in the path, file name and
 * record before they are used.
 */
package com.appspot.usbhidterminal;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class FileUtils {
    private final String TAG = "FileUtils";

    /**
     * Returns at once, and failures inside the task are only logged. When date is null the current
     * local time is used; otherwise date and time are joined with a space.
     */
    public static void insertEventLog(String date, String time, String type, String loc, String event) {


        // The file work itself runs off the main thread, on the single-thread executor.
        new Handler(Looper.getMainLooper()).post(() -> AppExecutor.getInstance().execute(() -> {
            try {
                String dateTime, pathDir;
                int year, month, day, hour, minute, second;
                String finalFileName;


                pathDir = Environment.getExternalStorageDirectory().getPath() + "/Logs";
                File dir = new File(pathDir);
                if (!dir.exists())
                    dir.mkdirs();

                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                second = calendar.get(Calendar.SECOND);

                if (date == null) {
                    // Calendar months are zero-based, hence the +1 above; every field except the
                    // year is zero-padded to two digits.
                    dateTime = String.valueOf(year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day)
                            + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                } else {
                    dateTime = date + " " + time;
                }


                finalFileName = "serviceLogs";
                File myFile = new File(pathDir, finalFileName);

                // The log file is deleted once it grows too large
                boolean clear = true;
                // Past 2048000 bytes the file is deleted before this record is added, so the
                // record starts a fresh file. If the delete fails, the record is dropped.
                if (myFile.length() > 2048000) {
                    clear = myFile.delete();
                }
                if (clear)
                    insert(pathDir, finalFileName, dateTime + " type{" + type + "" + loc + "} " + event);


            } catch (Exception e) {
                Log.d("FileUtils", "insertEventLog: ");


            }
        }));

    }

    /**
     * Returns true only when the record was appended. mkdir creates a single level, so a missing
     * parent directory makes it return false. The file is opened in append mode and closed after
     * each record.
     */
    public static boolean insert(String path, String fileName, String record) {
        boolean result = false;
        try {
            File directory = new File(changeChar(path));
            if (!directory.exists())
                result = directory.mkdir();
            else
                result = true;
            if (result) {
                File myFile = new File(path, changeChar(fileName));
                if (!myFile.exists())
                    result = myFile.createNewFile();
                else
                    result = true;


                if (result) {
                    record = changeChar(record);
                    try (BufferedWriter out_myFile = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(myFile, true), "windows-1256"))) {
                        out_myFile.write(record);
                        out_myFile.write("\n");
                        out_myFile.flush();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            result = false;

        }

        return result;
    }

    /**
     * Rewrites single characters: 0x6F0 to 0x6F9 become the ASCII digits '0' to '9' in order,
     * 0x66A becomes '%', 0x6CC becomes 0x64A and 0x200C becomes a space. 0x1A and all other
     * characters pass through unchanged.
     */
    public static String changeChar(String alpha) {
        char[] temp = alpha.toCharArray();
        StringBuilder tempBuilder = new StringBuilder();
        for (int i = 0; i < temp.length; i++)
            switch (temp[i]) {
                case 0x06cc:
                    temp[i] = (char) 0x064a;
                    break;
                case 0x66a:
                    temp[i] = (char) 37;
                    break;

                case 0x6f0:
                    temp[i] = (char) 48;
                    break;
                case 0x6f1:
                    temp[i] = (char) 49;
                    break;
                case 0x6f2:
                    temp[i] = (char) 50;
                    break;
                case 0x6f3:
                    temp[i] = (char) 51;
                    break;
                case 0x6f4:
                    temp[i] = (char) 52;
                    break;
                case 0x6f5:
                    temp[i] = (char) 53;
                    break;
                case 0x6f6:
                    temp[i] = (char) 54;
                    break;
                case 0x6f7:
                    temp[i] = (char) 55;
                    break;
                case 0x6f8:
                    temp[i] = (char) 56;
                    break;
                case 0x6f9:
                    temp[i] = (char) 57;
                    break;
                case 0x200c:
                    temp[i] = 32;
                    break;
                case 0x1a:
                    break;
            }


        for (char ch : temp) {
            tempBuilder.append(ch);
        }

        return tempBuilder.toString();
    }

}
