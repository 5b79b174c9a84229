package com.appspot.usbhidterminal.services;

import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

public class NumberUtils {

	private static final int DEFAULT_NUMBER_FORMAT = -1;

	/**
	 * Try to convert String to Integer
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToInt(String str) {
		// A null or unparsable input ends in the catch and returns false. Surrounding whitespace
		// is ignored because of trim.
		boolean toRet = false;
		try {
			Integer.parseInt(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Try to convert String to Double
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToDouble(String str) {
		boolean toRet = false;
		try {
			Double.parseDouble(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Try to convert String to Long
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToLong(String str) {
		boolean toRet = false;
		try {
			Long.parseLong(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Try to convert String to Float
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToFloat(String str) {
		boolean toRet = false;
		try {
			Float.parseFloat(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Try to convert String to Short
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToShort(String str) {
		boolean toRet = false;
		try {
			Short.parseShort(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Try to convert String to Byte
	 * 
	 * @param str
	 *            input value of String
	 * @return return <b>true</b> if convert is success
	 */
	public static boolean tryStrToByte(String str) {
		boolean toRet = false;
		try {
			Byte.parseByte(str.trim());
			toRet = true;
		} catch (Exception e) {
		}

		return toRet;
	}

	/**
	 * Number string truncation, expanding E notation
	 * 
	 * @param value
	 *            input value is String which may use E notation
	 * @return return grouped String with at most two decimals, or "0" on
	 *         failure
	 */
	public static String trunc(String value) {
		// Converts a number string, possibly in E notation, to grouped text with at most two
		// decimals. Any exception on the way yields "0".
		int dotIndex, ePosition, nDecimal;
		String start, end;

		try {
			ePosition = value.length();
			if (value.contains("E")) {
				ePosition = value.lastIndexOf("E");
				nDecimal = Integer.valueOf(value.substring(ePosition + 1,
						value.length()));

				if (!value.contains(".")) {
					value = value.substring(0, ePosition);
					for (int i = 0; i < nDecimal; i++) {
						value = value.concat("0");
					}

					return String.format("%,d", Long.parseLong((value)));

				}

				dotIndex = value.lastIndexOf(".");
				// The digits between the dot and the E are ePosition - dotIndex - 1. When the
				// exponent is smaller, the dot moves right: "1.2345E2" gives "1" + "23" + "." +
				// "45" = "123.45".
				if (nDecimal < ePosition - dotIndex - 1) {
					start = value.substring(0, dotIndex);
					end = value.substring(dotIndex + 1, dotIndex + nDecimal
							+ 1);
					value = start + end + "."
							+ value.substring(dotIndex + nDecimal + 1, ePosition);
				} else if (nDecimal >= ePosition - dotIndex - 1) {
					// The exponent covers all fraction digits, so the dot is dropped and the rest
					// is padded with zeros: "1.5E3" gives "15" plus two zeros, shown as "1,500".
					String tmpStr = value.replace(".", "");
					tmpStr = tmpStr.substring(0, tmpStr.indexOf("E"));
					for (int i = 0; i < nDecimal - (ePosition - dotIndex - 1); i++) {
						tmpStr = tmpStr.concat("0");
					}
					return String.format("%,d", Long.parseLong((tmpStr)));
				}

				// Text is cut to 16 characters before parsing.
				if (value.length() > 16) {
					value = value.substring(0, 16);
				}

				if (value.contains(".")) {
					dotIndex = value.indexOf(".");
					ePosition = value.length();
					// Keeps at most two decimals by truncating, not rounding: "123.456" becomes
					// "123.45".
					if (dotIndex < ePosition - 3) {
						value = value.substring(0, dotIndex + 3);
					}
					// A whole value such as "12.00" is shown without decimals as "12".
					if ((Double.parseDouble(value) % 1) == 0) {
						value = value.substring(0, value.indexOf("."));
						return String.format("%,d", Long.parseLong((value)));
					}
				}

			}

			if (value.length() > 16) {
				value = value.substring(0, 16);
			}

			if (value.contains(".")) {
				dotIndex = value.indexOf(".");
				ePosition = value.length();
				if (dotIndex < ePosition - 3) {
					value = value.substring(0, dotIndex + 3);
				}
				if ((Double.parseDouble(value) % 1) == 0) {
					value = value.substring(0, value.indexOf("."));
					return String.format("%,d", Long.parseLong((value)));
				} else {
					if (!value.contains(".")) {
						return String.format("%,d", Long.parseLong((value)));
					}
					start = value.substring(0, value.indexOf("."));
					end = value.substring(value.indexOf(".") + 1,
							value.length());

					// Only the integer part is grouped and the decimals are appended unchanged:
					// "1234.5" becomes "1,234.5". "-0" parses as 0, so its sign is kept apart.
					return (start.equals("-0") ? "-" : "") + String.format("%,d", Long.parseLong((start))) + "."
							+ end;
				}
			}

			return String.format("%,d", Long.parseLong((value)));
		} catch (Exception E) {

		}
		return "0";
	}

