/*
 * A stand-in for the app's backend at https://backend.example/safe_uninstaller/, which can't be had here. It
 * answers the form-encoded POSTs that MainActivity sends: request=get_version with the JSON of its version file
 * (status, version, force_update, message), and request=save_details by appending the device's details as one
 * JSON line to its details file. It serves HTTPS on 127.0.0.1:443 with the JVM's key store
 * (javax.net.ssl.keyStore; tools/backend.sh makes one for backend.example). The tests start it themselves; a run
 * starts it as README says.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final String[] DETAILS = {"device_id", "device_name", "gcm_token", "os_version", "country", "language"};

    private final File versionFile;
    private final File detailsFile;
    private final HttpsServer server;

    public BackendServer(File versionFile, File detailsFile) throws Exception {
        this.versionFile = versionFile;
        this.detailsFile = detailsFile;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/safe_uninstaller/", this::handle);
        server.start();
    }

    /** Serves until the JVM ends: java ... BackendServer.java VERSION_FILE DETAILS_FILE */
    public static void main(String[] args) throws Exception {
        new BackendServer(new File(args[0]), new File(args[1]));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(read(exchange.getRequestBody()));
        String answer;
        if ("get_version".equals(params.get("request"))) {
            answer = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8);
        } else if ("save_details".equals(params.get("request"))) {
            StringBuilder line = new StringBuilder();
            for (String name : DETAILS) {
                line.append(line.length() == 0 ? "{" : ",").append(quote(name)).append(":").append(quote(params.get(name)));
            }
            Files.write(detailsFile.toPath(), (line + "}\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer = "{\"status\":true}";
        } else {
            answer = "{\"status\":false,\"message\":\"unknown request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
