package com.zalnelia.mmp;

/**
 * What a game's version.json holds.
 */
public class GameVersion {

    private String version;

    public String getVersion() {
        return version;
    }
}
