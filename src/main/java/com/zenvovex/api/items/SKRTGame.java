/*
 * Holds a game id and its fee, both read-only.
 */
package com.zenvovex.api.items;

public final class SKRTGame {

    private String game_id;
    private int fee;

    public String getGameId() {
        return game_id;
    }

    public int getFee() {
        return fee;
    }

}
