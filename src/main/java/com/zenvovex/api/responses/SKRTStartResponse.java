/*
 * Wraps the SKRTGame for a started real-time game and returns that same object from getGame.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKRTGame;

public class SKRTStartResponse extends SKBase 
{
    private SKRTGame game;

    public SKRTStartResponse(SKRTGame game) 
    {
        this.game = game;
    }

    public SKRTGame getGame() 
    {
        return this.game;
    }
}
