/*
 * Adds an integer processing time to a started real-time game.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKRTGame;

public class SKRTStartResponseWrapper extends SKBase
{
    private SKRTGame game;
    private int processing_time;

    public SKRTStartResponseWrapper(SKRTGame game, int processingTime)
    {
        this.game = game;
        this.processing_time = processingTime;
    }

    /**
     * Builds a new SKRTStartResponse on every call. Each one shares this wrapper's SKRTGame
     * reference rather than a copy.
     */
    public SKRTStartResponse getWrappedResponse()
    {
        return new SKRTStartResponse(game);
    }

    public int getProcessingTime()
    {
        return processing_time;
    }
}
