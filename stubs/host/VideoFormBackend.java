// Stand-in for the wedding video form backend (http://…/create/{videoName}, not reachable here): a local HTTP server answering from stubs/video-forms.json.
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class VideoFormBackend {
    private static HttpServer server;

    public static void start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("video.forms", "stubs/video-forms.json"))), StandardCharsets.UTF_8);
        Map<String, Object> forms = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/create/", exchange -> {
            Object form = forms.get(exchange.getRequestURI().getPath().substring("/create/".length()));
            byte[] body = (form == null ? "{\"error\":\"no such video\"}" : new Gson().toJson(form)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(form == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
