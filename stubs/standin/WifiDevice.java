// Stand-in for the Wi-Fi receipt printer and the Wi-Fi customer display that WifiPrinter,
// PrintFactor, WifiPrintUtils and WifiDisplay send to; it only records what arrives.
// Run: java standin.WifiDevice printer PORT OUTPUT_FILE   or   java standin.WifiDevice display PORT
package standin;

import android.content.ContentValues;

import com.appspot.usbhidterminal.Modbus;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WifiDevice {

    public static void main(String[] args) throws IOException {
        String role = args[0];
        Modbus modbus = new Modbus();
        int packets = 0;

        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println(role + " listening on " + server.getLocalPort());
            while (true) {
                try (Socket socket = server.accept()) {
                    OutputStream out = socket.getOutputStream();

                    if (role.equals("display")) {
                        // the display asks for the packet before the app sends it
                        out.write(modbus.SendData("Ok".getBytes(StandardCharsets.ISO_8859_1), (byte) 0x6E, 0, 0, (byte) 0, (byte) 0, (byte) 0));
                        out.flush();
                    }

                    ContentValues frame = readFrame(socket.getInputStream(), modbus);
                    if (frame == null) continue;
                    int command = frame.getAsInteger("CMD");
                    byte[] data = frame.getAsString("Data").getBytes(StandardCharsets.ISO_8859_1);

                    if (role.equals("display")) {
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < 18 && i < data.length; i++) text.append(" ").append(data[i] & 0xFF);
                        System.out.println("display: command " + command + ", text" + text
                                + ", hour " + (data[18] & 0xFF) + ", minute " + (data[19] & 0xFF)
                                + ", factor " + (data[20] & 0xFF) + " " + (data[21] & 0xFF));
                    } else {
                        try (FileOutputStream file = new FileOutputStream(args[2], true)) {
                            file.write(data);
                        }
                        packets++;
                        System.out.println("packet " + packets + ": command " + command + ", " + data.length + " bytes");
                        out.write(modbus.SendData(new byte[]{(byte) command, 'O', 'k'}, (byte) 0x6E, 0, 0, (byte) 0, (byte) 0, (byte) 0));
                        out.flush();
                    }
                } catch (IOException e) {
                    System.out.println(role + ": " + e);
                }
            }
        }
    }

    // Reads on until one whole frame decodes; null when the connection closes first
    private static ContentValues readFrame(InputStream in, Modbus modbus) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[1100];
        int n;
        while ((n = in.read(buffer)) != -1) {
            received.write(buffer, 0, n);
            ContentValues frame = modbus.DecodeDataRecieved(received.toByteArray());
            if (frame.getAsInteger("CMD") != -1) return frame;
        }
        return null;
    }
}
