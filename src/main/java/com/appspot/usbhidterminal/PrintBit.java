/*
 * Builds ESC/POS byte sequences for a printer: CODE128 barcodes through GS k, dot images sent as
 * 24-row ESC * bands, and text lines whose letters are swapped for glyph bytes chosen by their
 * position in the word. The image methods share bmp and dots: a conversion step thresholds a
 * bitmap into dots, and the print methods then pack those bits into bands. AddToPrinter and
 * AddToPrinterBorder look each char up in str plus the bNum chars, pick CharFirst, CharMid or
 * CharEnd by its place in the word, reverse letters and words, and share static scratch fields.
 * setBorder needs setColumn first; it maps cells through AddToPrinterBorder, wraps them into
 * column-width slices, frames them with a caller-supplied borders table, and stores the layout in
 * static oldColSize so the next table's top line joins to it.
 */
package com.appspot.usbhidterminal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;

public class PrintBit {
    private final String TAG = "PrintBit";

    /**
     * Set only by setColumn. setBorder reads _colCount as cells per printed line and
     * _colSize.length as cells per table row, so its walk stays aligned only when the two are
     * equal.
     */
    private int _colCount;
    private int[] _colSize;
    /**
     * Last table produced by setBorder; each call replaces it.
     */
    private byte[] total;

    /**
     * Written by convertBitmap and convertBitmapScaled. dots is also replaced by
     * printFromBitmapWIFI. dots holds one bit per pixel in row-major order at index y * width + x,
     * and a bit is set for a dark pixel.
     */
    Bitmap bmp;
    BitSet dots;

    /**
     * Replaced by print_barcode and the image methods. When print_image or print_image_scaled
     * write nothing, they return whatever stream an earlier call left here, which is null before
     * any call.
     */
    ByteArrayOutputStream output = null;

    /**
     * While true, the next setBorder call appends a closing line built from borders[16] to
     * borders[19] and then resets this to false.
     */
    public static boolean nextTable = false;
    /**
     * Column widths from the previous setBorder call. Being static, it is shared by every
     * instance, and once set it makes each later top line join the new separators to these.
     */
    public static int[] oldColSize = null;

    /**
     * Filled by the constructor with 0x80 to 0x89. Read as ISO-8859-1, these bytes become the
     * chars U+0080 to U+0089, which are appended to glyphChars after the chars of str.
     */
    byte[] bNum;
    /**
     * A char's position in this string is its index into CharFirst, CharMid and CharEnd; the ASCII
     * digits take positions 0 to 9. Membership of a word's first char in this set also decides
     * which words setBorder and AddToPrinter reverse.
     */
    String str = "0123456789\u060c_\u061f\u0622\u0626\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630"
            + "\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644"
            + "\u0645\u0646\u0648\u0647\u06cc%\u066a";

    /**
     * A word that starts with one of these ASCII digits counts as left-to-right, even though the
     * same digits are also listed in str.
     */
    String strNo = "0123456789";

    /**
     * Scratch state for AddToPrinter and AddToPrinterBorder. It is static, so every instance
     * shares it, and each call resets or reallocates it before use.
     */
    static byte[] wordBytes;
    static byte[] lineBytes;
    static int index = 0;
    static int indexSpace = 0;
    static int cntString;
    static int byteIndex = 0;

    static int CharCount = 32 + 1;

