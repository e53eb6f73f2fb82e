package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in (stubs/) for the app's update server, on loopback: /update.json describes the version
 * on offer (versionCode, versionName, apkUrl) and /MR-<versionName>.apk serves the APK file's
 * bytes, or answers 404 when that file is missing (the build's own target/resources.ap_ is an APK
 * of this app's package).
 */
public class UpdateServer {
    public static final int PORT = 8091;

    public int port;
    public final int versionCode;
    public final String versionName;
    public final File apk;
    HttpServer server;

    /** Port 0 takes a free port; start() then sets port to it. */
    public UpdateServer(int port, int versionCode, String versionName, File apk) {
        this.port = port;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = apk;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The description's address, for the app's "about.updateUrl". */
    public String url() {
        return "http://127.0.0.1:" + port + "/update.json";
    }

    void handle(HttpExchange ex) throws IOException {
        String apkPath = "/MR-" + versionName + ".apk";
        String path = ex.getRequestURI().getPath();
        byte[] out = "not found".getBytes(StandardCharsets.UTF_8);
        int code = 200;
        if (path.equals("/update.json")) {
            out = ("{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                    + "\",\"apkUrl\":\"http://127.0.0.1:" + port + apkPath + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(apkPath) && apk.exists()) {
            out = Files.readAllBytes(apk.toPath());
        } else {
            code = 404;
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
