/*
 * Builds ESC/POS-style byte sequences for a receipt printer and renders QR codes.
 * PrintTextByteConverter first normalizes digits with ConvertText. It then emits one settings
 * block from CheckSettings, followed by one byte array per 32-character chunk of each line, each
 * made by PrintBit.AddToPrinter and ended with carriage return 0x0d. CheckSettings resets and then
 * sets static command arrays and flags through the private Bold, BlackBack, Align and Size
 * helpers. Every call shares these statics, so concurrent calls can mix each other's settings.
 */
package com.appspot.usbhidterminal;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidmads.library.qrgenearator.QRGEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class WifiPrintUtils {

    /**
     * Each command buffer has a matching flag, and CheckSettings copies a buffer into the settings
     * block only when its flag is set.
     */
    private static byte[] initialize = new byte[2];
    static byte[] align = new byte[3];
    private static byte[] blackBack = new byte[3];
    static byte[] bold = new byte[3];
    static byte[] size = new byte[3];
    private static boolean blackBackChk = false;
    private static boolean alignChk = false;
    private static boolean boldChk = false;
    private static boolean flgCanPrint = false;
    private static boolean sizeChk = false;

    /**
     * bold and blackBack turn on their style only when equal to 1, and Alignment is expected to be
     * ltr, rtl or cntr. The returned list starts with the settings block, then holds the chunk
     * arrays in text order.
     */
    public static ArrayList<byte[]> PrintTextByteConverter(String txt, int bold, int blackBack, String Alignment, int size) {
        PrintBit pb = new PrintBit();
        ArrayList<byte[]> arrPrint = new ArrayList<byte[]>();
        String text = ConvertText(txt);
        String[] settings = new String[]{bold + "", blackBack + "", Alignment, size + ""};
        // split drops trailing empty strings, so trailing newlines print nothing, while blank
        // lines in between become a line of 32 spaces. Text made only of newlines splits into an
        // empty array and is then handled as a single line.
        String[] EnterSplit = text.split("\n");
        byte[] Settings = CheckSettings(settings);
        if (EnterSplit.length == 0) {
            EnterSplit = new String[]{text};
        }

        arrPrint.add(Settings);
        for (String aNewString : EnterSplit) {
            int charSize = 32;
            int flgLen = aNewString.length();
            int indexLen = 0;
            int indexStrArr = 0;
            int cntArr = charSize;
            char[] c = new char[charSize];
            char[] cStr = aNewString.toCharArray();
            String[] strArr;
            // The chunk count rounds up. A 70-character line needs 70 / 32 = 2 full chunks plus
            // one for the remaining 6, giving 3.
            if (aNewString.length() % charSize == 0) strArr = new String[aNewString.length() / charSize];
            else strArr = new String[aNewString.length() / charSize + 1];
            int strIndex = 0;
            byte[] bytesTextPrint;
            if (flgLen == 0) {
                // An empty line is printed as a full line of spaces
                c = new char[charSize];
                for (int n = 0; n < charSize; n++) {
                    c[n] = ' ';
                }
                strArr = new String[]{String.valueOf(c)};
                indexStrArr = 0;
                for (int i = 0; i <= strArr.length - 1; i++) {
                    bytesTextPrint = pb.AddToPrinter(strArr[indexStrArr]);
                    // The array from AddToPrinter must have an index 32, or this throws. The
                    // carriage return stored there ends the printed chunk.
                    bytesTextPrint[charSize] = (0x0d);
                    arrPrint.add(bytesTextPrint);
                    indexStrArr += 1;
                }
            } else {
                // Split the line into chunks of charSize characters
                while (flgLen != 0) {
                    if (flgLen >= charSize) {
                        c = new char[charSize];
                        cntArr = charSize;
                        flgLen -= charSize;
                        for (int i = 0; i < charSize; i++) {
                            c[i] = cStr[indexLen];
                            indexLen += 1;
                        }
                        strArr[strIndex] = String.valueOf(c);
                        strIndex += 1;
                    } else {
                        c = new char[charSize];
                        cntArr = flgLen;
                        flgLen = 0;
                        // The last chunk is shortened to the remaining characters, so it is not
                        // padded out to 32.
                        c = Arrays.copyOf(c, cntArr);
                        for (int i = 0; i < cntArr; i++) {
                            c[i] = cStr[indexLen];
                            indexLen += 1;
                        }
                        strArr[strIndex] = String.valueOf(c);
                        strIndex += 1;
                    }

                }
                indexStrArr = 0;
                for (int i = 0; i <= strArr.length - 1; i++) {
                    bytesTextPrint = pb.AddToPrinter(strArr[indexStrArr]);
                    bytesTextPrint[charSize] = (0x0d);
                    arrPrint.add(bytesTextPrint);
                    indexStrArr += 1;
                }
            }
        }
        return arrPrint;
    }

    /**
     * Rewrites every character that Integer.valueOf reads as a decimal digit as an ASCII digit;
     * this includes Arabic-Indic and Persian digits. For example, Persian one and two become 12.
     * Each digit goes through arabicToDecimal, is parsed to its value and appended as an int,
     * which writes its decimal text. All other characters are copied unchanged.
     */
    public static String ConvertText(String str) {
        char[] charr = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        String chStr;
        for (int i = 0; i < charr.length; i++) {
            chStr = String.valueOf(charr[i]);
            if (CheckIntBool(chStr)) {
                charr[i] = (char) Integer.valueOf(arabicToDecimal(chStr)).intValue();
                sb.append(charr[i] & 0xFF);
            } else {
                sb.append(charr[i]);
            }

        }
        return sb.toString();
    }

    private static boolean CheckIntBool(String str) {
        try {
            Integer.valueOf(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Moves U+0660..U+0669 and U+06F0..U+06F9 onto '0'..'9' by subtracting the block start minus
     * '0'. Example: U+06F5 minus 0x06C0 gives 0x35, the character 5. Other characters are kept as
     * they are.
     */
    protected static String arabicToDecimal(String number) {
        char ch;
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            ch = number.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    public static byte[] CheckSettings(String[] settings) {
        // The block is 14 bytes: initialize (2), then four 3-byte slots at offsets 2, 5, 8 and 11
        // for bold, reverse, alignment and size. A slot whose flag stays false is left as zero
        // bytes.
        byte[] Settings = new byte[initialize.length + bold.length + blackBack.length + align.length + size.length];
        // Must run before the setters below. It clears all four flags, so styles chosen by an
        // earlier call do not carry over.
        PrintInitilize();

        System.arraycopy(initialize, 0, Settings, 0, initialize.length);
        if (settings[0].equals("1")) Bold();
        if (settings[1].equals("1")) BlackBack();
        // Any other alignment string leaves alignChk false and its slot zero.
        if (settings[2].equals("ltr")) Align(1);
        else if (settings[2].equals("rtl")) Align(3);
        else if (settings[2].equals("cntr")) Align(2);
        // Size sets sizeChk on every path, so the size slot is filled on every call.
        int si = Integer.valueOf(settings[3]);
        Size(si);

        if (boldChk) System.arraycopy(bold, 0, Settings, initialize.length, bold.length);
        if (blackBackChk)
            System.arraycopy(blackBack, 0, Settings, initialize.length + bold.length, blackBack.length);
        if (alignChk)
            System.arraycopy(align, 0, Settings, initialize.length + bold.length + align.length, align.length);
        if (sizeChk)
            System.arraycopy(size, 0, Settings, initialize.length + bold.length + align.length + size.length, size.length);

        return Settings;
    }

    private static void Bold() {
        bold = new byte[]{27, 69, 1};
        boldChk = true;
    }

    private static void BlackBack() {
        // GS B 1 turns on white-on-black printing.
        blackBack = new byte[]{0x1d, 66, 1};
        blackBackChk = true;
    }

    /**
     * Only 2 selects 0x01. 1 and every other value end with 0x00, because the second if has its
     * own else.
     */
    private static void Size(int s) {
        if (s == 1) {
            size = new byte[]{0x1d, 0x21, 0x00};
            sizeChk = true;
        }
        if (s == 2) {
            size = new byte[]{0x1d, 0x21, 0x01};
            sizeChk = true;
        } else {
            size = new byte[]{0x1d, 0x21, 0x00};
            sizeChk = true;
        }
    }

    /**
     * Maps 1, 2 and 3 to ESC a with 0, 1 and 2, which are left, center and right alignment. Any
     * other value falls back to left.
     */
    private static void Align(int a) {
        if (a == 1) {
            align = new byte[]{27, 97, 0};
            alignChk = true;
        } else if (a == 2) {
            align = new byte[]{27, 97, 1};
            alignChk = true;
        } else if (a == 3) {
            align = new byte[]{27, 97, 2};
            alignChk = true;
        } else {
            align = new byte[]{27, 97, 0};
            alignChk = true;
        }
    }

    private static void PrintInitilize() {
        boldChk = false;
        blackBackChk = false;
        alignChk = false;
        sizeChk = false;
        initialize = new byte[]{27, 64};

    }

    /**
     * Encodes data as a QR bitmap of size 370 and saves it as PNG to QRfromApp.png under the
     * Android folder of external storage, replacing any earlier file. It then returns the bitmap.
     * Any failure, including a failed file write, is logged and returns null, even when the bitmap
     * was already made.
     */
    public static Bitmap QRGEncoderR(String data) {
        QRGEncoder qrgEncoder = new QRGEncoder(data, null, "TEXT_TYPE", 370);
        try {
            Bitmap bitmap = qrgEncoder.getBitmap();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            File f = new File(Environment.getExternalStorageDirectory() + "/Android/QRfromApp.png");
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            return bitmap;
        } catch (Exception e) {
            Log.v("QRWIFI", e.toString());
        }
        return null;
    }
}
