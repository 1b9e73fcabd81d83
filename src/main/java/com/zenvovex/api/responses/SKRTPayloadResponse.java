/*
 * Delivers real-time game data: the player's state, the opponent moves and the game id. The state
 * is a raw int that getPlayerState maps to eRTPlayerState on each call.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.operations.SKRealTimeTools;

import java.util.List;
import java.util.Map;

public class SKRTPayloadResponse extends SKBase
{
    private int player_state;
    /**
     * Moves are grouped under a Long key, and each key maps to a list of move strings.
     */
    private Map<Long, List<String>> moves;
    private String game_id;

    public SKRTPayloadResponse(int gameState, Map<Long, List<String>> moves, String gameId)
    {
        this.player_state = gameState;
        this.moves = moves;
        this.game_id = gameId;
    }

    public SKRealTimeTools.eRTPlayerState getPlayerState()
    {
        return SKRealTimeTools.eRTPlayerState.forValue(player_state);
    }

    /**
     * Returns the stored map itself, so changes made through it show in this response.
     */
    public Map<Long, List<String>> getOpponentMoves()
    {
        return moves;
    }

    public String getGameId()
    {
        return game_id;
    }
}
