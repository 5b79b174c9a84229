package com.appspot.usbhidterminal;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts a stand-in from stubs/standin as its own program and collects the lines that it
 * prints.
 */
public class StandIn {
    private final Process process;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    public StandIn(String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "standin." + mainClass));
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();

        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        assertTrue(first, first.contains("listening"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The lines printed so far, once there are count of them or 10 s have passed, and no more
     * came for 200 ms after that.
     */
    public List<String> awaitLines(int count) throws Exception {
        for (int i = 0; i < 200 && lines.size() < count; i++) Thread.sleep(50);
        Thread.sleep(200);
        return new ArrayList<>(lines);
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
