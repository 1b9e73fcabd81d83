/*
 * Holds the array of game items passed to the constructor and hands that same array back from
 * getGameItemArray.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKGameItem;

public final class SKGetGameItemResponse extends SKBase {

    private SKGameItem[] game_items;

    public SKGetGameItemResponse(SKGameItem[] gameItemsArray) {
        this.game_items = gameItemsArray;
    }

    public SKGameItem[] getGameItemArray() {
        return game_items;
    }
}
