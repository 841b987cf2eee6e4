// Stand-in for the ad host (an outside ad service, not rebuilt): an HTTP server on 127.0.0.1, on a
// free port, for the app's calls under Ads_Static_Data.HOST_URL. get_all_ads_service.php answers
// with a data file, ads.json beside this file by default (the ad settings and the two app lists);
// "{host}" in it stands for this server's own address, where icon.png beside this file is served
// as every app's icon. update_app_download_service.php counts the install.
package adhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class AdHost {
    /** The stand-in's folder, from the project's root. */
    public static final Path FOLDER = Paths.get("stubs", "adhost");
    public static final Path DATA = FOLDER.resolve("ads.json");

    /** The installs posted to update_app_download_service.php. */
    public final AtomicInteger installs = new AtomicInteger();
    private final HttpServer server;

    /** Starts serving the given data file. */
    public AdHost(final Path data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/get_all_ads_service.php", exchange -> answer(exchange,
                Files.readString(data).replace("{host}", address()).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/services/update_app_download_service.php", exchange -> {
            installs.incrementAndGet();
            answer(exchange, "{\"ResponseCode\":1,\"Result\":true}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icon.png", exchange -> answer(exchange, Files.readAllBytes(FOLDER.resolve("icon.png"))));
        server.start();
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The address that Ads_Static_Data.HOST_URL takes. */
    public String url() {
        return address() + "services/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
