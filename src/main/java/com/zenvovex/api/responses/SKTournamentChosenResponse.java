/*
 * Holds the id of the chosen tournament, set once and returned by getTournamentId.
 */
package com.zenvovex.api.responses;

public final class SKTournamentChosenResponse extends SKBase {

    private String tournamentId;

    public SKTournamentChosenResponse(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTournamentId() {return tournamentId;}
}
