/*
 * Holds one batch of lobby entries as SKTournamentEntry items, together with a total count and the
 * index of the first entry in the batch.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKCurrency;
import com.zenvovex.api.items.SKTournamentEntry;

public final class SKGetSPGamesLobbyResponse extends SKBase {
    private int total_num;
    private int index_of_first;
    private SKTournamentEntry[] lobby;
    private SKCurrency currency;

    /**
     * The lobbyItems array is stored by reference, so later changes the caller makes to it show
     * through getLobbyItems.
     */
    public SKGetSPGamesLobbyResponse(int totalNum, int indexOfFirst, SKTournamentEntry[] lobbyItems) {
        total_num = totalNum;
        index_of_first = indexOfFirst;
        lobby = lobbyItems;
    }

    public int getTotalNum() {
        return total_num;
    }

    public int getIndexOfFirst() {
        return index_of_first;
    }

    public SKTournamentEntry[] getLobbyItems() {
        return lobby;
    }

    public SKCurrency getCurrency(){return this.currency;}
}
