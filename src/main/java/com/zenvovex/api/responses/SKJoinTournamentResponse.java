/*
 * Holds the ids of a joined tournament and of its game.
 */
package com.zenvovex.api.responses;

public final class SKJoinTournamentResponse extends SKBase {

    private String game_id;
    private String tour_id;

    /**
     * Takes the tournament id first and the game id second, the reverse of the field order.
     */
    public SKJoinTournamentResponse(String tourId, String gameId) {
        this.game_id = gameId;
        this.tour_id = tourId;
    }

    public String getGameId() {
        return game_id;
    }

    public String getTourId() {
        return tour_id;
    }
}
