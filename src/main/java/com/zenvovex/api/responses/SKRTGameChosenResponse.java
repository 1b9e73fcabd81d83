/*
 * Carries the id and settings string of a chosen real-time game. Both are set once in the
 * constructor and returned unchanged.
 */
package com.zenvovex.api.responses;

public class SKRTGameChosenResponse extends SKBase 
{
    private String gameId;
    private String settings;

    public SKRTGameChosenResponse(String gameId, String settings) 
    {
        this.gameId = gameId;
        this.settings = settings;
    }

    public String getGameId() 
    {
        return gameId;
    }

    public String getSettings() 
    {
        return settings;
    }
}
