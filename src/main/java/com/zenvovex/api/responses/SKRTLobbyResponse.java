/*
 * Holds one batch of real-time games with a total count and the index of the first game. Arrays
 * and counts are returned as given.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKCurrency;
import com.zenvovex.api.items.SKRTGame;

public class SKRTLobbyResponse extends SKBase 
{
    private int index_of_first;
    private int total;
    private SKRTGame[] games;
    private SKCurrency currency;


    /**
     * Takes the first index before the total, the reverse of SKGetTBGamesLobbyResponse. Both are
     * ints, so a swap still compiles.
     */
    public SKRTLobbyResponse(int indexOfFirst, int total, SKRTGame[] games) 
    {
        this.index_of_first = indexOfFirst;
        this.total = total;
        this.games = games;
    }

    /**
     * Reads the field named total while keeping the getTotalNum name used by the other lobby
     * responses.
     */
    public int getTotalNum() 
    {
        return total;
    }

    public int getIndexOfFirst() 
    {
        return index_of_first;
    }

    public SKRTGame[] getGames() 
    {
        return games;
    }

    public SKCurrency getCurrency()
    {
        return this.currency;
    }
}
