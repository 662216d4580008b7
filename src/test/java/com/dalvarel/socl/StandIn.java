package com.dalvarel.socl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.conscrypt.Conscrypt;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import stubs.server.MakerServer;

/** The maker's server stand-in for a test class: its own folder under target/server. */
final class StandIn {
    private StandIn() {
    }

    static final String UPDATE = "updates.example/json/db_socs.json";
    static final String RELEASE = "updates.example/releases/release.bin";
    static final String TOP = "www.appmaker.example/json/top_socs.json";

    /** Inside the Robolectric JVM the server's TLS comes from Conscrypt. */
    static MakerServer start() throws Exception {
        // createTempDirectory makes a fresh www- folder under server.dir on each call, so two
        // classes never share files; the TLS store and its password come from system properties
        // too.
        String dir = System.getProperty("server.dir");
        return new MakerServer(Files.createTempDirectory(Path.of(dir), "www-"),
                MakerServer.tls(dir + "/server.p12", System.getProperty("server.storepass"), Conscrypt.newProvider()));
    }

    static void put(MakerServer server, String file, byte[] data) throws Exception {
        Path path = server.folder.resolve(file);
        // Names carry a host and subfolders, so the parent folders are made first; Files.write
        // then replaces any earlier file of that name.
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    static void put(MakerServer server, String file, String text) throws Exception {
        put(server, file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the served folder that the build assembles (target/server/www). */
    static void copyBuilt(MakerServer server, String file) throws Exception {
        put(server, file, Files.readAllBytes(Path.of(System.getProperty("server.dir"), "www", file)));
    }

    /** The update check's answer: a format 5 release of 11 KB at the stand-in's release.bin. */
    static void offer(MakerServer server, int release) throws Exception {
        // Each call overwrites the previous answer, so a test can switch between a newer release
        // and the seed's own, as UpdateCheckTest does.
        put(server, UPDATE, "{\"release\": " + release + ", \"version\": 5, \"url\": \"https://" + RELEASE + "\", \"size\": 11}");
    }

    static long hits(MakerServer server, String file) {
        // Holds the collection's lock for the whole stream and counts only entries exactly equal
        // to file.
        synchronized (server.hits) {
            return server.hits.stream().filter(file::equals).count();
        }
    }

    /** A connected network again, after TestSupport.offline(). */
    static void online() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits for the AsyncTasks started so far (one serial executor), then runs their callbacks. */
    static void drain() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the marker runs only after
        // every task queued before it; get has no timeout and blocks as long as such a task never
        // ends.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        TestSupport.settle();
    }
}
