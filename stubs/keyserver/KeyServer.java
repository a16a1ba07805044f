// Stand-in for the game's backend at test-api.example, which can't be had here: a small key server
// that answers /index.php/account/getkey from a directory file, over HTTPS on 127.0.0.1:443, with
// the JDK's default SSL context (the key named by javax.net.ssl.keyStore) and Basic credentials.
package keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyServer {

    static final String PATH = "/index.php/account/getkey";

    private final HttpsServer server;
    private final Map<String, JSONArray> directory = new LinkedHashMap<>();
    private final String authorization;

    /**
     * Starts the server. Each line of the directory file is "address xmpp_id public_key"; a
     * request is answered only when it carries the given Basic credentials.
     */
    public static KeyServer start(Path directoryFile, String user, String password) throws Exception {
        return new KeyServer(directoryFile, user, password);
    }

    private KeyServer(Path directoryFile, String user, String password) throws Exception {
        for (String line : Files.readAllLines(directoryFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                JSONObject entry = new JSONObject().put("xmpp_id", fields[1]).put("public_key", fields[2]);
                directory.computeIfAbsent(fields[0], address -> new JSONArray()).put(entry);
            }
        }
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test-api\"");
                reply(exchange, 401, "");
            } else if (!PATH.equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "");
            } else {
                JSONObject detail = new JSONObject();
                for (String address : requestedAddresses(exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body).split(",")) {
                    if (directory.containsKey(address)) {
                        detail.put(address, directory.get(address));
                    }
                }
                JSONObject reply = new JSONObject()
                        .put("ResponseHeader", new JSONObject().put("request_type", "success"))
                        .put("ResponseDetail", detail);
                reply(exchange, 200, reply.toString());
            }
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    /** The emailid parameter, from the query string, a body sent as application/json or a form body. */
    private static String requestedAddresses(String query, String contentType, String body) throws JSONException {
        String fromQuery = formValue(query);
        if (fromQuery != null) {
            return fromQuery;
        }
        if (contentType != null && contentType.startsWith("application/json")) {
            return new JSONObject(body).optString("emailid");
        }
        String fromForm = formValue(body);
        return fromForm == null ? "" : fromForm;
    }

    private static String formValue(String form) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2 && "emailid".equals(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8))) {
                return URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
