/*
 * Tests the static helpers of NumberUtils. They check whether text parses in each primitive range,
 * format numbers with thousands grouping and cut or rounded decimals, read comma-free numbers out
 * of text views, regroup an EditText as it is typed into, and write bytes as hex.
 */
package com.appspot.usbhidterminal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void tryStrChecksFollowEachTypesRange() {
        // Surrounding spaces are ignored.
        assertTrue(NumberUtils.tryStrToInt(" 12 "));
        // Eleven digits are beyond the int range, though they fit a long.
        assertFalse(NumberUtils.tryStrToInt("12345678901"));
        assertFalse(NumberUtils.tryStrToInt(null));
        assertTrue(NumberUtils.tryStrToLong("12345678901"));
        assertFalse(NumberUtils.tryStrToLong("1.5"));
        assertTrue(NumberUtils.tryStrToDouble("1.5"));
        // Only a dot counts as the decimal separator.
        assertFalse(NumberUtils.tryStrToDouble("1,5"));
        assertTrue(NumberUtils.tryStrToFloat("1e3"));
        assertFalse(NumberUtils.tryStrToShort("40000"));
        assertTrue(NumberUtils.tryStrToByte("127"));
        // 127 is the largest byte, so 128 fails.
        assertFalse(NumberUtils.tryStrToByte("128"));
    }

    @Test
    public void truncGroupsAndCutsToTwoDecimals() {
        // Groups thousands and cuts, not rounds, to two decimals: 1234.567 becomes 1,234.56.
        assertEquals("1,234.56", NumberUtils.trunc("1234.567"));
        // Trailing zero decimals are dropped together with the point.
        assertEquals("12", NumberUtils.trunc("12.00"));
        assertEquals("1,234,567", NumberUtils.trunc("1234567"));
        // Exponent notation is expanded first: 1.2345E2 is 123.45.
        assertEquals("123.45", NumberUtils.trunc("1.2345E2"));
        assertEquals("1,500", NumberUtils.trunc("1.5E3"));
        assertEquals("500", NumberUtils.trunc("5E2"));
        // Text that is not a number gives "0".
        assertEquals("0", NumberUtils.trunc("abc"));
        assertEquals("-0.25", NumberUtils.trunc("-0.25"));

        assertEquals("1,234", NumberUtils.trunc(1234.0));
        assertEquals("1,234.56", NumberUtils.trunc(1234.567));
        assertEquals("12,345,678.9", NumberUtils.trunc(12345678.9));
    }

    @Test
    public void roundTruncatesWithMinusOneAndRoundsToPlaces() {
        // -1 means cut to two decimals, the same as trunc.
        assertEquals("1,234.56", NumberUtils.round(1234.567, -1));
        assertEquals("5", NumberUtils.round(5.001, -1));
        // 0.0005 cuts to 0.00 and is shown as "0".
        assertEquals("0", NumberUtils.round(0.0005, -1));
        assertEquals("-0.5", NumberUtils.round(-0.5, -1));
        // A place count of 3 rounds: 2.345678 becomes 2.346.
        assertEquals("2.346", NumberUtils.round(2.345678, 3));
    }

    @Test
    public void noCommaNumbersComeFromTextViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        TextView text = new TextView(activity);

        edit.setText(" 1,234.5 ");
        text.setText("2,000");
        // Spaces are trimmed and commas removed from the view's text.
        assertEquals("1234.5", NumberUtils.getNoCommaNumber(edit));
        assertEquals("2000", NumberUtils.getNoCommaNumber(text));
        // A plain string gives an empty result; only view arguments are read.
        assertEquals("", NumberUtils.getNoCommaNumber("1,234"));
        edit.setText("1,2a");
        // When the text without commas is not a number, the result is "0".
        assertEquals("0", NumberUtils.getNoCommaNumber(edit));

        // getNoCommaNumber2 removes the commas but does not check that a number is left.
        assertEquals("12a", NumberUtils.getNoCommaNumber2(edit));
        assertEquals("2000", NumberUtils.getNoCommaNumber2(text));
        assertEquals("", NumberUtils.getNoCommaNumber2(1234));
    }

    @Test
    public void numberFormatGroupsAnEditTextAsTheUserTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                NumberUtils.setNumberFormat(this, edit);
            }
        });

        // Expected text after each typed character; a trailing point and trailing zeros stay while
        // typing, unlike in trunc.
        String[] shown = {"1", "12", "123", "1,234", "12,345", "12,345.", "12,345.0", "12,345.05"};
        for (int i = 0; i < shown.length; i++) {
            edit.append(String.valueOf("12345.05".charAt(i)));
            assertEquals(shown[i], edit.getText().toString());
            // After each change the cursor is back at the end of the regrouped text.
            assertEquals(shown[i].length(), edit.getSelectionEnd());
        }
    }

    @Test
    public void bytesToHexStringGivesTwoLowerCaseDigitsEach() {
        // Each byte gives two lowercase hex digits, a negative byte included: -1 becomes ff.
        assertEquals("0aff10", NumberUtils.bytesToHexString(new byte[]{10, -1, 16}));
    }
}
