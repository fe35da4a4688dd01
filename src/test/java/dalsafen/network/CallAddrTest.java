package dalsafen.network;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import okhttp3.FormBody;

import org.junit.jupiter.api.Test;

import dalsafen.util.Constants;
import dalsafen.util.SharedPref;

class CallAddrTest {

    @Test
    void postsTheFormWithThePlatformAndLoginFieldsAndHandsOnTheReply() throws Exception {
        Map<String, String> form = new TreeMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/test_list", exchange -> {
            for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] reply = "{\"success\":1}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        SharedPref.setPrefVal(Constants.DOMAIN, "centre1.example");
        SharedPref.setPrefVal(Constants.TYPE, "centre");
        try {
            CompletableFuture<String> reply = new CompletableFuture<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/test_list";
            new CallAddr(url, new FormBody.Builder().add("user_id", "1001"), 104, (r, type) -> reply.complete(type + " " + r)).executeQuery();

            assertEquals("104 {\"success\":1}", reply.get(20, SECONDS));
            assertEquals(Map.of("user_id", "1001", "platform", "java", "device_id", "java", "version", "1.0",
                    "app_name", "DESKTOP PTE TEST CLIENT", "domain", "centre1.example", "type", "centre"), form);
        } finally {
            SharedPref.setPrefVal(Constants.DOMAIN, "");
            SharedPref.setPrefVal(Constants.TYPE, "");
            server.stop(0);
        }

        CompletableFuture<String> failed = new CompletableFuture<>();
        new CallAddr("http://127.0.0.1:" + server.getAddress().getPort() + "/test_list", new FormBody.Builder(), 105,
                (r, type) -> failed.complete(type + " [" + r + "]")).executeQuery();
        assertEquals("105 []", failed.get(20, SECONDS), "an unreachable service answers empty");
    }
}
