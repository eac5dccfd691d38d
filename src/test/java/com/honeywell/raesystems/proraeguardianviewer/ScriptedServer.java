/*
 * Starts a loopback listener on a free port in the constructor; one accept thread hands each
 * connection to a new thread, which reads a single request, passes it to the test's function and
 * writes back whatever that returns. close() shuts the listener, and the accept thread then ends.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * A loopback server whose answers a test writes: from the request line, or "TLS" for a connection
 * that opens with a TLS record, to the whole response; null closes the connection cleanly.
 */
final class ScriptedServer implements AutoCloseable {

    final int port;
    private final ServerSocket listener;

    ScriptedServer(Function<String, String> answer) throws IOException {
        // Port 0 lets the system pick a free port; the port chosen is read back so tests know
        // where to connect.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = listener.getLocalPort();
        new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    new Thread(() -> serve(socket, answer)).start();
                } catch (IOException closed) {
                    // accept throws once close() has shut the listener, which is what ends this
                    // thread.
                    return;
                }
            }
        }).start();
    }

    private static void serve(Socket socket, Function<String, String> answer) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int first = in.read();
            String request;
            if (first == 0x16) {
                byte[] header = in.readNBytes(4);
                // After the type byte come the version (header[0..1]) and a big-endian length
                // (header[2..3]); for example 0x01 0x2c skips 300 bytes.
                in.readNBytes(((header[2] & 0xff) << 8) | (header[3] & 0xff));
                request = "TLS";
            } else {
                BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                // The first byte was already consumed by the TLS check, so it is put back in front
                // of the rest of the request line.
                request = (char) first + lines.readLine();
                while (!lines.readLine().isEmpty()) {
                    // headers are not needed
                }
            }
            String response = answer.apply(request);
            if (response != null) {
                s.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
            }
            // Half-closing marks the end of the response, and with a null answer it is the whole
            // reply.
            s.shutdownOutput();
        } catch (IOException e) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }
}
