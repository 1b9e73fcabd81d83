/*
 * Holds one batch of turn-based game lobby entries, with a total count and the index of the first
 * entry.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKCurrency;
import com.zenvovex.api.items.SKTurnbasedGameEntry;

public final class SKGetTBGamesLobbyResponse extends SKBase {

    private int total_num;
    private int index_of_first;
    private SKTurnbasedGameEntry[] lobby;
    private SKCurrency currency;

    /**
     * Arguments come in the order total, then first index, then entries. SKRTLobbyResponse takes
     * the first index before the total, so both ints are easy to swap by mistake.
     */
    public SKGetTBGamesLobbyResponse(int totalNumberOfItemsAvailable, int firstItemInListIndex, SKTurnbasedGameEntry[] listOfLeaderBoardItemsRecieved) {
        this.total_num = totalNumberOfItemsAvailable;
        this.index_of_first = firstItemInListIndex;
        this.lobby = listOfLeaderBoardItemsRecieved;
    }

    public int getTotalNum() {
        return total_num;
    }

    public int getIndexOfFirst() {
        return index_of_first;
    }

    /**
     * Returns the stored array itself, so edits to it are shared with this response.
     */
    public SKTurnbasedGameEntry[] getLobbyItems() {
        return lobby;
    }

    public SKCurrency getCurrency(){return this.currency;}
}
