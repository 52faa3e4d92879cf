package com.zalnelia.mmp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Game Studio gateway calls, relative to the gateway's base URL.
 */
public interface GameStudioApi {

    /**
     * Asks about a game; the answer's data carries the game's URL.
     */
    @POST("games/check")
    Call<GameInfo> checkGame(@Body GameRequest request);
}
