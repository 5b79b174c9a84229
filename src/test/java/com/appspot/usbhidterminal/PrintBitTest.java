/*
 * Checks the bytes that PrintBit outputs: the barcode command, Latin letters and digits in
 * AddToPrinter, and a bordered table whose empty row still prints.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrintBitTest {

    @Test
    public void barcodeIsGsKWithSymbologyThenLength() {
        // 0x1D, 107 is GS k, and the byte after 73 is the length of "123".
        assertArrayEquals(new byte[]{0x1D, 107, 73, 3, '1', '2', '3'}, new PrintBit().print_barcode("123"));
    }

    /**
     * In "50%", 5 and 0 become 0x85 and 0x80 while % stays ASCII.
     */
    @Test
    public void latinLettersStayAndPercentSignsKeepTheirGlyph() {
        // words come out last first; digits take the printer's digit glyphs
        assertArrayEquals(new byte[]{(byte) 0x85, (byte) 0x80, '%', ' ', 'w', 'x', 'y'},
                Arrays.copyOf(new PrintBit().AddToPrinter("wxy 50%"), 7));
    }

    @Test
    public void aRowOfEmptyCellsPrintsABlankLineAndTheNextRowFollows() throws Exception {
        PrintBit pb = new PrintBit();
        pb.setColumn(2, new int[]{15, 15});
        // Border glyphs are picked by index from the 20 given bytes: E, G and H open, split and
        // close a text line, and I, J, K and L do the same for a separator. Text is right-aligned
        // in each 15-wide cell.
        String table = new String(pb.setBorder(new String[]{"a", "b", "", "", "c", "d"},
                "ABCDEFGHIJKLMNOPQRST".getBytes()), "ISO-8859-1");

        String blank = "E" + " ".repeat(15) + "G" + " ".repeat(15) + "H";
        String separator = "I" + "J".repeat(15) + "K" + "J".repeat(15) + "L";
        String last = "E" + " ".repeat(14) + "cG" + " ".repeat(14) + "dH";
        assertTrue(table, table.contains(blank + "\r" + separator + "\r" + last + "\r"));
    }
}
