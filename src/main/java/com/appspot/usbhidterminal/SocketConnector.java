/*
 * Opens and closes one TCP Socket to the host and port given to the constructor, which replaces
 * the field defaults. connect does the blocking open on a new background thread and returns at
 * once, so isConnected called right afterwards may still report false. The socket field is shared
 * by that thread and by disconnect and isConnected.
 */
package com.appspot.usbhidterminal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class SocketConnector {
    private String TAG = "@@@@"+"########"+"_"+"##"+"_"+"##";
    public String address = "192.168.43.80";
    public  int port = 8636;
    public Socket socket = null;
    Context context;
    SharedPreferences preferences;

    public SocketConnector(Context context, String ipWifi, int portWifi) {
        this.context = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        address = ipWifi;
        port = portWifi;
    }

    public void connect() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the connector stops two overlapping connect calls from each
                    // opening a socket.
                    synchronized (SocketConnector.this) {
                        if (!isConnected()) {
                            // The Socket constructor blocks until it connects or throws an
                            // IOException, which is logged and leaves socket null.
                            socket = new Socket(address, port);
                            Log.i(TAG, "connected");
                        } else {
                            Log.i(TAG, "already connected");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "connection failed");
                }
            }
        });
        thread.start();
    }

    public void disconnect() {
        try {
            if (isConnected()) {
                socket.close();
                // Clearing the field makes isConnected report false afterwards, since
                // Socket.isConnected stays true after close.
                socket = null;
                Log.i(TAG, "socket disconnected");
            } else {
                Log.i(TAG, "socket not connected");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "disconnect failed");
        }
    }

    public boolean isConnected() {
        if (socket == null) {
            Log.i("##__###_#", "socket is  null");
            return false;
        }

        if (socket.isConnected()) {
            Log.i("##__###_#", "socket is connected");
            return true;
        } else {
            Log.i("##__###_#", "socket is not connected");
            return false;
        }
    }
}
