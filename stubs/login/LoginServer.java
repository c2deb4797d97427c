// Stand-in for the game's login server behind https://api.example/user/wxlogin: it answers a
// POST {"code":"X"} with {"s":0,"d":"<user JSON made from X>"}, and a body without a code with
// s = 1. Run by serve.sh with the keystore that it makes.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginServer {
    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/user/wxlogin", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher code = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            String reply;
            if ("POST".equals(exchange.getRequestMethod()) && code.find() && !code.group(1).isEmpty()) {
                String x = code.group(1);
                String user = "{\"openid\":\"openid-" + x + "\",\"nick\":\"nick-" + x + "\",\"unionid\":\"unionid-" + x
                        + "\",\"url\":\"https://api.example/avatar/" + x + ".png\"}";
                reply = "{\"s\":0,\"d\":\"" + user.replace("\"", "\\\"") + "\"}";
            } else {
                reply = "{\"s\":1,\"d\":\"no code\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("login stand-in on https://api.example:" + args[1] + "/user/wxlogin");
    }
}
