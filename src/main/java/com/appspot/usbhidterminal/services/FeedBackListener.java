/*
 * Callback interface whose one method receives a single byte id.
 */
package com.appspot.usbhidterminal.services;

public interface FeedBackListener {

        void onGetInsertListener(byte id);

}
