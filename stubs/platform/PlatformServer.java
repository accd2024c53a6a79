// Stand-in for the game platform's sign-in server: it serves only the two login calls of LoginModel,
// /login/wechat?code=… and /login/qq?openid=…&access_token=…, and answers a session made from them.
// Run: java -cp target/classes platform.PlatformServer 8765 (the port of the base_url setting).
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login/wechat", new LoginHandler("code"));
        server.createContext("/login/qq", new LoginHandler("openid"));
        server.start();
        return server;
    }

    private static class LoginHandler implements HttpHandler {
        private final String userKey;

        LoginHandler(String userKey) {
            this.userKey = userKey;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String user = query.get(userKey);
            int status = 200;
            String body;
            if (user == null || user.isEmpty()) {
                status = 403;
                body = "{\"msg\":\"no " + userKey + "\"}";
            } else {
                String sid = UUID.nameUUIDFromBytes((userKey + ":" + user).getBytes(StandardCharsets.UTF_8)).toString();
                body = "{\"sid\":\"" + sid + "\",\"tid\":\"" + UUID.randomUUID() + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
