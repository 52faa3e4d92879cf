package com.zalnelia.mmp;

/**
 * Body of the gateway's game check, sent as {"gameId":"…"}.
 */
public class GameRequest {

    private final String gameId;

    public GameRequest(final String gameId) {
        this.gameId = gameId;
    }
}
