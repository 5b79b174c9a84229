// Stand-in for the network time service that DateTimeUtils.getCurrentNetworkTime asks, which is
// not reached here: answers every request with one JSON line holding this machine's clock as
// "unixtime", seconds since 1970.
// Run: java standin.TimeServer PORT
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TimeServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"unixtime\":" + System.currentTimeMillis() / 1000 + "}\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("time server listening on " + server.getAddress().getPort());
    }
}