    // Printer code page glyphs for a letter at the start of a word, indexed like the characters of str followed by bNum
    public static byte[] CharFirst = {(byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85
            , (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89, (byte) 0x8A, (byte) 0x8B,
            (byte) 0x8C, (byte) 0x8D, (byte) 0x8E, (byte) 0x90, (byte) 0x93, (byte) 0x95, (byte) 0x97, (byte) 0x99, (byte) 0x9B, (byte) 0x9D, (byte) 0x9F, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4,
            (byte) 0xA5, (byte) 0xA6, (byte) 0xA8, (byte) 0xAA, (byte) 0xAC, (byte) 0xAE, (byte) 0xAF, (byte) 0xE0, (byte) 0xE4, (byte) 0xE8, (byte) 0xEA, (byte) 0xEC, (byte) 0xEE, (byte) 0xF0, (byte) 0xF3,
            (byte) 0xF5, (byte) 0xF7, (byte) 0xF8, (byte) 0xFB, (byte) 0xFE, 0x25, 0x25, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86,
            (byte) 0x87, (byte) 0x88, (byte) 0x89, 0x25};
    /**
     * Glyph bytes for a letter inside a word, indexed the same way as CharFirst. In all three
     * tables, entries 0 to 9 hold 0x80 to 0x89, the same bytes as bNum, so an ASCII digit prints
     * as the same byte in any position.
     */
    public static byte[] CharMid = {(byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84
            , (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89, (byte) 0x8A, (byte) 0x8B,
            (byte) 0x8C, (byte) 0x8D, (byte) 0x8E, (byte) 0x91, (byte) 0x93, (byte) 0x95, (byte) 0x97, (byte) 0x99, (byte) 0x9B, (byte) 0x9D, (byte) 0x9F, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4,
            (byte) 0xA5, (byte) 0xA6, (byte) 0xA8, (byte) 0xAA, (byte) 0xAC, (byte) 0xAE, (byte) 0xAF, (byte) 0xE0, (byte) 0xE3, (byte) 0xE7, (byte) 0xEA, (byte) 0xEC, (byte) 0xEE, (byte) 0xF0, (byte) 0xF3,
            (byte) 0xF5, (byte) 0xF7, (byte) 0xF8, (byte) 0xFA, (byte) 0xFE, 0x25, 0x25, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86,
            (byte) 0x87, (byte) 0x88, (byte) 0x89, 0x25};
    /**
     * Glyph bytes for the last letter of a word and for a one-letter word, indexed the same way as
     * CharFirst.
     */
    public static byte[] CharEnd = {(byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84
            , (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89, (byte) 0x8A, (byte) 0x8B,
            (byte) 0x8C, (byte) 0x8D, (byte) 0x8E, (byte) 0x91, (byte) 0x92, (byte) 0x94, (byte) 0x96, (byte) 0x98, (byte) 0x9A, (byte) 0x9C, (byte) 0x9E, (byte) 0xA0, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4,
            (byte) 0xA5, (byte) 0xA6, (byte) 0xA7, (byte) 0xA9, (byte) 0xAB, (byte) 0xAD, (byte) 0xAF, (byte) 0xE0, (byte) 0xE1, (byte) 0xE5, (byte) 0xE9, (byte) 0xEB, (byte) 0xED, (byte) 0xEF, (byte) 0xF1,
            (byte) 0xF4, (byte) 0xF6, (byte) 0xF8, (byte) 0xF9, (byte) 0xFC, 0x25, 0x25, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85,
            (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89, 0x25};

    /**
     * Sends GS k, the symbology 73 (CODE128), a one-byte length, then the data. write(int) keeps
     * only the low 8 bits, so a length above 255 wraps (300 is sent as 44) and each char is sent
     * as its low byte.
     */
    public byte[] print_barcode(String inp) {

        output = new ByteArrayOutputStream();

        char[] chBarcode = inp.toCharArray();

        output.write(0x1D);
        output.write(107);
        output.write(73);
        output.write(chBarcode.length);

        for (char aChBarcode : chBarcode) {
            output.write(aChBarcode);
        }

        return output.toByteArray();
    }

    /**
     * Decodes the file, scales it to wid x hei with filtering and thresholds it into dots. Returns
     * "ok", or "error" when the file does not decode as an image; bmp and dots then keep their
     * previous values.
     */
    public String convertBitmapScaled(String inImage, int wid, int hei) {
        try {


            Bitmap b = BitmapFactory.decodeFile(inImage);

            // The filter argument true smooths the resize. The resulting wid x hei size is what
            // the ESC * width bytes report later.
            Bitmap out = Bitmap.createScaledBitmap(b, wid, hei, true);

            // Returns the scaled bitmap unchanged. The threshold result itself lands in dots.
            bmp = convertArgbToGrayscale(out);

        } catch (Exception e) {
            Log.i("@@@@", "convertBitmapScaled: e " + e.getLocalizedMessage());
            return "error";
        }
        return "ok";
    }

    public String convertBitmap(String inImage) {
        Log.d(TAG, "convertBitmap: start");


        // decodeFile returns null when the file is not an image. Nothing is caught in this method,
        // so the threshold step then throws instead of returning a status string.
        Bitmap b = BitmapFactory.decodeFile(inImage);

        bmp = convertArgbToGrayscale(b);


        Log.d(TAG, "convertBitmap: end");
        return "ok";
    }

    /**
     * Replaces dots with a fresh bit set in row-major order and returns the same bitmap. Luminance
     * uses the Rec. 709 weights and ignores alpha. Pure green at 80 gives 57, which is not below
     * 55, so it stays blank; pure blue at 200 gives 14, so it prints. A fully transparent pixel
     * whose colour bits are zero reads as black and prints.
     */
    private Bitmap convertArgbToGrayscale(Bitmap bmpOriginal) {
        int width, height, threshold;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        threshold = 55;
        // The size given is only the initial capacity. dots.size() later reports that capacity
        // rounded up to whole 64-bit words, not the pixel count.
        dots = new BitSet(height * width);
        int a = 0;

        for (int y = 0; y < bmpOriginal.getHeight(); y++) {
            for (int x = 0; x < bmpOriginal.getWidth(); x++) {

                int pixel = bmpOriginal.getPixel(x, y);

                int red = Color.red(pixel);

                int green = Color.green(pixel);

                int blue = Color.blue(pixel);

                int lum = (int) (0.2126 * red + 0.7152 * green + 0.0722 * blue);

                // dark pixels are printed
                dots.set(a++, lum < threshold);


            }
        }

        return bmpOriginal;
    }

    /**
     * Returns true when Integer.valueOf accepts the text. Parsing goes through Character.digit, so
     * a single char passes when it is a decimal digit in any Unicode script; a lone sign fails.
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
     * Maps the Arabic-Indic digits U+0660 to U+0669, and the extended ones U+06F0 to U+06F9, to
     * ASCII by subtracting each block's offset. For example, U+0663 (1635) minus 1584 gives 51,
     * which is '3', and U+06F5 (1781) minus 1728 gives 53, which is '5'. Other chars pass through,
     * and the length never changes.
     */
    public static String arabicToDecimal(String arabic) {
        char[] a = new char[arabic.length()];

        for (int i = 0; i < arabic.length(); ++i) {
            char c = arabic.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                c -= 1584;
            } else if (c >= '\u06f0' && c <= '\u06f9') {
                c -= 1728;
            }
            a[i] = c;
        }

        return new String(a);
    }

    /**
     * Replaces each char that parses as a one-digit integer with that digit in ASCII and copies
     * every other char. The digit value 0 to 9 becomes a char code, and appending it as an int
     * writes its decimal form, so U+06F7 becomes "7". Each replacement is one char, so the output
     * has the same length as the input, which AddToPrinterBorder relies on when it sizes
     * lineBytes.
     */
    private String ConvertText(String str) {

        char[] charr = str.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < charr.length; i++) {

            String chStr = String.valueOf(charr[i]);

            if (CheckIntBool(chStr)) {
                charr[i] = (char) Integer.valueOf(arabicToDecimal(chStr)).intValue();

                sb.append((charr[i] & 0xFF));

            } else {
                sb.append(charr[i]);
            }

        }

        return sb.toString();

    }

    /**
     * Returns exactly txt.length() bytes. Each word is reversed, its digits are normalised by
     * ConvertText, and its glyph forms are chosen by position in the reversed word; the word is
     * then stored reversed back. So each word keeps its char order from txt, while words are
     * emitted last to first with one space between them. For example, Latin-only "ab cd" gives "cd
     * ab". Slots after the last word stay 0 when txt ends in spaces, because split drops trailing
     * empty words.
     */
    public byte[] AddToPrinterBorder(String txt) {
        try {

            cntString = 0;

            char[] glyphChars = new char[str.toCharArray().length + bNum.length + 1];

            String[] words = txt.split(" ");
            int indexStr = 0;
            for (char ch : str.toCharArray()) {
                glyphChars[indexStr] = ch;
                indexStr++;
            }
            glyphChars[glyphChars.length - 1] = '\u2105';

            int in = 0;
            for (int i = words.length - 1; i >= 0; i--) {
                cntString += words[in].length() + 1;

            }
            cntString -= 1;

            // ISO_8859_1 turns each byte into the char with the same code, so 0x80 becomes U+0080.
            // This lets the bNum entries be compared with chars taken from txt.
            String sb = new String(bNum, "ISO_8859_1");

            char[] sbChar = sb.toCharArray();
            for (char b : sbChar) {
                glyphChars[indexStr] = b;
                indexStr++;
            }

            for (int i = 0; i < words.length; i++) {
                char[] ch = words[i].toCharArray();
                int tstCnt = words[i].length();
                char[] chFinal = new char[tstCnt];
                // An empty word, from a leading or doubled space, stays empty and later adds no
                // bytes, leaving only its separating space.
                if (ch.length != 0) {

                    int cntArr = 0;
                    for (int m = ch.length - 1; m >= 0; m--) {
                        chFinal[cntArr] = ch[m];

                        cntArr++;
                    }

                    String convertText = new String(chFinal);
                    words[i] = ConvertText(convertText);
                }
            }

            // One byte per char of txt is always enough: the words plus one space between each
            // pair never exceed that, because ConvertText keeps lengths.
            lineBytes = new byte[txt.length()];

            indexSpace = words.length - 1;

            // Only a txt made entirely of spaces splits into no words, and the line is then all
            // spaces. An empty txt splits into one empty word and gives an empty array.
            if (indexSpace == -1) {
                for (int b = 0; b < lineBytes.length; b++) {
                    lineBytes[b] = ' ';
                }

            } else {
                int chk = 0;
                for (int f = 0; f < words.length; f++) {
                    char[] charFinal = words[indexSpace].toCharArray();
                    index = charFinal.length - 1;
                    wordBytes = new byte[charFinal.length];
                    boolean flagLang = false;


                    // choose the glyph form by the letter's position in the word and its neighbours
                    for (int i = 0; i < charFinal.length; i++) {
                        flagLang = false;
                        // A one-letter word takes its CharEnd form.
                        if (i == 0 && i == charFinal.length - 1) {
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {
                                    wordBytes[index] = CharEnd[j];
                                    flagLang = true;
                                }
                            }
                        } else if (i == 0) {
                            // The first char of the word takes its CharFirst form.
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {
                                    wordBytes[index] = CharFirst[j];
                                    flagLang = true;
                                }
                            }
                        } else if (i == charFinal.length - 1) {


                            // For the last char, glyphChars[15] becomes -112 (0x90, which equals
                            // CharFirst[15]) after glyphChars[24] to [28] or [44], and -111 (0x91,
                            // which equals CharEnd[15]) after anything else. Every other mapped
                            // char takes its CharEnd form.
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {

                                    boolean b = true;

                                    if (i + 1 < charFinal.length - 1) {
                                        if (charFinal[i + 1] == glyphChars[15]) {
                                            wordBytes[index] = CharMid[j];
                                            flagLang = true;
                                            b = false;
                                        }
                                    }

                                    if (charFinal[i] == glyphChars[15]) {
                                        if (charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[25] || charFinal[i - 1] == glyphChars[26] ||
                                                charFinal[i - 1] == glyphChars[27] || charFinal[i - 1] == glyphChars[28]
                                        ) {
                                            wordBytes[index] = -112;
                                            flagLang = true;
                                        } else {
                                            wordBytes[index] = -111;
                                            flagLang = true;
                                        }

                                    } else {
                                        if (b) {
                                            wordBytes[index] = CharEnd[j];
                                            flagLang = true;
                                        }
                                    }

                                }
                            }
                        } else {
                            // A middle char defaults to CharMid. The neighbour checks in the next
                            // block run only when i + 1 < length - 1, that is, when at least two
                            // chars follow. So the second-to-last char gets CharMid unless it is
                            // glyphChars[15] or glyphChars[46].
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {

                                    boolean b = true;

                                    if (i + 1 < charFinal.length - 1) {

                                        // When the next char is glyphChars[15], the byte depends
                                        // on the previous char: after glyphChars 15, 24 to 28 or
                                        // 44, chars 35, 36 and 45 get fixed bytes and any other
                                        // char gets CharMid; after any other char, CharMid is
                                        // used.
                                        if (charFinal[i + 1] == glyphChars[15]) {

                                            if ((charFinal[i - 1] == glyphChars[15] || charFinal[i - 1] == glyphChars[44] ||
                                                    charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[25]
                                                    || charFinal[i - 1] == glyphChars[26] || charFinal[i - 1] == glyphChars[27]
                                                    || charFinal[i - 1] == glyphChars[28])) {

                                                if (charFinal[i] == glyphChars[35]) {
                                                    wordBytes[index] = -28;
                                                    flagLang = true;
                                                    b = false;
                                                } else if (charFinal[i] == glyphChars[36]) {
                                                    wordBytes[index] = -24;
                                                    flagLang = true;
                                                    b = false;
                                                } else if (charFinal[i] == glyphChars[45]) {
                                                    wordBytes[index] = -5;
                                                    flagLang = true;
                                                    b = false;
                                                } else {
                                                    wordBytes[index] = CharMid[j];
                                                    flagLang = true;
                                                    b = false;
                                                }
                                            } else {
                                                wordBytes[index] = CharMid[j];
                                                flagLang = true;
                                                b = false;
                                            }
                                        }

                                        // && binds tighter than ||, so the glyphChars[46] test
                                        // applies only to the index-28 alternative. This check
                                        // overrides what the block above wrote.
                                        if ((charFinal[i - 1] == glyphChars[15] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[24]
                                                || charFinal[i - 1] == glyphChars[25]
                                                || charFinal[i - 1] == glyphChars[26] || charFinal[i - 1] == glyphChars[27]
                                                || (charFinal[i - 1] == glyphChars[28]) && charFinal[i + 1] == glyphChars[46]
                                        )) {
                                            wordBytes[index] = CharFirst[j];
                                            flagLang = true;
                                            b = false;
                                        }


                                    }

                                    // In a middle slot, glyphChars[15] becomes -112 after
                                    // glyphChars[23] to [28] or [44], and -111 otherwise. This
                                    // list includes index 23, which the last-char check and
                                    // AddToPrinter do not.
                                    if (charFinal[i] == glyphChars[15]) {
                                        if (charFinal[i - 1] == glyphChars[23] || charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[25] || charFinal[i - 1] == glyphChars[26] || charFinal[i - 1] == glyphChars[27]
                                                || (charFinal[i - 1] == glyphChars[28])) {
                                            wordBytes[index] = -112;
                                            flagLang = true;
                                        } else {
                                            wordBytes[index] = -111;
                                            flagLang = true;
                                        }
                                    } else if (charFinal[i] == glyphChars[46]) {

                                        wordBytes[index] = -2;
                                        flagLang = true;

                                    } else {
                                        // b is still true only when none of the neighbour rules
                                        // above chose a byte.
                                        if (b) {
                                            wordBytes[index] = CharMid[j];
                                            flagLang = true;
                                        }
                                    }

                                }
                            }
                        }

                        // Latin letters keep their ASCII codes here, while a char above U+00FF
                        // loses its high byte.
                        if (!flagLang) {
                            wordBytes[index] = (byte) charFinal[i];
                        }
                        index--;
                    }

                    // Words are taken from the last one to the first, so the first word of txt
                    // ends up at the end of the line.
                    indexSpace -= 1;

                    byteIndex = 0;

                    // A single space goes before every word except the first one written.
                    if (f != 0) {
                        lineBytes[chk] = ' ';
                        chk++;
                    }

                    // chk is the next free slot in lineBytes, and byteIndex walks wordBytes from
                    // its start.
                    for (int b = chk; b < wordBytes.length + chk; b++) {
                        lineBytes[b] = wordBytes[byteIndex];
                        byteIndex += 1;
                    }
                    chk += wordBytes.length;

                }
            }
            return lineBytes;
        } catch (Exception ex) {
            return lineBytes;
        }

    }

    /**
     * Returns SendService.maxChar + 1 bytes, with zeros after the text. There is no ConvertText
     * step, so only ASCII digits are mapped to printer digits. Only words that are not
     * mapped-letter words are reversed up front, so mapped words come out right to left while
     * Latin and digit words read left to right; word order is reversed either way. For example,
     * Latin-only "ab cd" gives "cd ab" followed by zeros. Text longer than the buffer stops at its
     * end.
     */
    public byte[] AddToPrinter(String txt) {

        try {
            char[] arrNo = strNo.toCharArray();

            cntString = 0;

            String[] words = txt.split(" ");

            // cntString ends as the length of txt without its trailing spaces: each word plus one
            // space, minus the last space. It is -1 when txt is all spaces.
            for (String strLen : words) {
                cntString += strLen.length() + 1;
            }

            cntString -= 1;

            // Holds the chars of str followed by the ten bNum chars. This is one slot fewer than
            // the glyph tables, so their last entry is never reached from this method.
            char[] glyphChars = new char[str.toCharArray().length + bNum.length];
            int indexStr = 0;

            for (char ch : str.toCharArray()) {
                glyphChars[indexStr] = ch;
                indexStr++;
            }
            String sb = new String(bNum, "ISO_8859_1");

            char[] sbChar = sb.toCharArray();
            for (char b : sbChar) {
                glyphChars[indexStr] = b;
                indexStr++;
            }


            // words that do not start with a mapped letter (or that start with a digit) are reversed
            for (int i = 0; i < words.length; i++) {
                char[] ch = words[i].toCharArray();
                int tstCnt = words[i].length();
                char[] chFinal = new char[tstCnt];
                if (ch.length != 0) {
                    boolean chEng = false;
                    for (char chr : glyphChars) {
                        if (chr == ch[0]) {
                            chEng = true;
                        }
                    }

                    // A leading ASCII digit overrides a match above, because the digits are also
                    // part of str.
                    for (char chr : arrNo) {
                        if (chr == ch[0]) {
                            chEng = false;
                        }
                    }
                    // A word reversed here is reversed again when stored in wordBytes, so Latin and
                    // digit words keep their order. Mapped words are not reversed here, so they
                    // come out in right-to-left order.
                    if (!chEng) {


                        int cntArr = 0;
                        for (int m = ch.length - 1; m >= 0; m--) {
                            chFinal[cntArr] = ch[m];

                            cntArr++;
                        }


                        String convertText = new String(chFinal);


                        words[i] = convertText;
                    }
                }
            }

            // The size is fixed at maxChar + 1 whatever the length of txt, and slots after the
            // last word stay 0.
            lineBytes = new byte[SendService.maxChar + 1];


            indexSpace = words.length - 1;

            // Only an all-space txt gives no words, and the line is then maxChar + 1 spaces.
            if (indexSpace == -1) {
                for (int b = 0; b < lineBytes.length; b++) {
                    lineBytes[b] = ' ';
                }

            } else {
                int chk = 0;
                for (int f = 0; f < words.length; f++) {

                    char[] charFinal = words[indexSpace].toCharArray();
                    // index walks from the end while i walks from the start, so wordBytes holds
                    // charFinal reversed. The glyph form still follows the position in charFinal,
                    // where i == 0 is the first letter.
                    index = charFinal.length - 1;
                    wordBytes = new byte[charFinal.length];
                    boolean flagLang = false;


                    // The glyph rules match those of AddToPrinterBorder, except that a middle
                    // glyphChars[15] does not count glyphChars[23] as a preceding char.
                    for (int i = 0; i < charFinal.length; i++) {
                        flagLang = false;
                        if (i == 0 && i == charFinal.length - 1) {
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {
                                    wordBytes[index] = CharEnd[j];
                                    flagLang = true;
                                }
                            }
                        } else if (i == 0) {
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {
                                    wordBytes[index] = CharFirst[j];
                                    flagLang = true;
                                }
                            }
                        } else if (i == charFinal.length - 1) {


                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {

                                    boolean b = true;

                                    if (i + 1 < charFinal.length - 1) {
                                        if (charFinal[i + 1] == glyphChars[15]) {
                                            wordBytes[index] = CharMid[j];
                                            flagLang = true;
                                            b = false;
                                        }
                                    }

                                    if (charFinal[i] == glyphChars[15]) {
                                        if (charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[25] || charFinal[i - 1] == glyphChars[26] ||
                                                charFinal[i - 1] == glyphChars[27] || charFinal[i - 1] == glyphChars[28]
                                        ) {
                                            wordBytes[index] = -112;
                                            flagLang = true;
                                        } else {
                                            wordBytes[index] = -111;
                                            flagLang = true;
                                        }

                                    } else {
                                        if (b) {
                                            wordBytes[index] = CharEnd[j];
                                            flagLang = true;
                                        }
                                    }

                                }
                            }
                        } else {
                            for (int j = 0; j < glyphChars.length; j++) {
                                if (charFinal[i] == glyphChars[j]) {

                                    boolean b = true;

                                    if (i + 1 < charFinal.length - 1) {

                                        if (charFinal[i + 1] == glyphChars[15]) {

                                            if ((charFinal[i - 1] == glyphChars[15] || charFinal[i - 1] == glyphChars[44] ||
                                                    charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[25]
                                                    || charFinal[i - 1] == glyphChars[26] || charFinal[i - 1] == glyphChars[27]
                                                    || charFinal[i - 1] == glyphChars[28])) {

                                                // -28, -24 and -5 are the bytes 0xE4, 0xE8 and 0xFB,
                                                // the CharFirst entries at indexes 35, 36 and 45.
                                                // Between a listed letter and glyphChars[15], these
                                                // three letters take that form and all others take
                                                // CharMid.
                                                if (charFinal[i] == glyphChars[35]) {
                                                    wordBytes[index] = -28;
                                                    flagLang = true;
                                                    b = false;
                                                } else if (charFinal[i] == glyphChars[36]) {
                                                    wordBytes[index] = -24;
                                                    flagLang = true;
                                                    b = false;
                                                } else if (charFinal[i] == glyphChars[45]) {
                                                    wordBytes[index] = -5;
                                                    flagLang = true;
                                                    b = false;
                                                } else {
                                                    wordBytes[index] = CharMid[j];
                                                    flagLang = true;
                                                    b = false;
                                                }

                                            } else {
                                                wordBytes[index] = CharMid[j];
                                                flagLang = true;
                                                b = false;
                                            }
                                        }

                                        // && binds tighter than ||, so the glyphChars[46] test at the
                                        // end applies only to the index-28 alternative; any of the
                                        // other listed previous letters alone selects CharFirst.
                                        // This check runs after the block above and overrides what
                                        // that block wrote.
                                        if ((charFinal[i - 1] == glyphChars[15] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[25]
                                                || charFinal[i - 1] == glyphChars[26] || charFinal[i - 1] == glyphChars[27]
                                                || (charFinal[i - 1] == glyphChars[28]) && charFinal[i + 1] == glyphChars[46]
                                        )
                                        ) {
                                            wordBytes[index] = CharFirst[j];
                                            flagLang = true;
                                            b = false;
                                        }


                                    }

                                    // Both branches clear b, so the else below cannot replace the
                                    // -112 or -111 with CharMid; glyphChars[15] is never
                                    // glyphChars[46].
                                    if (charFinal[i] == glyphChars[15]) {
                                        if (charFinal[i - 1] == glyphChars[24] || charFinal[i - 1] == glyphChars[44] ||
                                                charFinal[i - 1] == glyphChars[25] || charFinal[i - 1] == glyphChars[26] ||
                                                charFinal[i - 1] == glyphChars[27] || charFinal[i - 1] == glyphChars[28]
                                        ) {
                                            wordBytes[index] = -112;
                                            flagLang = true;
                                            b = false;
                                        } else {
                                            wordBytes[index] = -111;
                                            flagLang = true;
                                            b = false;
                                        }
                                    }
                                    if (charFinal[i] == glyphChars[46]) {

                                        wordBytes[index] = -2;
                                        flagLang = true;

                                    } else {
                                        if (b) {
                                            wordBytes[index] = CharMid[j];
                                            flagLang = true;
                                        }
                                    }

                                }
                            }
                        }

                        // Characters not found in glyphChars keep only the low 8 bits of their code.
                        if (!flagLang) {
                            wordBytes[index] = (byte) charFinal[i];
                        }
                        index--;
                    }

                    indexSpace -= 1;

                    byteIndex = 0;

                    if (f != 0) {
                        lineBytes[chk] = ' ';
                        chk++;
                    }

                    for (int b = chk; b < wordBytes.length + chk; b++) {
                        lineBytes[b] = wordBytes[byteIndex];
                        byteIndex += 1;
                    }
                    chk += wordBytes.length;

                }
            }
            return lineBytes;
        } catch (Exception ex) {
            // On any exception the buffer is returned as filled so far. lineBytes is static and each
            // call replaces it with a new array.
            return lineBytes;
        }

    }

    /**
     * bNum holds the printer's digit glyphs 0x80 to 0x89 (i = 128 gives bNum[0]).
     */
    public PrintBit() {
        bNum = new byte[10];

        bNum[7] = (byte) 0x87;
        bNum[8] = (byte) 0x88;
        bNum[9] = (byte) 0x89;

        // The loop fills indexes 0 to 6 with 128 to 134. Indexes 7 to 9 are set above, so every
        // slot holds 128 plus its index.
        for (int i = 128; i < 135; i++) {
            bNum[i - 128] = (byte) i;
        }
    }

    /**
     * Must run before setBorder, which dereferences _colSize. The array is stored, not copied, and
     * setBorder later keeps the same array as oldColSize.
     */
    public void setColumn(int columnCount, int[] clsize) {
        _colCount = columnCount;
        _colSize = clsize;
    }

    /**
     * Builds one line: the bytes of Count, a run of spaces, the bytes of Name, then a carriage
     * return. Each AddToPrinter result is maxChar + 1 bytes with zero padding, so those zeros end
     * up inside the line.
     */
    public byte[] setTxtForPrint(String Name, String Count) {
        // name holds the bytes of Count, and count those of Name. Each AddToPrinter call allocates
        // a new lineBytes, so the first array stays intact after the second call.
        byte[] name = AddToPrinter(Count);
        byte[] count = AddToPrinter(Name);

        int lenName = Name.length();
        int lenCount = Count.length();

        // The padding counts text chars against a 32-char line: Name "ab" and Count "123" give 27
        // spaces. If the combined length is above 32, lenSpace is negative and the allocation
        // below throws NegativeArraySizeException.
        int lenSpace = 32 - (lenName + lenCount);

        byte[] enter = {13};

        byte[] spc = new byte[lenSpace];
        for (int i = 0; i < lenSpace; i++) {
            spc[i] = ' ';
        }
        // The extra byte holds the carriage return (13).
        byte[] temp = new byte[name.length + spc.length + count.length + 1];

        System.arraycopy(name, 0, temp, 0, name.length);
        System.arraycopy(spc, 0, temp, name.length, spc.length);
        System.arraycopy(count, 0, temp, name.length + spc.length, count.length);
        System.arraycopy(enter, 0, temp, name.length + spc.length + count.length, enter.length);

        return temp;

    }

    /**
     * Renders one table as bytes. Cells in _colValue are row-major, _colSize.length per row, and
     * each column is as wide as its _colSize entry. The output is ESC 3 0, a top line of arrLen
     * bytes, the text lines framed with bytes from borders, and a closing line when nextTable is
     * set. A cell longer than its column wraps into width-sized slices, and shorter cells in the
     * row fill with spaces. borders needs at least 20 entries.
     */
    public byte[] setBorder(String[] _colValue, byte[] borders) {

        Log.d(TAG, "setBorder: ");

        cntString = 0;
        // Here glyphChars holds only the chars of str, and bNumArr holds the ASCII digits.
        char[] glyphChars = new char[str.toCharArray().length];
        char[] bNumArr = new char[strNo.toCharArray().length];
        int indexStr = 0;

        for (char ch : str.toCharArray()) {
            glyphChars[indexStr] = ch;
            indexStr++;
        }
        indexStr = 0;
        for (char ch : strNo.toCharArray()) {
            bNumArr[indexStr] = ch;
            indexStr++;
        }

        byte[] bText2;
        byte[] bText3 = new byte[0];

        // ESC 3 0 (27, 51, 0) is placed first in the output and sets the line spacing before the
        // table.
        byte[] noline = {27, 51, 0};

        byte[] out1;

        int ll;

        int colValueCount = 0;
        ArrayList<byte[]> arrByte = new ArrayList<>();
        boolean flgReverse = false;
        ArrayList<String> txt = new ArrayList<>();
        ArrayList<ArrayList<Integer>> rowLen = new ArrayList<>();
        ArrayList<Integer> tempArr;

        String[] spaceSplit;
        int indexVal = 0;
        int indexChkTemp = 0;
        int indexSize = 0;
        int indexCol = 0;
        int rem = 0;
        int t;
        int f;
        int j;
        // indexChar[c] counts the chars of column c's cell already emitted on earlier printed
        // lines of the current row. It is reset for each table row.
        int indexChar[] = new int[_colSize.length];

        String[] colValue = new String[_colValue.length];


        // First pass: in each cell, words whose first char is in str but is not an ASCII digit are
        // reversed, mapped through AddToPrinterBorder and rejoined with single spaces. colValue
        // then has one char per printed byte, with the cell's length minus its trailing spaces.
        for (int i = 0; i < _colValue.length; i++) {

            spaceSplit = _colValue[i].split(" ");


            for (int k = 0; k < spaceSplit.length; k++) {
                flgReverse = false;
                for (char ch : glyphChars) {
                    if (!spaceSplit[k].equals("")) {
                        if (spaceSplit[k].charAt(0) == ch) {
                            flgReverse = true;
                        }
                    }
                }
                for (char ch : bNumArr) {
                    if (!spaceSplit[k].equals("")) {
                        if (spaceSplit[k].charAt(0) == ch) {
                            flgReverse = false;
                        }
                    }
                }
                if (flgReverse) {

                    char[] charArr = spaceSplit[k].toCharArray();
                    StringBuilder build = new StringBuilder();

                    for (int q = charArr.length - 1; q >= 0; q--) {
                        if (!spaceSplit[k].equals("")) {
                            build.append(spaceSplit[k].charAt(q));
                        }
                    }

                    try {
                        byte[] bs = AddToPrinterBorder(build.toString());

                        // ISO_8859_1 maps each byte to one char, so the word keeps its length, and
                        // the later (byte) casts return the same glyph bytes.
                        String txtStr = new String(bs, "ISO_8859_1");
                        spaceSplit[k] = txtStr;

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
            for (int k = 0; k < spaceSplit.length; k++) {
                // colValue[i] starts null. A cell made only of spaces splits into no words and
                // stays null.
                if (colValue[i] != null) {
                    colValue[i] = colValue[i] + " " + spaceSplit[k];
                } else {
                    colValue[i] = spaceSplit[k];
                }
            }
        }


        tempArr = new ArrayList<>();
        indexVal = 0;
        indexChkTemp = 0;
        indexSize = 0;


        // number of printed lines each cell needs; the first entry of every row is the maximum
        for (int i = 0; i < colValue.length; i++) {

            // ceil(length / width): 10 characters in an 8-wide column need 2 lines, 16 need 2, and
            // an empty cell needs 1, so a row of empty cells still prints one line. Cells after
            // the last complete row are not added to rowLen.
            if (colValue[indexVal].length() % _colSize[indexSize] != 0) {
                tempArr.add(colValue[indexVal].length() / _colSize[indexSize] + 1);
                indexSize++;
                indexVal++;
            } else {
                tempArr.add(Math.max(1, colValue[indexVal].length() / _colSize[indexSize]));
                indexSize++;
                indexVal++;
            }

            // After each full row of _colSize.length cells, sorting in descending order puts the
            // tallest cell first; the rest of the method reads the row height as get(0).
            if (indexSize % _colSize.length == 0) {
                Collections.sort(tempArr);
                Collections.reverse(tempArr);
                rowLen.add(tempArr);
                tempArr = new ArrayList<>();
                indexChkTemp++;
                indexSize = 0;
            }

        }

        indexVal = 0;
        indexCol = 0;

        // Third pass: each table row adds rowLen.get(ln).get(0) printed lines to txt, each line
        // being _colCount slices, one per column in order.
        for (int ln = 0; ln < rowLen.size(); ln++) {
            for (int cln = 0; cln < _colSize.length; cln++) {
                indexChar[cln] = 0;
            }

            for (t = 0; t < rowLen.get(ln).get(0) * _colCount; t++) {

                // The direction test looks at the original cell text, not at the mapped colValue.
                flgReverse = false;

                for (f = 0; f < glyphChars.length; f++) {
                    if (!_colValue[indexVal].equals("")) {
                        if (_colValue[indexVal].charAt(0) == glyphChars[f]) {
                            flgReverse = true;
                        }
                    }
                }

                for (f = 0; f < bNumArr.length; f++) {
                    if (!_colValue[indexVal].equals("")) {
                        if (_colValue[indexVal].charAt(0) == bNumArr[f]) {
                            flgReverse = false;
                        }
                    }
                }


                // Fewer chars are left than the column is wide, so either the cell is finished or
                // this is its last, partial slice.
                if (colValue[indexVal].length() - indexChar[indexCol] < _colSize[indexCol]) {
                    // The cell is used up. A blank slice keeps the columns aligned while a taller
                    // cell in the same row continues.
                    if (colValue[indexVal].length() - indexChar[indexCol] <= 0) {
                        StringBuilder stb = new StringBuilder();

                        for (int k = 0; k < _colSize[indexCol]; k++) {
                            stb.append(" ");
                        }
                        txt.add(stb.toString());
                        indexChar[indexCol] += _colSize[indexCol];

                    } else {
                        if (flgReverse) {
                            StringBuilder stb = new StringBuilder();
                            // ln == 0 is the first table row, whose last slice is centred. With
                            // _colCount equal to _colSize.length, indexVal equals indexCol in that
                            // row, so indexChar[indexVal] and _colSize[indexVal] are this column's
                            // values.
                            if (ln == 0) {
                                try {

                                    rem = colValue[indexVal].length() - indexChar[indexVal];
                                    // Example: width 8 with 3 chars left gives 5 spare,
                                    // halfPadding 2 and oddPadding 1. So 3 spaces go on each side,
                                    // 9 chars in all, and the row writer copies only the first 8.
                                    int halfPadding = (_colSize[indexCol] - rem) / 2;
                                    int oddPadding = (_colSize[indexCol] - rem) % 2;

                                    if (oddPadding == 0) {
                                        for (int k = 0; k < halfPadding; k++) {
                                            stb.append(" ");
                                        }
                                    } else {
                                        for (int k = 0; k < halfPadding + 1; k++) {
                                            stb.append(" ");
                                        }
                                    }


                                    String s = colValue[indexVal];

                                    // AddToPrinterBorder returns one byte per input char, so
                                    // txtStr has the length of colValue, and the substring from
                                    // the column offset to the end is the rest of this cell. Here
                                    // the text is reversed before mapping, and the slice is
                                    // reversed after.
                                    byte[] bs = AddToPrinterBorder(new StringBuffer(s).reverse().toString());

                                    String txtStr = new String(bs, "ISO_8859_1");

                                    s = txtStr.substring(indexChar[indexCol], colValue[indexVal].length());

                                    stb.append(new StringBuffer(s).reverse().toString());

                                    if (stb.length() < _colSize[indexVal]) {
                                        if (oddPadding == 0) {
                                            for (int k = 0; k < halfPadding; k++) {
                                                stb.append(" ");
                                            }
                                        } else {
                                            for (int k = 0; k < halfPadding + 1; k++) {
                                                stb.append(" ");
                                            }
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                txt.add(stb.toString());
                                indexChar[indexCol] += _colSize[indexCol];

                            } else {
                                // Rows after the first right-align the last slice: width 8 with 3
                                // chars left gives 5 spaces and then the 3 chars.
                                try {
                                    for (int k = colValue[indexVal].length() - indexChar[indexCol]; k < _colSize[indexCol]; k++) {
                                        stb.append(" ");
                                    }


                                    String s = colValue[indexVal];

                                    byte[] bs = AddToPrinterBorder(new StringBuffer(s).reverse().toString());

                                    String txtStr = new String(bs, "ISO_8859_1");

                                    s = txtStr.substring(indexChar[indexCol], colValue[indexVal].length());

                                    stb.append(new StringBuffer(s).reverse().toString());


                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                txt.add(stb.toString());
                                indexChar[indexCol] += _colSize[indexCol];

                            }
                        } else {
                            // These cells use the same layout without the reversals around
                            // AddToPrinterBorder.
                            StringBuilder stb = new StringBuilder();
                            if (ln == 0) {
                                try {
                                    rem = colValue[indexVal].length() - indexChar[indexVal];
                                    int halfPadding = (_colSize[indexCol] - rem) / 2;
                                    int oddPadding = (_colSize[indexCol] - rem) % 2;

                                    if (oddPadding == 0) {
                                        for (int k = 0; k < halfPadding; k++) {
                                            stb.append(" ");
                                        }
                                    } else {
                                        for (int k = 0; k < halfPadding + 1; k++) {
                                            stb.append(" ");
                                        }
                                    }


                                    byte[] bs = AddToPrinterBorder(colValue[indexVal]);

                                    String txtStr = new String(bs, "ISO_8859_1");

                                    stb.append(txtStr.substring(indexChar[indexCol], colValue[indexVal].length()));


                                    if (oddPadding == 0) {
                                        for (int k = 0; k < halfPadding; k++) {
                                            stb.append(" ");
                                        }
                                    } else {
                                        for (int k = 0; k < halfPadding + 1; k++) {
                                            stb.append(" ");
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                txt.add(stb.toString());
                                indexChar[indexCol] += _colSize[indexCol];

                            } else {
                                try {
                                    for (int k = colValue[indexVal].length() - indexChar[indexCol]; k < _colSize[indexCol]; k++) {
                                        stb.append(" ");
                                    }


                                    byte[] bs = AddToPrinterBorder(colValue[indexVal]);

                                    String txtStr = new String(bs, "ISO_8859_1");

                                    stb.append(txtStr.substring(indexChar[indexCol], colValue[indexVal].length()));


                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                txt.add(stb.toString());
                                indexChar[indexCol] += _colSize[indexCol];

                            }
                        }
                    }
                } else {

                    // A full-width slice: the next _colSize[indexCol] chars from the column's
                    // offset.
                    try {
                        if (flgReverse) {


                            String s = colValue[indexVal];
                            byte[] bs = AddToPrinterBorder(new StringBuffer(s).reverse().toString());

                            String txtStr = new String(bs, "ISO_8859_1");
                            s = txtStr.substring(indexChar[indexCol], indexChar[indexCol] + _colSize[indexCol]);

                            txt.add(new StringBuffer(s).reverse().toString());


                        } else {
                            byte[] bs = AddToPrinterBorder(colValue[indexVal]);

                            String txtStr = new String(bs, "ISO_8859_1");
                            txt.add(txtStr.substring(indexChar[indexCol], indexChar[indexCol] + _colSize[indexCol]));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    indexChar[indexCol] += _colSize[indexCol];

                }
                // After the last column, indexVal steps back _colCount cells, so the next printed
                // line reads the same row's cells again.
                indexCol++;
                indexVal++;
                if (indexCol % _colSize.length == 0) {
                    indexVal -= _colCount;
                    indexCol = 0;
                }

                // The step back above has just run on this final line of the row, so adding
                // _colCount moves indexVal to the next row's first cell.
                if (t == rowLen.get(ln).get(0) * _colCount - 1) {
                    indexVal += _colCount;
                }

            }


        }

        int rowWidth = 0;
        for (int i = 0; i < _colSize.length; i++)
            rowWidth += _colSize[i];
        int arrLen;
        // arrLen is the line width in bytes: 32 when SendService.prType is "printer58", 48
        // otherwise. A text row takes 1 + the sum of widths + (columns - 1) + 1 bytes, and it
        // lines up with the top line only when that total equals arrLen. Widths {10, 9, 9} give 1
        // + 28 + 2 + 1 = 32.
        if (SendService.prType.equals("printer58")) {
            arrLen = 32;
        } else {
            arrLen = 48;
        }
        // One flag per interior position of the top line, set to 1 where a column separator falls.
        byte[] oldBorder = new byte[arrLen - 2];
        byte[] newBorder = new byte[arrLen - 2];

        byte[] bt1 = new byte[arrLen];

        int index = 0;


        //old border
        if (oldColSize != null) {

            bt1[0] = borders[12];
            bt1[arrLen - 1] = borders[11];

            // Widths {10, 9, 9} mark flags 10 and 20, which sit above row bytes 11 and 21, where
            // the column separators are. The last column gets no flag.
            for (int m = 0; m < oldColSize.length - 1; m++) {
                for (j = 0; j < oldColSize[m]; j++) {
                    oldBorder[index] = 0;
                    index++;
                }
                oldBorder[index] = 1;
                index++;
            }


        } else {
            bt1[0] = borders[0];
            bt1[arrLen - 1] = borders[3];

        }

        index = 0;


        //new border
        for (int m = 0; m < _colSize.length - 1; m++) {
            for (j = 0; j < _colSize[m]; j++) {
                newBorder[index] = 0;
                index++;
            }
            newBorder[index] = 1;
            index++;
        }


        // top line: join the column separators of the previous table with the new ones
        for (int i = 1; i < arrLen - 1; i++) {
            // There are four cases: a separator in both layouts gives borders[14], only in the old
            // gives borders[18], only in the new gives borders[2], and in neither gives
            // borders[1]. With no earlier table all old flags are 0, so only borders[2] and
            // borders[1] appear.
            if (oldBorder[i - 1] == 1 && newBorder[i - 1] == 1) {
                bt1[i] = borders[14];
            }
            if (oldBorder[i - 1] == 1 && newBorder[i - 1] == 0) {
                bt1[i] = borders[18];
            }
            if (oldBorder[i - 1] == 0 && newBorder[i - 1] == 1) {
                bt1[i] = borders[2];
            }
            if (oldBorder[i - 1] == 0 && newBorder[i - 1] == 0) {
                bt1[i] = borders[1];
            }
        }

        rowWidth = rowWidth + (_colCount * 2);


        ll = rowLen.size() * 34 * 3;
        ll += (_colCount + 2);


        // bText2 is sized from rough per-row figures times four. Slots that are never written stay
        // 0 and are stripped before output.
        bText2 = new byte[(rowLen.size() * (rowWidth + 1) + ll + 1) * 4];

        int indexOut = 0;
        int chkMidLine = 0;
        int chkRowLen = 0;


        // Each step takes the next _colCount strings of txt, which make one printed line. i counts
        // strings, so i / _colCount is the 1-based line number.
        for (int i = _colCount; i < txt.size() + 1; i += _colCount) {

            ArrayList<char[]> rowCells = new ArrayList<>();

            bText2[indexOut] = borders[4];
            indexOut++;

            for (int k = i - _colCount; k < i; k++) {
                char[] txtChar = txt.get(k).toCharArray();
                rowCells.add(txtChar);
            }

            // Lines inside the first table row use borders[5] between columns, and later lines use
            // borders[6].
            if (i / _colCount <= rowLen.get(0).get(0)) {

                for (int p = 0; p < _colSize.length; p++) {

                    char[] txtChar = rowCells.get(p);

                    // Only _colSize[p] chars of each slice are copied, which trims the extra
                    // padding of centred slices.
                    for (int k = 0; k < _colSize[p]; k++) {
                        bText2[indexOut] = (byte) txtChar[k];
                        indexOut++;
                    }
                    // indexOut does not advance past the slot after the last column, so the right
                    // border written next overwrites that separator.
                    bText2[indexOut] = borders[5];
                    if (p != _colSize.length - 1)
                        indexOut++;
                }


            } else {

                for (j = 0; j < _colSize.length; j++) {

                    char[] txtChar = rowCells.get(j);
                    for (int k = 0; k < _colSize[j]; k++) {
                        // A missing char is skipped here instead of ending the method, so a short
                        // slice just makes the printed line shorter.
                        try {
                            bText2[indexOut] = (byte) txtChar[k];
                            indexOut++;
                        } catch (Exception ignored) {
                        }
                    }
                    bText2[indexOut] = borders[6];
                    if (j != _colSize.length - 1)
                        indexOut++;
                }
            }

            bText2[indexOut] = borders[7];
            indexOut++;

            bText2[indexOut] = 13;
            indexOut++;
            chkRowLen += 1;

            // No rule follows the final line.
            if (i != txt.size()) {

                // chkRowLen counts the lines printed in the current table row. When it reaches
                // that row's height, a rule is drawn: borders[12] to [15] right after the first
                // row, and borders[8] to [11] after any other row.
                if (i / _colCount != rowLen.get(0).get(0)) {
                    if (chkRowLen == rowLen.get(chkMidLine).get(0)
                    ) {

                        chkRowLen = 0;
                        chkMidLine += 1;

                        bText2[indexOut] = borders[8];
                        indexOut++;

                        for (int m = 0; m < _colSize.length; m++) {

                            for (int k = 0; k < _colSize[m]; k++) {
                                bText2[indexOut] = borders[9];
                                indexOut++;
                            }
                            bText2[indexOut] = borders[10];
                            if (m != _colSize.length - 1)
                                indexOut++;
                        }

                        bText2[indexOut] = borders[11];
                        indexOut++;
                        bText2[indexOut] = 13;
                        indexOut++;

                    }

                } else {
                    if (chkRowLen == rowLen.get(chkMidLine).get(0)
                            ) {

                        chkRowLen = 0;
                        chkMidLine += 1;

                        bText2[indexOut] = borders[12];
                        indexOut++;

                        for (int m = 0; m < _colSize.length; m++) {

                            for (int k = 0; k < _colSize[m]; k++) {
                                bText2[indexOut] = borders[13];
                                indexOut++;
                            }
                            bText2[indexOut] = borders[14];
                            if (m != _colSize.length - 1)
                                indexOut++;
                        }

                        bText2[indexOut] = borders[15];
                        indexOut++;
                        bText2[indexOut] = 13;
                        indexOut++;

                    }

                }
            }
        }

        // Clearing the flag means only this one table gets the closing line.
        if (nextTable) {
            bText3 = new byte[rowWidth * 4];

            bText3[0] = borders[16];
            indexOut = 0;
            indexOut++;

            for (int p = 0; p < _colSize.length; p++) {

                for (j = 0; j < _colSize[p]; j++) {
                    bText3[indexOut] = borders[17];
                    indexOut++;
                }
                bText3[indexOut] = borders[18];
                if (p != _colSize.length - 1)
                    indexOut++;
            }

            bText3[indexOut] = borders[19];
            indexOut++;
            bText3[indexOut] = 13;
            nextTable = false;
        }

        // drop the unused (zero) bytes of the row buffer
        ArrayList<Byte> temparrayList = new ArrayList<>();

        for (int k = 0; k < bText2.length; k++) {
            // A 0 byte that is part of the cell text is removed as well, not only the unwritten
            // slots.
            if (bText2[k] == 0) {
                continue;
            } else {
                temparrayList.add(bText2[k]);
            }

        }

        out1 = new byte[temparrayList.size()];
        for (int k = 0; k < temparrayList.size(); k++) {
            out1[k] = temparrayList.get(k);
        }


        byte[] temp;
        // Output order: the line spacing command, the top line, the rows with their rules, and
        // then the closing line if there is one.
        temp = new byte[bt1.length + out1.length + bText3.length + noline.length];

        System.arraycopy(noline, 0, temp, 0, noline.length);

        System.arraycopy(bt1, 0, temp, noline.length, bt1.length);
        System.arraycopy(out1, 0, temp, noline.length + bt1.length, out1.length);

        System.arraycopy(bText3, 0, temp, noline.length + bt1.length + out1.length, bText3.length);


        arrByte.add(temp);


        for (int k = 0; k < arrByte.size(); k++) {
            colValueCount += arrByte.get(k).length;
        }


        byte[] combined = new byte[colValueCount];
        int offset = 0;

        // arrByte only ever holds temp here, so combined ends up as a copy of temp.
        for (int k = 0; k < arrByte.size(); k++) {

            if (k != 0) {
                offset = offset + arrByte.get(k - 1).length;
            } else {
                offset = arrByte.get(k).length;
            }
            combined = Arrays.copyOf(arrByte.get(k), offset);
        }

        total = combined;
        // Kept for the next call's top line. This is the array passed to setColumn, not a copy.
        oldColSize = _colSize;
        return total;
    }


    /**
     * Returns ESC @, ESC 3 0, the ESC 7 bytes shown, then the image as 24-row bands. Each band is
     * ESC * 33 with the width in dots as two bytes, then three bytes per column, then a line feed.
     * If the file does not exist nothing is written, and the stream from an earlier call, or null,
     * is returned.
     */
    public ByteArrayOutputStream print_image(String st) {
        Log.d(TAG, "print_image: start");

        File fl = new File(st);
        if (fl.exists()) {
            Log.d(TAG, "print_image: 1");
            output = new ByteArrayOutputStream();
            output.write(27);
            output.write(64);


            // convertBitmap fills both bmp and dots, and the loops below read both.
            convertBitmap(st);

            // 33 already has bit 0x20 set, so mode | 0x20 still sends 33.
            byte mode = 33;
            // A width of 384 is sent as nL 0x80 and nH 0x01, because 384 = 1 * 256 + 128.
            byte widthLSB = (byte) (bmp.getWidth() & 0xFF);
            byte widthMSB = (byte) ((bmp.getWidth() >> 8) & 0xFF);


            output.write(0x1b);
            output.write(0x33);
            output.write(0x00);

            output.write(27);
            output.write(55);
            output.write(10);
            output.write(130);
            output.write(10);


            // Each pass prints 24 rows. An image 50 rows tall takes bands at offsets 0, 24 and 48.
            for (int offset = 0; offset < bmp.getHeight(); offset += 24) {

                output.write(27);     //ESC
                output.write('*');
                output.write(mode | 0x20);
                output.write(widthLSB);
                output.write(widthMSB);


                for (int x = 0; x < bmp.getWidth(); x++) {

                    for (int k = 0; k < 3; k++) {

                        byte slice = 0;

                        for (int b = 0; b < 8; b++) {

                            // offset is a multiple of 24, so y = offset + 8k + b, and byte k of a
                            // column holds rows 8k to 8k + 7 of the band.
                            int y = (((offset / 8) + k) * 8) + b;

                            //Calculate the location of the pixel we want in the bit array.
                            int i = (y * bmp.getWidth()) + x;

                            boolean v = false;

                            // dots.size() is the allocated capacity, and BitSet.get returns false
                            // past the last set bit, so rows below the image in the last band
                            // print blank.
                            if (i < dots.size()) {
                                v = dots.get(i);
                            }

                            // b = 0 goes to bit 7, so the top pixel of each 8-row group is the
                            // most significant bit.
                            slice |= (v ? 1 : 0) << (7 - b);

                        }

                        output.write(slice);

                    }
                }
                output.write('\n');
            }

            Log.d(TAG, "print_image: 4");

        }
        Log.d(TAG, "print_image: end");

        return output;
    }

    /**
     * Works like print_image but scales to wid x hei first and places the image by align. "left"
     * sends the image width as the band width, while "center" and "right" send wider bands padded
     * on the left with blank columns within 380 dots. Any other align, or a missing file, writes
     * nothing and returns the shared stream as an earlier call left it.
     */
    public ByteArrayOutputStream print_image_scaled(String st, int wid, int hei, String align) {

        File fl = new File(st);
        if (fl.exists()) {
            if (align.equals("left")) {
                // The reset bytes go into the shared stream before conversion. If conversion
                // fails, a separate empty stream is returned, so the caller gets no bytes.
                output = new ByteArrayOutputStream();
                output.write(27);
                output.write(64);


                // an image that does not decode prints nothing
                if (!convertBitmapScaled(st, wid, hei).equals("ok")) return new ByteArrayOutputStream();

                byte mode = 33;
                byte widthLSB = (byte) (bmp.getWidth() & 0xFF);
                byte widthMSB = (byte) ((bmp.getWidth() >> 8) & 0xFF);

                output.write(0x1b);
                output.write(0x33);
                output.write(0x00);

                output.write(27);
                output.write(55);
                output.write(10);
                output.write(130);
                output.write(10);


                for (int offset = 0; offset < bmp.getHeight(); offset += 24) {

                    output.write(27);        // <Esc>
                    output.write('*');         // *
                    output.write(mode | 0x20);  // m(mode)
                    output.write(widthLSB);             // nL
                    output.write(widthMSB);             // nH


                    for (int x = 0; x < bmp.getWidth(); x++) {

                        for (int k = 0; k < 3; k++) {

                            byte slice = 0;

                            for (int b = 0; b < 8; b++) {

                                int y = (((offset / 8) + k) * 8) + b;

                                //Calculate the location of the pixel we want in the bit array.
                                int i = (y * bmp.getWidth()) + x;
                                boolean v = false;

                                if (i < dots.size()) {
                                    v = dots.get(i);
                                }


                                slice |= (v ? 1 : 0) << (7 - b);

                            }

                            output.write(slice);

                        }
                    }

                    output.write('\n');
                }


            } else if (align.equals("center")) {
                // an image that does not decode prints nothing
                if (!convertBitmapScaled(st, wid, hei).equals("ok")) return new ByteArrayOutputStream();
                output = new ByteArrayOutputStream();
                output.write(27);
                output.write(64);

                int nw = 380;

                // For a 200-dot image, (380 - 200) / 2 = 90 blank columns come first, then the
                // image, 290 columns in all; nothing is sent to its right.
                int width = (nw - bmp.getWidth()) / 2 + bmp.getWidth();
                byte mode = 33;
                byte widthLSB = (byte) (width & 0xFF);
                byte widthMSB = (byte) ((width >> 8) & 0xFF);


                output.write(0x1b);
                output.write(0x33);
                output.write(0x00);

                output.write(27);
                output.write(55);
                output.write(240);
                output.write(65);
                output.write(240);

                for (int offset = 0; offset < bmp.getHeight(); offset += 24) {

                    output.write(27);         // <Esc>
                    output.write('*');        // *
                    output.write(mode | 0x20);
                    output.write(widthLSB);
                    output.write(widthMSB);

                    for (int x = 0; x < width; x++) {

                        for (int k = 0; k < 3; k++) {

                            byte slice = 0;
                            for (int b = 0; b < 8; b++) {
                                int y = (((offset / 8) + k) * 8) + b;
                                boolean v = false;//false on space
                                // Columns left of the image stay blank, and the rest read dots
                                // shifted back by the left margin.
                                if (x < (nw - bmp.getWidth()) / 2) {

                                } else {

                                    if (dots != null) {
                                        int i = (y * bmp.getWidth()) + (x - (nw - bmp.getWidth()) / 2);
                                        v = dots.get(i);
                                    }
                                }

                                slice |= (v ? 1 : 0) << (7 - b);

                            }

                            output.write(slice);

                        }
                    }
                    output.write('\n');
                }

            } else if (align.equals("right")) {
                // an image that does not decode prints nothing
                if (!convertBitmapScaled(st, wid, hei).equals("ok")) return new ByteArrayOutputStream();
                output = new ByteArrayOutputStream();
                output.write(27);
                output.write(64);


                int nw = 380;
                // The band is always 380 columns wide. A 200-dot image starts at column 180, so
                // its right edge falls on column 379.
                int width = nw;


                byte mode = 33;


                byte widthLSB = (byte) (width & 0xFF);
                byte widthMSB = (byte) ((width >> 8) & 0xFF);


                output.write(0x1b);
                output.write(0x33);
                output.write(0x00);

                output.write(27);
                output.write(55);
                output.write(240);
                output.write(65);
                output.write(240);


                for (int offset = 0; offset < bmp.getHeight(); offset += 24) {

                    output.write(27);        // <Esc>
                    output.write('*');         // *
                    output.write(mode | 0x20);  // m(mode)
                    output.write(widthLSB);             // nL
                    output.write(widthMSB);             // nH

                    for (int x = 0; x < width; x++) {

                        for (int k = 0; k < 3; k++) {

                            byte slice = 0;
                            for (int b = 0; b < 8; b++) {

                                int y = (((offset / 8) + k) * 8) + b;
                                boolean v = false;
                                // Columns before 380 - width stay blank, and the rest read dots
                                // shifted back by that margin.
                                if (x < (nw - bmp.getWidth())) {
                                } else {
                                    if (dots != null) {
                                        int i = (y * bmp.getWidth()) + (x - (nw - bmp.getWidth()));
                                        v = dots.get(i);
                                    }
                                }
                                slice |= (v ? 1 : 0) << (7 - b);

                            }

                            output.write(slice);

                        }
                    }
                    output.write('\n');
                }
            }
        }
        return output;
    }

    /**
     * Uses the same band encoding as print_image, for a bitmap in memory. The local bmp hides the
     * field, but the conversion still replaces the shared dots.
     */
    public ByteArrayOutputStream printFromBitmapWIFI(Bitmap bmpStr) {

        Bitmap bmp = convertArgbToGrayscale(bmpStr);

        byte widthLSB = (byte) (bmp.getWidth() & 0xFF);
        byte widthMSB = (byte) ((bmp.getWidth() >> 8) & 0xFF);

        output = new ByteArrayOutputStream();

        output.write(27);
        output.write(64);

        output.write(0x1b);
        output.write(0x33);
        output.write(0x00);

        output.write(27);//ESC
        output.write(55);
        output.write(10);
        output.write(130);
        output.write(10);

        for (int offset = 0; offset < bmp.getHeight(); offset += 24) {

            output.write(27);        // <Esc>
            output.write('*');         // *
            // 33 is written directly here, the same byte the other methods get from mode | 0x20.
            output.write(33);  // m(mode)
            output.write(widthLSB);             // nL
            output.write(widthMSB);             // nH

            for (int x = 0; x < bmp.getWidth(); x++) {

                for (int k = 0; k < 3; k++) {

                    byte slice = 0;
                    for (int b = 0; b < 8; b++) {

                        int y = (((offset / 8) + k) * 8) + b;

                        int i = (y * bmp.getWidth()) + x;
                        boolean v = false;
                        if (i < dots.size()) {
                            v = dots.get(i);
                        }
                        slice |= (v ? 1 : 0) << (7 - b);
                    }
                    output.write(slice);

                }
            }

            output.write('\n');
        }
        return output;
    }

}