	/**
	 * Double truncation
	 * 
	 * @param value
	 *            input value is Double
	 * @return return grouped String, without decimals for whole numbers
	 */
	public static String trunc(double value) {

		// The long cast saturates, so whole values beyond the long range print as Long.MAX_VALUE
		// or Long.MIN_VALUE.
		if ((value % 1) == 0) // if zero decimal point
			return String.format("%,d", (long) value);

		return round(value, DEFAULT_NUMBER_FORMAT);
	}

	/**
	 * Float Number Truncation
	 * 
	 * @param value
	 *            input value is Double which is contain Float point
	 * @param format
	 *            -1 to keep at most two decimals with grouping, otherwise the
	 *            number of decimal places for rounding
	 * @return return String after rounding truncated float point
	 */
	public static String round(double value, int format) {
		String str = BigDecimal.valueOf(value).toPlainString();

		try {

			// With -1 the decimals of the plain decimal text are truncated to two digits: 1234.567
			// gives "1,234.56", and 5.001 gives "5" because its first two decimals are zero.
			if (format == DEFAULT_NUMBER_FORMAT) { // split integer and decimal parts
				String[] valSpt = str.split("[.]");
				int nLenDec = 0;
				String strSpt;

				if (valSpt.length > 1) {
					if (valSpt[1].length() > 2) {
						nLenDec = 2;
					} else {
						nLenDec = valSpt[1].length();
					}
				}

				if (nLenDec > 0) {
					strSpt = valSpt[0];
					// "-0" parses as 0, so the sign of a value between -1 and 0 is kept apart
					if (Integer.parseInt((valSpt[1].substring(0, nLenDec))) > 0)
							return (strSpt.equals("-0") ? "-" : "") + String.format("%,d", (Long
								.parseLong(strSpt)))
								+ "." + valSpt[1].substring(0, nLenDec);
					else
						return String.format("%,d", (Long.parseLong(strSpt)));
				} else
					return String.format("%,d", (long) value);
			} else {
				// Any other format rounds through String.format in the default locale: a format of
				// 2 turns 1.005 into a two-decimal string.
				String place = "%." + String.valueOf(format) + "f"; // rounding
																	// to the
																	// given
																	// places
				return String.format(place, value);
			} // End of if/else format
		} catch (Exception e) {

		}
		return "rounding error";
	}

