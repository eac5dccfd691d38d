/*
 * Stand-in for the monitoring server that the app views; the real server cannot be had here.
 * It serves, over plain HTTP/1.1 on 127.0.0.1, exactly the requests the app makes, computed from a
 * small data file (users, organisation, alarming instruments), and nothing else.
 *
 *   java stubs/server/PrgServer.java PORT DATAFILE [post]
 *
 * With "post" the login path answers GET with 405, so the app sends its credentials by POST.
 * A connection that starts with a TLS record is read and closed cleanly, so an https client fails
 * its handshake and the app falls back to http.
 */

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class PrgServer {

    private final Map<String, String> users = new HashMap<>();
    private final List<String[]> alarms = new ArrayList<>();
    private String organisation = "";
    private final boolean postMode;

    PrgServer(String dataFile, boolean postMode) throws IOException {
        this.postMode = postMode;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] kv = line.trim().split("\\s+", 2);
            if (kv.length < 2 || kv[0].startsWith("#")) {
                continue;
            }
            if (kv[0].equals("user")) {
                String[] up = kv[1].split("\\s+", 2);
                users.put(up[0], up[1]);
            } else if (kv[0].equals("org")) {
                organisation = kv[1];
            } else if (kv[0].equals("alarm")) {
                alarms.add(kv[1].split("\\|"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PrgServer server = new PrgServer(args[1], args.length > 2 && args[2].equals("post"));
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on 127.0.0.1:" + listener.getLocalPort());
        ExecutorService pool = Executors.newCachedThreadPool();
        while (true) {
            Socket socket = listener.accept();
            pool.execute(() -> server.serve(socket));
        }
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first == 0x16) {
                // A TLS record: type, version (2 bytes), length (2 bytes), then the record itself.
                byte[] header = in.readNBytes(4);
                in.readNBytes(((header[2] & 0xff) << 8) | (header[3] & 0xff));
                s.shutdownOutput();
                return;
            }
            String requestLine = (char) first + readLine(in);
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String[] parts = requestLine.split(" ");
            String target = parts[1].replaceAll("/+", "/");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            answer(s.getOutputStream(), parts[0], path, params, body);
        } catch (IOException | RuntimeException e) {
            System.out.println("request failed: " + e);
        }
    }

    private void answer(OutputStream out, String method, String path, Map<String, String> params, String body) throws IOException {
        if (path.equals("/AndroidLoginpath")) {
            if (postMode != method.equals("POST")) {
                send(out, 405, "text/plain", null, "Method Not Allowed\n".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST")) {
                Map<String, String> form = parse(body);
                text(out, login(decode(form.get("username")), decode(form.get("password"))));
            } else if (params.containsKey("username")) {
                text(out, login(params.get("username"), params.get("password")));
            } else {
                text(out, "");
            }
        } else if (path.equals("/resetpassword")) {
            text(out, users.containsKey(params.get("username")) ? "0" : "1");
        } else if (path.matches("/dashboard/(gmap|grid|smap|dinfo|graph|detail)\\.html")) {
            String view = path.substring(11, path.length() - 5);
            StringBuilder page = new StringBuilder("<html><body><h1>" + view + "</h1><ul>");
            for (Map.Entry<String, String> p : params.entrySet()) {
                page.append("<li>").append(p.getKey()).append(" = ").append(p.getValue()).append("</li>");
            }
            page.append("</ul></body></html>\n");
            send(out, 200, "text/html", "orgNameApp=" + organisation, page.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/dashboard/alarm.jsp")) {
            String org = params.getOrDefault("orgName", "");
            List<String> rows = new ArrayList<>();
            if (users.containsKey(params.get("u")) && (org.isEmpty() || org.equals(organisation))) {
                for (String[] alarm : alarms) {
                    rows.add(String.join("|", alarm));
                }
            }
            // One line; with no alarms an empty one, which the app reads as "no alarms".
            text(out, String.join("?", rows) + "\n");
        } else if (path.startsWith("/images/devices/") && isInstrumentImage(path.substring(16))) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, Color.DARK_GRAY.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(out, 200, "image/png", null, png.toByteArray());
        } else {
            send(out, 404, "text/plain", null, "Not Found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String login(String username, String password) {
        return password != null && password.equals(users.get(username)) ? "Pass" : "Fail";
    }

    private boolean isInstrumentImage(String name) {
        for (String[] alarm : alarms) {
            if (alarm[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    // The app's encodeData: the value reversed, each character written as its code and "$9999#".
    private static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (String code : encoded.split("\\$9999#")) {
            if (!code.isEmpty()) {
                value.append((char) Integer.parseInt(code));
            }
        }
        return value.reverse().toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void text(OutputStream out, String body) throws IOException {
        send(out, 200, "text/plain", null, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, String type, String cookie, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n"
                + (cookie == null ? "" : "Set-Cookie: " + cookie + "; Path=/\r\n") + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
