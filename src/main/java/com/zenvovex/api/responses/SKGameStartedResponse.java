/*
 * Describes a started game: the owner and guest users, the game id, fee and pot amounts, each
 * side's app version string and a settings string. The game state is stored as the raw int
 * received and is only mapped to eTBGameState when getGameState is called, so each call converts
 * afresh.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKUser;
import com.zenvovex.api.operations.SKTurnBasedTools;

public final class SKGameStartedResponse extends SKBase {

    //holds the state the current game is at
    private int game_state;
    private SKUser owner;
    private SKUser guest;
    private String game_id;
    private int fee;
    private int pot;
    private String owner_version;
    private String guest_version;
    private String settings;

    /**
     * Takes nine values in a fixed positional order. The two version strings come owner first,
     * then guest, so swapping them would silently attach each app version to the wrong player.
     */
    public SKGameStartedResponse(int gameState, SKUser owner, SKUser guest, String gameId, int fee, int pot, String ownerAppVer, String guestAppVer, String settings) {
        this.game_state = gameState;
        this.owner = owner;
        this.guest = guest;
        this.game_id = gameId;
        this.fee = fee;
        this.pot = pot;
        this.owner_version = ownerAppVer;
        this.guest_version = guestAppVer;
        this.settings = settings;
    }

    public SKTurnBasedTools.eTBGameState getGameState() {
        return SKTurnBasedTools.eTBGameState.forValue(game_state);
    }

    /**
     * Returns the stored SKUser reference itself, not a copy, so changes made through it are
     * visible to every other reader of this response.
     */
    public SKUser getOwner() {
        return owner;
    }

    public SKUser getGuest() {
        return guest;
    }

    public String getGameId() {
        return game_id;
    }

    public int getFee() {
        return fee;
    }

    public int getPot() {
        return pot;
    }

    public String getOwnerAppVersion() {
        return owner_version;
    }

    public String getGuestAppVersion() {
        return guest_version;
    }

    public String getSettings() {
        return settings;
    }
}
