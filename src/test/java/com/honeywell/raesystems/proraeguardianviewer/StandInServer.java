package com.honeywell.raesystems.proraeguardianviewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Runs the stand-in server of stubs/server as a process on a free loopback port. */
final class StandInServer implements AutoCloseable {

    final int port;
    private final Process process;

    StandInServer(String... mode) throws Exception {
        // Binding port 0 gets a free port; the socket is closed at the end of the try block so the
        // child process can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The paths are relative, so tests must run from the project root; the server switches to
        // POST logins only for the mode "post", and anything else, or no mode, means "get".
        String[] command = {java, "stubs/server/PrgServer.java", String.valueOf(port), "stubs/server/server-data.txt", mode.length > 0 ? mode[0] : "get"};
        // Error output is merged into standard output, so a start failure shows up as the first
        // line quoted in the exception.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String first = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (first == null || !first.startsWith("listening")) {
            throw new IllegalStateException("stand-in server did not start: " + first);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs the tasks queued on the main looper, such as results that background
            // work posts back; the 20 ms sleep gives that work time, and after 30 seconds the wait
            // fails.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
