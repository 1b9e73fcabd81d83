/*
 * Carries the id and settings string of a chosen turn-based game. Both are fixed at construction
 * and returned unchanged by the getters.
 */
package com.zenvovex.api.responses;

public final class SKTurnbasedGameChosenResponse extends SKBase {


    private String gameId;
    private String settings;

    public SKTurnbasedGameChosenResponse(String gameId, String settings) {
        this.gameId = gameId;
        this.settings = settings;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSettings() {
        return settings;
    }
}
