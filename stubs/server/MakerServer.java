package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app maker's servers (update check, release download, top list, SoC
 * pictures). GET http(s)://HOST/PATH answers with the file FOLDER/HOST/PATH, or 404. HTTP listens
 * on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with the key in a PKCS12 keystore. The app's hosts reach
 * it through the JVM's hosts file (-Djdk.net.hosts.file), see pom.xml.
 * Usage: java stubs/server/MakerServer.java FOLDER KEYSTORE PASSWORD
 */
public class MakerServer {
    /** "host/path" of every request, in order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    public final Path folder;
    private final HttpServer http;
    private final HttpsServer https;

    public MakerServer(Path folder, SSLContext tls) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::serve);
        https.createContext("/", this::serve);
        http.start();
        https.start();
    }

    /** TLS with the keystore's key; provider null takes the JDK's own. */
    public static SSLContext tls(String keystore, String password, Provider provider) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext tls = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        hits.add(host + path);
        Path file = folder.resolve(host + path).normalize();
        if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        exchange.close();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/server/MakerServer.java FOLDER KEYSTORE PASSWORD");
            System.exit(2);
        }
        new MakerServer(Path.of(args[0]), tls(args[1], args[2], null));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:80 and https://127.0.0.1:443");
    }
}
