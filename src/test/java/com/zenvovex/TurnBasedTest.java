/*
 * Exercises turn-based games through the SDK against the platform server, with OtherPlayer acting
 * as the other side. The tests cover listing and choosing from the lobby, creating a game that is
 * answered only when a guest joins, exchanging moves in both directions, claiming a win,
 * rematching, and terminating a pending game. Server calls by the other account are interleaved
 * with awaited SDK answers, so each step sees the state the previous one left.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenvovex.api.operations.SKTurnBasedTools;
import com.zenvovex.api.operations.SKTurnBasedTools.eTBGameEvent;
import com.zenvovex.api.operations.SKTurnBasedTools.eTBGameState;
import com.zenvovex.api.responses.SKGameMoveResponse;
import com.zenvovex.api.responses.SKGameStartedResponse;
import com.zenvovex.api.responses.SKGetTBGamesLobbyResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.api.responses.SKTurnbasedGameChosenResponse;

import org.junit.Test;

public class TurnBasedTest extends SdkTestCase {

    private SKTurnBasedTools tools() {
        return sk.getGameManager().getTurnBasedTools();
    }

    @Test
    public void lobbyListsOtherPlayersGamesAndItsScreenAnswersTheChosenOne() throws Exception {
        // The other account's game with a fee of 5 is the only item, so the total is 1 and the
        // first item carries that fee.
        new OtherPlayer("gil").call("api/tbgame/new?fee=5");
        Answer<SKGetTBGamesLobbyResponse> lobby = answer();
        tools().getGamesLobby(0, 10, lobby);
        assertEquals(1, lobby.response().getTotalNum());
        assertEquals(5, lobby.response().getLobbyItems()[0].getFee());

        Answer<SKTurnbasedGameChosenResponse> chosen = answer();
        tools().showGamesLobby(game, chosen);
        Activity screen = startedScreen(game).get();
        bridge(screen).ExitUIAndJoinTBGame("tb-1", "{\"board\":8}");
        assertEquals("tb-1", chosen.response().getGameId());
        // The settings string reaches the listener exactly as the page passed it.
        assertEquals("{\"board\":8}", chosen.response().getSettings());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void createdGameWaitsForAGuestThenMovesAndRematchesAreExchanged() throws Exception {
        Answer<SKGameStartedResponse> started = answer();
        tools().createGame(10, "duel", "{}", started);
        OtherPlayer guest = new OtherPlayer("hal");
        idle();
        Thread.sleep(1500);                                       // past the first wait: the SDK reconnects
        // The guest polls its lobby until the created game shows up, then joins it by that id.
        // Only the join lets the started answer complete.
        String gameId = guest.firstListed("api/tbgame/lobby", "lobby");
        guest.call("api/tbgame/join?game_id=" + gameId);
        assertEquals("hal", started.response().getGuest().getUserName());
        assertEquals(gameId, started.response().getGameId());

        guest.call("api/tbgame/move?game_event=3&payload=e2e4&game_id=" + gameId);
        Answer<SKGameMoveResponse> move = answer();
        tools().makeMove(gameId, eTBGameEvent.GAME_EVENT_MAKING_MOVE, "e7e5", "hi", move);
        // The SDK's own move call returns the guest's earlier payload, while the guest's next call
        // returns the creator's payload and chat line.
        assertEquals("e2e4", move.response().getPayload());
        assertEquals(eTBGameState.GAME_STATE_IN_PROGRESS, move.response().getGameState());
        JsonObject seen = guest.call("api/tbgame/move?game_event=9&game_id=" + gameId);
        assertEquals("e7e5", seen.get("payload").getAsString());
        assertEquals("hi", seen.get("chat_line").getAsString());

        Answer<SKGameMoveResponse> claim = answer();
        // A win claim needs no payload or chat line, so both are null.
        tools().makeMove(gameId, eTBGameEvent.GAME_EVENT_CLAIM_WIN, null, null, claim);
        assertEquals(eTBGameState.GAME_STATE_WON, claim.response().getGameState());

        Answer<SKGameStartedResponse> rematch = answer();
        tools().requestRematch(gameId, rematch);
        assertEquals("hal", rematch.response().getGuest().getUserName());
        // The rematch keeps the same guest but is a new game with a different id.
        assertTrue(!gameId.equals(rematch.response().getGameId()));

        Answer<SKGameStartedResponse> join = answer();
        tools().joinGame(rematch.response().getGameId(), join);
        // The creator joining its own rematch is refused with GENERAL_ERROR.
        assertEquals(code(eResponseStatus.GENERAL_ERROR), join.error());
    }

    @Test
    public void pendingGameIsTerminatedOnlyBeforeAGuestJoins() throws Exception {
        Answer<SKGameStartedResponse> started = answer();
        Answer<SKStatusResponse> terminated = answer(), tooLate = answer();
        tools().createGame(0, null, null, started);
        tools().terminatePendingGame(terminated);
        assertEquals(code(eResponseStatus.SUCCESS), terminated.response().getStatusCode());
        // Terminating before anyone joins succeeds, and the pending create answer then fails with
        // GAME_TERMINATED.
        assertEquals(code(eResponseStatus.GAME_TERMINATED), started.error());
        OtherPlayer other = new OtherPlayer("ivy");
        // Waits until the server has removed the game from the lobby, so the next terminate finds
        // nothing pending.
        await(() -> {
            try {
                return other.call("api/tbgame/lobby").getAsJsonArray("lobby").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        tools().terminatePendingGame(tooLate);
        assertEquals(code(eResponseStatus.TERMINATE_GAME_FAILED), tooLate.error());

        Answer<SKGameStartedResponse> second = answer();
        Answer<SKStatusResponse> afterJoin = answer();
        tools().createGame(0, null, null, second);
        String gameId = other.firstListed("api/tbgame/lobby", "lobby");
        other.call("api/tbgame/join?game_id=" + gameId);
        assertEquals("ivy", second.response().getGuest().getUserName());
        tools().terminatePendingGame(afterJoin);
        // Once a guest has joined, termination is refused, and the started answer still holds no
        // error.
        assertEquals(code(eResponseStatus.TERMINATE_GAME_FAILED), afterJoin.error());
        assertEquals(0, second.errors.size());
    }
}
