/*
 * Holds the id of a created real-time game, returned unchanged by getGameId.
 */
package com.zenvovex.api.responses;

public class SKRTCreateResponse extends SKBase 
{
    String game_id;

    public SKRTCreateResponse(String gameId) 
    {
        this.game_id = gameId;
    }

    public String getGameId() 
    {
        return game_id;
    }
}
