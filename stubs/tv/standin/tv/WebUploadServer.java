package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (stubs/) for the TV's web upload endpoint: takes multipart/form-data POSTs on any path
 * of its port on all addresses, as the TV's other parts do, and keeps each file part's bytes by file
 * name and each other part's value by field name.
 */
public class WebUploadServer {
    public static final int PORT = 8080;

    public int port;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> fields = new ConcurrentHashMap<>();
    HttpServer server;

    /** Port 0 takes a free port; start() then sets port to it. */
    public WebUploadServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        int code = 400;
        String reply = "expected a multipart/form-data POST";
        if ("POST".equals(ex.getRequestMethod()) && b.find()) {
            int n = parse(readAll(ex.getRequestBody()), b.group(1));
            code = 200;
            reply = "{\"code\":0,\"files\":" + n + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Keeps the parts of one body; returns how many were files. */
    int parse(byte[] body, String boundary) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int n = 0;
        int pos = indexOf(all, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= all.length && all[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(all, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(fileName, content);
                System.out.println("stand-in TV: received " + fileName + " (" + content.length + " bytes)");
                n++;
            } else if (attribute(head, "name") != null) {
                fields.put(attribute(head, "name"), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return n;
    }

    static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
