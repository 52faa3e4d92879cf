package com.zalnelia.mmp;

/**
 * Game data as other apps and the gateway send it: the wrapper and its inner data are one class,
 * so the wrapper carries data, and the data carries the game's id, environment and URL.
 */
public class GameInfo {

    private GameInfo data;
    private String gameId;
    private String env;
    private String gameUrl;

    public GameInfo getData() {
        return data;
    }

    public String getGameId() {
        return gameId;
    }

    public String getEnv() {
        return env;
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
