/*
 * Runs SocketConnector against a real loopback listener and against a closed port, waiting for its
 * log messages before checking its state.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectorTest {

    /**
     * Polls the Robolectric log for an exact message every 50 ms, up to 100 times (about 5 s), and
     * fails the test if the message never appears.
     */
    private static void awaitLog(String message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (message.equals(item.msg)) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log: " + message);
    }

    @Test
    public void connectsInTheBackgroundAndDisconnects() throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 1 and the socket is bound to
        // loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketConnector connector = new SocketConnector(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getLocalPort());
            connector.connect();
            // connect returns at once; the socket opens on its own thread
            awaitLog("connected");
            assertTrue(connector.isConnected());

            try (Socket accepted = server.accept()) {
                connector.disconnect();
                assertNull(connector.socket);
                assertFalse(connector.isConnected());
                // End of stream on the accepted side shows that disconnect closed the socket and
                // did not only drop the reference.
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
    }

    @Test
    public void aRefusedConnectionStaysUnconnected() throws Exception {
        // freePort returns a port whose listener has already been closed, so the connection is
        // refused.
        SocketConnector connector = new SocketConnector(RuntimeEnvironment.getApplication(), "127.0.0.1", StandIn.freePort());
        connector.connect();
        awaitLog("connection failed");
        assertFalse(connector.isConnected());
        // disconnect after a failed connect must not throw, and it leaves socket null.
        connector.disconnect();
        assertNull(connector.socket);
    }
}
