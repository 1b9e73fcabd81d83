package com.zenvovex.api.responses;

public final class SKEndTournamentGameResponse extends SKBase {

    private boolean is_leader;

    /**
     * Stores the flag unchanged; isLeader reports it.
     */
    public SKEndTournamentGameResponse(boolean isleader) {
        this.is_leader = isleader;
    }

    /*
     * return true if the game ends as first in the tournament,
     * else it returns false meaning that the game does not finish as first
     * */
    public boolean isLeader() {
        return is_leader;
    }
}
