/*
 * Stand-in for the remote config server (https://remotecfg.service.example:8445), which is outside
 * this project. It serves HTTPS on 127.0.0.1:8445 with the self-signed certificate for that host name
 * that the build makes in the trust store that the JVM is given. On a POST to
 * OnlineConfigSync.OBTAIN_PATH it decrypts ENCODE_DATA, checks its sign, looks the app up by
 * _dbt_id in a JSON params file ({"<_dbt_id>": {"<key>": "<value>", ...}, ...}), read anew for each
 * request, and answers {"code":"0000","paramValueMap":{...}}, encrypted; a wrong sign gets code
 * 1001, an unknown app 1002, an unreadable request 1000.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.weltaria.common.onlineconfig.OnlineConfigSync;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static final int PORT = 8445;
    private static final String KEY = "REPLACE_WITH_KEY";
    private static final String IV = "0000000000000000";

    public static HttpsServer start(Path paramsFile) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(OnlineConfigSync.OBTAIN_PATH, exchange -> answer(exchange, paramsFile));
        server.start();
        return server;
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void answer(HttpExchange exchange, Path paramsFile) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        JsonObject answer = new JsonObject();
        try {
            byte[] data = Base64.getUrlDecoder().decode(query.get("ENCODE_DATA"));
            String json = new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
            JsonElement values = null;
            if (sha256Hex(json).equals(query.get("sign"))) {
                String app = JsonParser.parseString(json).getAsJsonObject().get("_dbt_id").getAsString();
                values = JsonParser.parseString(new String(Files.readAllBytes(paramsFile), StandardCharsets.UTF_8))
                        .getAsJsonObject().get(app);
                answer.addProperty("code", values == null ? "1002" : "0000");
            } else {
                answer.addProperty("code", "1001");
            }
            if (values != null) {
                answer.add("paramValueMap", values);
            }
        } catch (Exception e) {
            answer.addProperty("code", "1000");
        }
        byte[] body;
        try {
            body = Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
