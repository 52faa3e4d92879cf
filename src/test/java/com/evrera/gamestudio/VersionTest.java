package com.evrera.gamestudio;

import static com.evrera.gamestudio.PlayGame.dialog;
import static com.evrera.gamestudio.PlayGame.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * [version]: version check, install, update and play.
 */
public class VersionTest extends GameTestBase {

    /**
     * Resolves a path inside the installed copy of game g1 under the app's files directory.
     */
    private static File installed(final WebGameActivity activity, final String name) {
        return new File(activity.getFilesDir(), "g1/webgame/" + name);
    }

    private static String read(final File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstOpenDownloadsUnpacksAndPlays() throws Exception {
        final WebGameActivity activity = open(data("g1", "uat")).get();
        assertEquals("file://" + installed(activity, "index.html").getAbsolutePath(), loadedUrl(activity));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.progressText.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Unpacking must keep the assets/ subfolder and the file's content.
        assertEquals("one", read(installed(activity, "assets/game.js")));
        // The downloaded archive is expected to stay in the install folder after unpacking.
        assertTrue(installed(activity, "web_hub.zip").isFile());
        // Each recorded entry is host and path, followed by the body when there is one; a first
        // install asks the gateway, then fetches the archive, then version.json, in that order.
        assertEquals(Arrays.asList("uat.games.example/gateway-be/api/v1/games/check {\"gameId\":\"g1\"}",
                "uat.games.example/games/g1/web_hub.zip", "uat.games.example/games/g1/version.json"), requests());
    }

    @Test
    public void failedDownloadShowsDialogWhoseRetryInstalls() throws Exception {
        // The check lives under /gateway-be/api/v1/games/check, which does not start with
        // "/games/", so the check still gets an answer while every game file request is dropped.
        gateway.unreachable = "/games/";
        final WebGameActivity activity = open(data("g1", "uat")).get();
        // Cleared before the retry is clicked, so the retry can reach the files.
        gateway.unreachable = null;
        dialogSaying("Oops! We couldn’t download your game. Wanna try again?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry downloads without blocking the test, so the test polls; waitFor runs the main
        // looper for up to 20 seconds.
        assertTrue(PlayGame.waitFor(() -> loadedUrl(activity) != null));
        assertTrue(installed(activity, "version.json").isFile());
    }

    @Test
    public void sameVersionPlaysInstalledCopyWithoutDownload() throws Exception {
        open(data("g1", "uat"));
        // Called only to drop the first open's requests from the record, so the next assertion
        // sees those of the second open alone.
        requests();
        final WebGameActivity activity = open(data("g1", "uat")).get();
        assertEquals("file://" + installed(activity, "index.html").getAbsolutePath(), loadedUrl(activity));
        // With an unchanged version, only the check and version.json are fetched and the archive
        // is not downloaded again.
        assertEquals(Arrays.asList("uat.games.example/gateway-be/api/v1/games/check {\"gameId\":\"g1\"}",
                "uat.games.example/games/g1/version.json"), requests());
    }

    @Test
    public void newVersionIsDownloadedAndPlayed() throws Exception {
        open(data("g1", "uat"));
        // Replaces the served game with version 1.1.0, whose index.html and assets/game.js both
        // read "updated".
        writeGame("g1", "1.1.0", "updated");
        final WebGameActivity activity = open(data("g1", "uat")).get();
        assertEquals("updated", read(installed(activity, "index.html")));
        assertEquals("updated", read(installed(activity, "assets/game.js")));
        assertTrue(read(installed(activity, "version.json")).contains("1.1.0"));
    }

    @Test
    public void unreadableLocalVersionShowsErrorDialog() throws Exception {
        final WebGameActivity first = open(data("g1", "uat")).get();
        // Corrupting the installed version.json leaves the next open unable to parse the local
        // version.
        Files.write(installed(first, "version.json").toPath(), "not json {".getBytes(StandardCharsets.UTF_8));
        open(data("g1", "uat"));
        dialogSaying("Oops! We couldn’t load your game. Wanna try again?");
    }

    @Test
    public void unreachableGameServerRaisesLowLevelAlert() throws Exception {
        open(data("g1", "uat"));
        // The game is installed first, so this open fails only at the game server while the
        // gateway check still succeeds.
        gateway.unreachable = "/games/";
        open(data("g1", "uat"));
        dialogSaying("Oops! We couldn’t reach the game server. Wanna try again?");
    }

    /**
     * A game server that takes requests and never answers: each call stays pending until it is
     * cancelled, which closes its connection.
     */
    @Test
    public void newerCheckAndOnDestroyCancelPendingRequest() throws Exception {
        final WebGameActivity activity = open(data("g1", "uat")).get();
        // Port 0 takes any free port, with a backlog of 5, on the loopback address.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Limits each accept to 10 seconds, so the test fails instead of hanging if no request
            // arrives.
            silent.setSoTimeout(10_000);
            final String gameUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/games/g1";
            // Starts a check whose request will get no reply, and sets activity.cancelSignal for
            // it.
            WebGameActivity.checkGameVersion(activity, "g1", gameUrl);
            final CancellationSignal firstSignal = activity.cancelSignal;
            // Waiting for the connection shows the first request is in flight before the second
            // check is started.
            final Socket first = silent.accept();
            // A newer check must cancel the pending one before it starts its own request.
            WebGameActivity.checkGameVersion(activity, "g1", gameUrl);
            assertTrue(firstSignal.isCanceled());
            // Reaching end of stream proves the client closed the cancelled connection.
            assertClosedByClient(first);
            final Socket second = silent.accept();
            final CancellationSignal secondSignal = activity.cancelSignal;
            assertFalse(secondSignal.isCanceled());
            // onDestroy must cancel the request that is still pending.
            activity.onDestroy();
            assertTrue(secondSignal.isCanceled());
            assertClosedByClient(second);
            // The pause and looper run give any callback of the cancelled requests time to post;
            // no dialog may appear for a cancelled request.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog());
        }
    }

    /**
     * read returns -1 only once the peer closes the connection; the 10-second timeout turns a
     * connection left open into an exception that fails the test.
     */
    private static void assertClosedByClient(final Socket socket) throws IOException {
        socket.setSoTimeout(10_000);
        final InputStream in = socket.getInputStream();
        while (in.read() != -1) {
            // the request, until the client closes the connection
        }
    }

    @Test
    public void extractZipUnpacksFoldersSkipsMacEntriesAndRefusesClimbing() throws Exception {
        final File zip = games.newFile("game.zip");
        final File dest = new File(games.getRoot(), "out");
        // The entries are a nested file, a file under __MACOSX, a "._" metadata file beside c.txt,
        // and a top-level file; each entry's content is its own name.
        writeZip(zip, "a/b/c.txt", "__MACOSX/a/._c.txt", "a/._c.txt", "top.txt");
        // A null first argument: extraction is expected to work here without an activity.
        WebGameActivity.extractZip(null, zip.getPath(), dest.getPath());
        assertEquals("a/b/c.txt", read(new File(dest, "a/b/c.txt")));
        assertEquals("top.txt", read(new File(dest, "top.txt")));
        assertFalse(new File(dest, "__MACOSX").exists());
        assertFalse(new File(dest, "a/._c.txt").exists());

        // "../evil.txt" resolves to a file one level above dest, outside the target folder.
        writeZip(zip, "ok.txt", "../evil.txt");
        try {
            WebGameActivity.extractZip(null, zip.getPath(), dest.getPath());
            fail();
        } catch (IOException e) {
            assertEquals("Malicious zip entry detected: ../evil.txt", e.getMessage());
        }
        // The refused entry must leave no file in the parent folder.
        assertFalse(new File(games.getRoot(), "evil.txt").exists());
    }

    /**
     * Each entry's body is its name in UTF-8, so a read file shows which entry landed where.
     */
    private static void writeZip(final File zip, final String... names) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (final String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }
}
