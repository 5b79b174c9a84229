/*
 * Declares an empty class with no fields or methods.
 */
package com.appspot.usbhidterminal;

public class Documents {
}
