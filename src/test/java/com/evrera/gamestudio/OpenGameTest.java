/*
 * Opens WebGameActivity through GameTestBase and checks both the activity and the gateway's log.
 * Each env must reach its host, and the install must follow the check. Data without a data member
 * shows the no-info dialog with a working retry and cancel, and null data finishes. A new intent
 * asks the gateway again only for other data. An unknown game and an unreachable gateway show
 * their dialogs, and the unreachable case recovers after retry.
 */
package com.evrera.gamestudio;

import static com.evrera.gamestudio.PlayGame.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * [open]: game data, the gateway request, the error dialogs and the start.
 */
public class OpenGameTest extends GameTestBase {

    private static final String NO_INFO = "Oops! We couldn’t find your game info. Wanna try again?";

    @Test
    public void envPicksGatewayAndGameGoesOnToInstall() throws Exception {
        // uat and prelive expect the same host; only live expects the other one.
        final String[][] cases = {{"uat", "uat.games.example"}, {"prelive", "uat.games.example"}, {"live", "games.example"}};
        for (final String[] envAndHost : cases) {
            final WebGameActivity activity = open(data("g1", envAndHost[0])).get();
            assertNotNull(PlayGame.loadedUrl(activity));
            // requests drains the log, so each pass sees only the requests of its own open.
            final List<String> requests = requests();
            assertEquals(envAndHost[1] + "/gateway-be/api/v1/games/check {\"gameId\":\"g1\"}", requests.get(0));
            // The second request fetches something under the game's folder, which shows that the
            // flow went on past the check.
            assertTrue(requests.get(1).startsWith(envAndHost[1] + "/games/g1/"));
        }
    }

    @Test
    public void gameDataWithoutDataShowsDialogWhoseRetryAsksAgainAndCancelFinishes() throws Exception {
        // The top-level key is game, not data, so no game data is found.
        final WebGameActivity activity = open("{\"game\":{\"gameId\":\"g1\"}}").get();
        final AlertDialog first = dialogSaying(NO_INFO);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final AlertDialog second = dialogSaying(NO_INFO);
        // A different instance shows that the retry built a new dialog, not that the old one
        // stayed up.
        assertNotSame(first, second);
        assertFalse(activity.isFinishing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(PlayGame.waitFor(activity::isFinishing));
        // An empty log shows that neither the first attempt nor the retry asked the gateway.
        assertTrue(requests().isEmpty());
    }

    @Test
    public void noGameDataFinishes() throws Exception {
        // With no gameData extra at all, the activity finishes without any request.
        final WebGameActivity activity = open(null).get();
        assertTrue(activity.isFinishing());
        assertTrue(requests().isEmpty());
    }

    @Test
    public void newIntentAsksAgainOnlyForOtherData() throws Exception {
        writeGame("g2", "2.0.0", "two");
        final ActivityController<WebGameActivity> controller = open(data("g1", "uat"));
        // Drains the first open's requests, so the next checks see only what each new intent
        // causes.
        requests();
        controller.newIntent(new Intent().putExtra("gameData", data("g1", "uat")));
        // The same data again gives no new check.
        assertTrue(requests().isEmpty());
        controller.newIntent(new Intent().putExtra("gameData", data("g2", "uat")));
        assertEquals("uat.games.example/gateway-be/api/v1/games/check {\"gameId\":\"g2\"}", requests().get(0));
    }

    @Test
    public void unknownGameAndUnreachableGatewayShowErrorDialog() throws Exception {
        // The game "nope" has no folder, which leads to the no-info dialog; Cancel then finishes
        // that activity.
        open(data("nope", "uat"));
        dialogSaying(NO_INFO).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The field takes a path prefix; the reach dialog that follows shows gateway calls failing
        // while it is set.
        gateway.unreachable = "/gateway-be/";
        final WebGameActivity activity = open(data("g1", "live")).get();
        dialogSaying("Oops! We couldn’t reach the game server. Wanna try again?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        gateway.unreachable = null;
        // A page load after the retry, with no dialog left, shows that the activity recovers once
        // the gateway answers again.
        assertTrue(PlayGame.waitFor(() -> PlayGame.loadedUrl(activity) != null));
        assertTrue(dialog() == null);
    }
}