	/**
	 * Number text without commas
	 * 
	 * @param o
	 *            input value is any Object which should not contain Comma
	 * @return return text without commas, "0" if it is not a number, "" if
	 *         the object is no TextView
	 */
	public static String getNoCommaNumber(Object o) {
		// EditText is tested first because it is a subclass of TextView. Text that does not parse
		// as a double after removing commas yields "0".
		if (o instanceof EditText) {
			if (!NumberUtils.tryStrToDouble((((EditText) o).getText()
					.toString().trim()).replaceAll(",", ""))) {
				return "0";
			} else {
				return (((EditText) o).getText().toString().trim())
						.replaceAll(",", "");

			}
		} else if (o instanceof TextView) {
			if (!NumberUtils.tryStrToDouble((((TextView) o).getText()
					.toString().trim()).replaceAll(",", ""))) {
				return "0";
			} else {
				return (((TextView) o).getText().toString().trim())
						.replaceAll(",", "");

			}
		} else {
			return "";
		}
	}

	/**
	 * Text without commas, unchecked
	 * @param o
	 *            input value is any Object which should not contain Comma
	 * @return return text without commas, "" if the object is no TextView
	 */
	public static String getNoCommaNumber2(Object o) {

		if (o instanceof EditText) {

			return ((((EditText) o).getText().toString().trim()).replaceAll(
					",", ""));

		} else if (o instanceof TextView) {
			return (((TextView) o).getText().toString().trim()).replaceAll(",",
					"");

		} else {
			return "";
		}
	}

	/**
	 * splitNumber
	 * @param number
	 *            input value is String which is float point
	 * @return return grouped integer part and the decimal digits as given
	 * @throws NumberFormatException
	 */
	private static String splitNumber(String number)
			throws NumberFormatException {
		String[] valSpt;
		if (number.contains(".")) {
			valSpt = number.split("[.]");

			// Only the integer part is grouped; the fraction digits stay as typed, so "1.05" keeps
			// its zero. A trailing dot, as in "12.", is kept so that typing can go on after it.
			if (valSpt.length > 1)
				return trunc(Double.parseDouble(valSpt[0])) + "."
						+ valSpt[1];
			else
				return trunc(Double.parseDouble(valSpt[0])) + ".";

		} else {
			return trunc(Double.parseDouble(number));
		}

	}

	/**
	 * setNumberFormat
	 * @param textWatcher
	 *            call back TextWatcher
	 * @param o
	 *            input value is any Object which is number format
	 */
	public static void setNumberFormat(TextWatcher textWatcher, Object o) {

		if (o instanceof EditText) {

			((EditText) o).removeTextChangedListener(textWatcher);

			// The watcher is removed before setText so that the change does not call it again, and
			// it is added back afterwards. The cursor is then moved to the end of the text.
			if (NumberUtils.tryStrToDouble(((EditText) o).getText().toString()
					.trim().replaceAll(",", "")))
				((EditText) o).setText(NumberUtils.splitNumber(((EditText) o)
						.getText().toString().trim().replaceAll(",", "")));

			((EditText) o).addTextChangedListener(textWatcher);

			((EditText) o).setSelection(((EditText) o).getText().toString()
					.trim().length());

		} else if (o instanceof TextView) {

			((TextView) o).removeTextChangedListener(textWatcher);

			if (NumberUtils.tryStrToDouble(((TextView) o).getText().toString()
					.trim().replaceAll(",", "")))
				((TextView) o).setText(NumberUtils.splitNumber(((TextView) o)
						.getText().toString().trim().replaceAll(",", "")));
			((TextView) o).addTextChangedListener(textWatcher);

		}

	}

	/**
	 * Byte to Hex
	 * @param bytes
	 *            byte array
	 * @return return <b>hex</b> if convert is success
	 */
	public static String bytesToHexString(final byte[] bytes) {

		StringBuilder stringBuilder = new StringBuilder();

		for (byte b : bytes) {
			// The mask makes the byte unsigned, so -1 gives "ff" rather than a sign-extended
			// value.
			int unsignedByte = b & 0xFF;
			String hex = Integer.toHexString(unsignedByte);

			// Single hex digits get a leading zero so that every byte takes two characters: 10
			// becomes "0a".
			if (hex.length() == 1)
				stringBuilder.append('0');

			stringBuilder.append(hex);
		}

		return stringBuilder.toString();
	}
}
