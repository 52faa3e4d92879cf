/*
 * Robolectric base for the activity tests. Before each test it starts GameGateway on a fresh
 * temporary folder, drains its request log, and writes game g1 at version 1.0.0. Tests build game
 * data with data, open the activity with open, wait for a given dialog with dialogSaying, and read
 * what the gateway received with requests.
 */
package com.evrera.gamestudio;

import static com.evrera.gamestudio.PlayGame.dialog;
import static com.evrera.gamestudio.PlayGame.loadedUrl;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the gateway stand-in on a folder of the test's own games.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * TemporaryFolder is new for each test, so games never carry over between tests.
     */
    @Rule
    public final TemporaryFolder games = new TemporaryFolder();
    public GameGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GameGateway.start(games.getRoot());
        // Empties the log, so a test's first call to requests sees only its own traffic.
        requests();
        writeGame("g1", "1.0.0", "one");
    }

    /**
     * Each game is a folder named after its id, holding version.json, index.html and
     * assets/game.js; page is written as both the page and the script.
     */
    public void writeGame(final String gameId, final String version, final String page) throws Exception {
        final File game = new File(games.getRoot(), gameId);
        new File(game, "assets").mkdirs();
        // For example, version 1.0.0 writes {"version":"1.0.0"}, the shape that GameVersion reads.
        Files.write(new File(game, "version.json").toPath(), ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(game, "index.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(game, "assets/game.js").toPath(), page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The JSON carries no gameUrl; data("g1","uat") gives {"data":{"gameId":"g1","env":"uat"}}.
     */
    public static String data(final String gameId, final String env) {
        return "{\"data\":{\"gameId\":\"" + gameId + "\",\"env\":\"" + env + "\"}}";
    }

    /**
     * Launches the activity and waits until it shows a dialog or the game, or finishes.
     */
    public static ActivityController<WebGameActivity> open(final String gameData) throws Exception {
        final ActivityController<WebGameActivity> controller = PlayGame.launch(gameData);
        final WebGameActivity activity = controller.get();
        // A finishing activity also counts as settled, so open returns for data that makes the
        // activity close.
        assertTrue(PlayGame.waitFor(() -> dialog() != null || loadedUrl(activity) != null || activity.isFinishing()));
        return controller;
    }

    /**
     * Waits for a dialog with this message.
     */
    public static AlertDialog dialogSaying(final String message) throws Exception {
        // The message must match exactly; polling covers dialogs that appear after asynchronous
        // work.
        assertTrue(PlayGame.waitFor(() -> dialog() != null && message.equals(org.robolectric.Shadows.shadowOf(dialog()).getMessage())));
        return dialog();
    }

    /**
     * The requests that the gateway has had since the last call, as host, path and body.
     */
    public List<String> requests() throws Exception {
        final List<String> seen = new ArrayList<>();
        RecordedRequest request;
        // takeRequest returns null after 100 ms without a request, which ends the loop, so every
        // call waits at least that long.
        while ((request = gateway.server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            // Each entry is host, path, a space and the body; trim drops the trailing space when
            // the body is empty.
            seen.add((request.getHeader("Host") + request.getPath() + " " + request.getBody().readUtf8()).trim());
        }
        return seen;
    }
}
