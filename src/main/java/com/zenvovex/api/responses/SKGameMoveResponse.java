/*
 * Carries one game move: the game id, a payload string, a chat line and the game state. The state
 * is kept as the raw int and mapped to eTBGameState by getGameState on each call.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.operations.SKTurnBasedTools;

public final class SKGameMoveResponse extends SKBase {

    private String game_id;
    //holds the state the current game is at
    private int game_state;
    private String payload;
    private String chat_line;

    /**
     * Arguments come in the order id, state, payload, chat line, which differs from the field
     * order.
     */
    public SKGameMoveResponse(String gameId, int gameState, String payload, String chatLine) {
        this.game_id = gameId;
        this.payload = payload;
        this.chat_line = chatLine;
        this.game_state = gameState;
    }

    public String getGameId() {
        return game_id;
    }

    public SKTurnBasedTools.eTBGameState getGameState() {
        return SKTurnBasedTools.eTBGameState.forValue(game_state);
    }

    public String getPayload() {
        return payload;
    }

    public String getChatLine() {
        return chat_line;
    }
}
