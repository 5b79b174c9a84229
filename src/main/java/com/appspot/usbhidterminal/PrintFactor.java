package com.appspot.usbhidterminal;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * All queued output goes into the static byteForPrint list, so every caller and instance shares
 * one queue. sendPrintWIFI hands it to the printer and empties it.
 */
@SuppressWarnings("ALL")
public class PrintFactor {
    private static final String mStr = "\u060c_\u061f\u0622\u0626\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0643\u0647\u06cc";
    private static final String mStrNo = "\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u06f00123456789%\u066a,";
    private static PrintFactor sPrintFactorInstance;
    private static ArrayList<byte[]> byteForPrint = new ArrayList<byte[]>();
    private static  int _colCount = 0;
    private static int[] _colSize = null;
    private static byte[] initialize = {27, 64};
    private static PrintBit pb = new PrintBit();
    private static boolean flgCanPrint = false;
    private static String _direction = null;
    private static String TAG = "@@@@ "+"PRINT_FACTOR";
    /**
     * Created lazily on first call. Since all fields are static, any instance works on the same
     * state.
     */
    public static PrintFactor getInstance(){
        if(sPrintFactorInstance==null){
            sPrintFactorInstance = new PrintFactor();
        }
        return  sPrintFactorInstance;
    }
    /**
     * The input is underscore-separated integers, for example "10_8_10" gives 3 columns of widths
     * 10, 8 and 10. A part that is not a number throws NumberFormatException.
     */
    public void sendBorderInfoWIFI(String data){

        String[] splitData = data.split("_");
        int[] borderinfo =new int[splitData.length];
        for(int i=0;i<borderinfo.length;i++){
            borderinfo[i]=Integer.parseInt(splitData[i]);
        }
        SetdBorderInfoWIFI(splitData.length, borderinfo);
    }
    public void sendLinefeadWIFI(){
        byteForPrint.add(new byte[] {0x0a});
    }
    /**
     * Sends everything queued so far to the printer at ip and port, then empties the queue.
     */
    public void sendPrintWIFI(String ip, int port){
        new WifiPrinter().printToWifi(new ArrayList<byte[]>(byteForPrint), ip, port);
        byteForPrint.clear();
    }
    /**
     * Cells are separated by "_". They fill rows left to right using the column count set by
     * sendBorderInfoWIFI.
     */
    public void sendtablewithBorder(String data){

        data = data.trim();
        String datasplittable=stringSetWIFI(data);
        String[] datasplit=datasplittable.split("_");

        ArrayList<String> tablelist = new ArrayList<String>(Arrays.asList(datasplit));
        TableWithBorderWIFI(tablelist); //tablelist is a type of ArrayList<String>
    }
    /**
     * Expects "text_position_width_height_type". Fewer than five parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public void sendPrintBarcode(String data){

        String[] databarcode = data.split("_");
        PrintBarcode(databarcode[0] , Integer.parseInt(databarcode[1]) , Integer.parseInt(databarcode[2]) , Integer.parseInt(databarcode[3])  , Integer.parseInt(databarcode[4]));
    }

    //<editor-fold desc="Print Barcode">
    public void PrintBarcode(String barcode, int position, int width, int height, int type) {
        //Type_position should be setted:
        // 0x00 : HRI_Not Printed
        // 0x01 : Upper
        // 0x02 : Lower
        // 0x03 :Upper - Lower

        byte[] setBar = barcodeSetting(position, height, width, type);
        // Colons are removed from the barcode text, so "12:34" is sent as "1234".
        String[] AppsData = barcode.split(":");
        String temp = "";
        for (int i = 0; i < AppsData.length; i++) {
            temp += AppsData[i];
        }
        // Layout is 2 leading bytes, 15 setting bytes, the payload, then 3 closing bytes. A
        // 4-character payload gives 4 + 15 + 5 = 24 bytes. The size uses the character count, so
        // every payload character must encode to one byte in the default charset.
        byte[] finalBarcode = new byte[temp.length() + setBar.length + 5];
        finalBarcode[0] = 27;
        finalBarcode[1] = 64;
        byte[] temparray = temp.getBytes();
        int barcodetemp = 0;
        int L_B = setBar.length;
        for (int i = 0; i < setBar.length; i++) {
            finalBarcode[i + 2] = setBar[i];

        }

        // The payload starts at index 17, after the 2 leading bytes and the 15 setting bytes. The
        // byte just after it stays 0 from array initialization.
        for (int i = 0; i < temparray.length; i++) {
            finalBarcode[L_B + i + 2] = temparray[barcodetemp++];
        }
        finalBarcode[temp.length() + setBar.length + 3] = 27;
        finalBarcode[temp.length() + setBar.length + 4] = 64;
        byteForPrint.add(finalBarcode);
    }

    /**
     * Builds five 3-byte commands, in the order position, height, width, symbology. Callers pass
     * height before width to match. Each value keeps only its low 8 bits, so 300 becomes 44.
     */
    private static byte[] barcodeSetting(int pos_bar, int H_bar, int W_bar,
                                        int simbol_bar) {
        byte[] barcodePrintSetting = new byte[15];
        barcodePrintSetting[3] = 0x1D;
        barcodePrintSetting[4] = 0x48;
        barcodePrintSetting[5] = (byte) (pos_bar & 0xFF);

        barcodePrintSetting[6] = 0x1D;
        barcodePrintSetting[7] = 0x68;
        barcodePrintSetting[8] = (byte) (H_bar & 0xFF);

        barcodePrintSetting[9] = 0x1D;
        barcodePrintSetting[10] = 0x77;
        barcodePrintSetting[11] = (byte) (W_bar & 0xFF);
        // Simbology
        barcodePrintSetting[12] = 0x1D;
        barcodePrintSetting[13] = 0x6B;
        barcodePrintSetting[14] = (byte) (simbol_bar & 0xFF);

        // Written last but placed first, so the alignment command comes before the other settings.
        barcodePrintSetting[0] = 0x1B;
        barcodePrintSetting[1] = 0x61;
        barcodePrintSetting[2] = 0x01;
        return barcodePrintSetting;
    }
    //</editor-fold>
    //<editor-fold desc="Print Table with Border">
    private String stringSetWIFI(String input) {
        // Within each "_" part, inserts one space wherever the character class changes between
        // mStrNo characters, mStr characters and other characters up to 1800. mStrNo is checked
        // first, so a character in both sets counts as mStrNo. For example "abc12" becomes "abc
        // 12".
        input = input.replaceAll(String.valueOf ((char) 1603), String.valueOf ((char) 1705));
        String[] stringPart = input.split("_");
        StringBuilder out = new StringBuilder();
        for (String part : stringPart) {
            char[] chars = part.toCharArray();// split the string into characters.
            String flag = "";
            StringBuilder result = new StringBuilder();
            for (char aChar : chars) {
                if (mStrNo.contains(String.valueOf(aChar))) {
                    switch (flag) {
                        case "Alpha":
                        case "Other":
                            result.append(" ").append(aChar);
                            break;
                        default:
                            result.append(aChar);
                            break;
                    }
                    flag = "No";
                } else if (mStr.contains(String.valueOf(aChar))) {
                    switch (flag) {
                        case "No":
                        case "Other":
                            result.append(" ").append(aChar);
                            break;
                        default:
                            result.append(aChar);
                            break;
                    }
                    flag = "Alpha";
                } else if (aChar != 32 && aChar <= 1800) {
                    // Both '.' and '/' come out as '.'. The character after them is appended with
                    // no space.
                    if (aChar == 46 || aChar == 47) {
                        result.append('.');
                        flag = "dot";
                    } else {
                        switch (flag) {
                            case "No":
                            case "Alpha":
                                result.append(" ").append(aChar);
                                break;
                            default:
                                result.append(aChar);
                                break;
                        }
                        flag = "Other";
                    }
                } else {
                    // Spaces and characters above 1800 collapse into one space per run.
                    if (!flag.equals("space")) {
                        result.append(' ');
                        flag = "space";
                    }
                }
            }
            // Every part gets a trailing "_". String.split drops the final empty string, so no
            // extra cell appears.
            out.append(result).append("_");

        }
        return out.toString();
    }
    /**
     * Writes nothing and returns false until SetdBorderInfoWIFI has accepted a layout. Any
     * exception is logged and also returns false.
     */
    public boolean TableWithBorderWIFI(ArrayList<String> colValue) {
        try {
            boolean ret = false;

		/*
		 * Print NString and Control Commands for Command board type
		 * parameter: colValue
		 * 				:array of strings that will print
		 * Return:boolean Value.
		 * 				if true: The method has No problem
		 * 				if false: There is a problem that stop printing
		 */
            byte[] bline;
            if (flgCanPrint) {
                ArrayList<String> arr = ReverseWIFI(colValue, _colCount);
                // Convert it to Head to tail
                String[] _colValue = ConvertArrayWIFI(arr);
                // Send related information to thermal print
                byteForPrint.add(initialize);

                // The column layout must be set on pb before setBorder builds the table bytes.
                pb.setColumn(_colCount, _colSize);
                bline = pb.setBorder(_colValue, new byte[] { (byte) 218, (byte) 196, (byte) 194,
                        (byte) 191, (byte) 179, (byte) 179, (byte) 179,
                        (byte) 179, (byte) 195, (byte) 196, (byte) 197,
                        (byte) 180, (byte) 195, (byte) 196, (byte) 197,
                        (byte) 180, (byte) 192, (byte) 196, (byte) 193,
                        (byte) 217 });
                byteForPrint.add(bline);

                ret = true;
            }

            return ret;
        } catch (Exception ex) {
            Log.e(TAG, "TableWithBorderWIFI: "+ ex.getMessage(), ex );
            return false;
        }
    }
    /**
     * Groups cells into rows of size and reverses each row. With size 3, [a,b,c,d,e,f,g] gives
     * [c,b,a,f,e,d]; the incomplete last row (g) is dropped. A size of 0 or less returns an empty
     * list.
     */
    private ArrayList<String> ReverseWIFI(ArrayList<String> arrMain, int size) {

        ArrayList<String> arrFinal = new ArrayList<>();
        ArrayList<ArrayList<String>> arrFinalTemp = new ArrayList<>();
        int indArr = 1;
        ArrayList<String> arrTemp;
        //Create the column String Array.
        arrTemp = new ArrayList<>();
        for (int i = 0; i < arrMain.size(); i++) {
            arrTemp.add(arrMain.get(i));
            if (indArr == size) {
                arrFinalTemp.add(arrTemp);
                arrTemp = new ArrayList<>();
                indArr = 0;
            }
            indArr++;
        }
        for (int i = 0; i < arrFinalTemp.size(); i++) {
            Collections.reverse(arrFinalTemp.get(i));// call revers on each row of columns
            for (int j = 0; j < arrFinalTemp.get(i).size(); j++) {
                arrFinal.add(arrFinalTemp.get(i).get(j));// add each value of the row
            }
        }

        return arrFinal;
    }
    private String[] ConvertArrayWIFI(ArrayList<String> arr) {
        /*
         * Converting N_String Arabic string From ArrayList<String> to
         * String[].Encode Arabic String to decimal value
         */

        String[] _colValue = new String[arr.size()];
        int index = 0;
        for (String s : arr) {
            _colValue[index] = ConvertTextWIFI(s);

            index++;
        }
        return _colValue;
    }
    /**
     * Each character that Integer.valueOf accepts is replaced by its PrintBit.arabicToDecimal
     * value. That value keeps only its low 8 bits and is written as decimal digits, so a result of
     * 300 is written as "44". Other characters pass through unchanged.
     */
    private String ConvertTextWIFI(String str) {
        /*
         * Encode String from String Character String. => From Alphabetic to
         * Decimal format.
         * parameter: str.
         * 				:String that need to convert.
         * if the string contains any digits they are encoded
         *  to their decimal values.
         *  Return: The converted string.
         */
        char[] charr = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < charr.length; i++) {
            String ch = String.valueOf(charr[i]);
            if (CheckIntBool(ch)) {
                charr[i] = (char) Integer.valueOf(PrintBit.arabicToDecimal(ch)).intValue();
                sb.append(charr[i] & 0xFF);

            } else {
                sb.append(charr[i]);
            }
        }
        return sb.toString();
    }
    /**
     * For one-character strings this is true for any digit Character.digit accepts in base 10,
     * including non-ASCII decimal digits. A lone "+" or "-" gives false.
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
     * The flag is cleared first, so a rejected layout blocks table printing until a later call
     * succeeds. colSize is kept by reference, so later changes to the caller's array change the
     * layout.
     */
    public boolean SetdBorderInfoWIFI(int colCount, int[] colSize) {
        /*
         * Set the column layout of the bordered table.
         * parameter
         * 		colCount: the number of columns
         * 		colSize: Array of column width.
            return 
            		if the column widths do not fit the row width, it returns false.
            		   
        */
        flgCanPrint = false;
        int chkSize = 0;
        // The row is 32 wide with colCount + 1 border characters. For 3 columns the widths must
        // sum to exactly 28.
        int cellsWidth = 32 - (colCount + 1);
        for (int i : colSize) {
            // sum all column widths
            chkSize += i;
        }
        if (chkSize == cellsWidth) { // check the print possibility

            _colCount = colCount;
            _colSize = colSize;
            _direction = "l";
            flgCanPrint = true;
            return true;

        } else {// column size err
            Log.i(TAG, "SetdBorderInfoWIFI: " );
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Print Image">
    public static byte[] printImage( String imageURI , int width , int height , String align ) {
        // Shares the static pb with the table methods.
        ByteArrayOutputStream imageByteArray =   pb.print_image_scaled(imageURI , width , height , align);
        return imageByteArray.toByteArray();
    }
    //</editor-fold>

    //<editor-fold desc="Barcode">
    public static byte[] getPrintQRByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream qrByteArray = pb.printFromBitmapWIFI(bitmap);
        return qrByteArray.toByteArray();

    }
    /**
     * Produces the same bytes as PrintBarcode but returns them instead of adding them to
     * byteForPrint.
     */
    public static byte[] getBarcodeByteArrayFromBarcodeText(String barcode, int position, int width, int height, int type) {
        //Type_position should be setted:
        // 0x00 : HRI_Not Printed
        // 0x01 : Upper
        // 0x02 : Lower
        // 0x03 :Upper - Lower

        byte[] setBar = barcodeSetting(position, height, width, type);
        String[] AppsData = barcode.split(":");
        String temp = "";
        for (int i = 0; i < AppsData.length; i++) {
            temp += AppsData[i];
        }
        byte[] finalBarcode = new byte[temp.length() + setBar.length + 5];
        finalBarcode[0] = 27;
        finalBarcode[1] = 64;
        byte[] temparray = temp.getBytes();
        int barcodetemp = 0;
        int L_B = setBar.length;
        for (int i = 0; i < setBar.length; i++) {
            finalBarcode[i + 2] = setBar[i];

        }

        for (int i = 0; i < temparray.length; i++) {
            finalBarcode[L_B + i + 2] = temparray[barcodetemp++];
        }
        finalBarcode[temp.length() + setBar.length + 3] = 27;
        finalBarcode[temp.length() + setBar.length + 4] = 64;
        return finalBarcode;
    }
    //</editor-fold>
}
