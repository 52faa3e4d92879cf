/*
 * Stand-in for the Game Studio gateway and the games' web server, which can't be had here. It
 * serves the games whose folders lie in gamesDir (<gameId>/index.html and version.json), over
 * TLS on 127.0.0.1 port 443 for both gateway names, which stubs/hosts maps to this machine:
 * - POST .../games/check {"gameId":…}: {"data":{"gameId":…,"gameUrl":"https://<host>/games/<gameId>"}}
 *   for a game that it holds, {"data":null} for one that it doesn't;
 * - GET /games/<gameId>/<file>: the file, and web_hub.zip made from the whole folder.
 * Requests under the path prefix in unreachable are dropped unanswered.
 */
package com.evrera.gamestudio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class GameGateway extends Dispatcher {

    private static GameGateway shared;

    public final MockWebServer server = new MockWebServer();
    public volatile File gamesDir;
    public volatile String unreachable;

    /**
     * Starts the one gateway of this JVM, first making the JDK trust its certificate, and points
     * it at gamesDir.
     */
    public static synchronized GameGateway start(final File gamesDir) throws Exception {
        if (shared == null) {
            final HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("games.example")
                    .addSubjectAlternativeName("uat.games.example")
                    .addSubjectAlternativeName("localhost")
                    .build();
            final KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("gateway", certificate.certificate());
            final File trustFile = File.createTempFile("gateway-trust", ".p12");
            trustFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trustStore.store(out, "gateway".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "gateway");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            shared = new GameGateway();
            shared.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            // HTTP/1.1 keeps the Host header, which names the gateway that was asked.
            shared.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            shared.server.setDispatcher(shared);
            shared.server.start(InetAddress.getByName("127.0.0.1"), 443);
        }
        shared.gamesDir = gamesDir;
        shared.unreachable = null;
        return shared;
    }

    @Override
    public MockResponse dispatch(final RecordedRequest request) throws InterruptedException {
        final String path = request.getRequestUrl().encodedPath();
        final String unreachablePrefix = unreachable;
        if (unreachablePrefix != null && path.startsWith(unreachablePrefix)) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        try {
            if (path.endsWith("/games/check")) {
                final String gameId = new Gson().fromJson(request.getBody().snapshot().utf8(), JsonObject.class)
                        .get("gameId").getAsString();
                final JsonObject answer = new JsonObject();
                if (new File(new File(gamesDir, gameId), "index.html").isFile()) {
                    final JsonObject data = new JsonObject();
                    data.addProperty("gameId", gameId);
                    data.addProperty("gameUrl", "https://" + request.getHeader("Host") + "/games/" + gameId);
                    answer.add("data", data);
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
            }
            final String[] parts = path.split("/");
            if (parts.length == 4 && "games".equals(parts[1])) {
                final File game = new File(gamesDir, parts[2]);
                final File file = new File(game, parts[3]);
                if ("web_hub.zip".equals(parts[3]) && game.isDirectory()) {
                    return new MockResponse().setBody(new Buffer().write(zip(game.toPath())));
                } else if (file.isFile()) {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private static byte[] zip(final Path folder) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (final Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
