/*
 * Exercises the real-time game tools against the shared test server, with a second player driven
 * through raw API calls acting as the opponent. Each test passes listeners made by answer() and
 * reads them with response() or error(). Together the tests cover the lobby list and lobby screen,
 * creating and joining games, and sending and receiving moves. They also cover claims and
 * quitting, polling moving from one game to the next, and ending a game before anyone joins it.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenvovex.api.operations.SKRealTimeTools;
import com.zenvovex.api.operations.SKRealTimeTools.eRTPlayerClaim;
import com.zenvovex.api.operations.SKRealTimeTools.eRTPlayerState;
import com.zenvovex.api.responses.SKRTGameChosenResponse;
import com.zenvovex.api.responses.SKRTLobbyResponse;
import com.zenvovex.api.responses.SKRTPayloadResponse;
import com.zenvovex.api.responses.SKRTStartResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;

import java.util.Arrays;

import org.junit.Test;

public class RealTimeTest extends SdkTestCase {

    /**
     * Looked up through the game manager on each use rather than held in a field.
     */
    private SKRealTimeTools tools() {
        return sk.getGameManager().getRealTimeTools();
    }

    @Test
    public void lobbyListsOpenGamesAndItsScreenAnswersTheChosenOne() throws Exception {
        // Only the other player's game is open, so the first page of ten holds one entry, expected
        // under the id rt-1.
        new OtherPlayer("mo").call("api/rtgame/newgame?fee=3");
        Answer<SKRTLobbyResponse> lobby = answer();
        tools().getGamesLobby(0, 10, lobby);
        assertEquals(1, lobby.response().getTotalNum());
        assertEquals("rt-1", lobby.response().getGames()[0].getGameId());

        Answer<SKRTGameChosenResponse> chosen = answer();
        // The lobby screen answers by id: when its page calls ExitUIAndJoinRTGame, the chosen
        // listener receives rt-1 and the screen closes.
        tools().showGamesLobby(game, chosen);
        Activity screen = startedScreen(game).get();
        bridge(screen).ExitUIAndJoinRTGame("rt-1", "{}");
        assertEquals("rt-1", chosen.response().getGameId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void createdGameStartsWhenJoinedAndExchangesMovesAndClaims() throws Exception {
        Answer<SKRTStartResponse> started = answer();
        Answer<SKRTPayloadResponse> opponentMoves = answer();
        // Fee 4 and the text race; the second listener collects each piece of news from the
        // opponent, so later checks read its responses list rather than response().
        tools().createGame(4, "race", null, started, opponentMoves);
        OtherPlayer guest = new OtherPlayer("ned");
        // The guest finds the pending game as the first lobby entry, and its join is what makes
        // the started listener fire.
        String gameId = guest.firstListed("api/rtgame/lobby", "games");
        assertEquals(gameId, guest.call("api/rtgame/join?game_id=" + gameId).getAsJsonObject("game").get("game_id").getAsString());
        assertEquals(gameId, started.response().getGame().getGameId());
        // Time since game start cannot be negative once the start response has arrived.
        assertTrue(tools().getTimeStampFromGameStart() >= 0);

        Answer<SKStatusResponse> sent = answer();
        // The ampersand in the move must survive encoding: the guest reads the text back unchanged
        // under the key 1200.
        tools().sendPayload("jump & run", 1200, sent);
        // Waits for the send to be acknowledged before the guest queries, so the move is already
        // stored.
        sent.response();
        JsonObject received = guest.call("api/rtgame/query?game_id=" + gameId);
        assertEquals("jump & run", received.getAsJsonObject("moves").getAsJsonArray("1200").get(0).getAsString());

        // The guest posts a percent-encoded move, which reaches this player decoded as duck! under
        // the long key 1500.
        guest.send("api/rtgame/makemove?game_id=" + gameId, "{\"1500\":[\"duck%21\"]}");
        await(opponentMoves::answered);
        assertEquals(Arrays.asList("duck!"), opponentMoves.responses.get(0).getOpponentMoves().get(1500L));

        // After the guest's claim the test expects a second delivery reporting
        // OPPONENT_CLAIMED_WIN, and conceding with CLAIM_LOSE then ends the game as GAME_LOST.
        guest.call("api/rtgame/claim?claim=113&game_id=" + gameId);
        await(() -> opponentMoves.responses.size() == 2);
        assertEquals(eRTPlayerState.OPPONENT_CLAIMED_WIN, opponentMoves.responses.get(1).getPlayerState());
        Answer<SKRTPayloadResponse> claim = answer();
        tools().claim(eRTPlayerClaim.CLAIM_LOSE, claim);
        assertEquals(eRTPlayerState.GAME_LOST, claim.response().getPlayerState());
    }

    @Test
    public void joinedGameStartsAndQuittingLoses() throws Exception {
        OtherPlayer owner = new OtherPlayer("ola");
        String gameId = owner.call("api/rtgame/newgame?fee=0").get("game_id").getAsString();
        Answer<SKRTStartResponse> started = answer();
        // Joins with a null moves listener; only the start response is checked.
        tools().joinGame(gameId, started, null);
        assertEquals(gameId, started.response().getGame().getGameId());
        Answer<SKRTPayloadResponse> quit = answer();
        // Quitting loses for this player, and the owner's own query then reports the GAME_WON code
        // for the same game.
        tools().claim(eRTPlayerClaim.QUIT, quit);
        assertEquals(eRTPlayerState.GAME_LOST, quit.response().getPlayerState());
        assertEquals(eRTPlayerState.GAME_WON.getCode(), owner.call("api/rtgame/query?game_id=" + gameId).get("player_state").getAsInt());
    }

    @Test
    public void anotherGameStopsTheEarlierGamesPolling() throws Exception {
        OtherPlayer owner = new OtherPlayer("ola");
        String firstGame = owner.call("api/rtgame/newgame?fee=0").get("game_id").getAsString();
        Answer<SKRTPayloadResponse> firstMoves = answer();
        Answer<SKRTStartResponse> first = answer();
        tools().joinGame(firstGame, first, firstMoves);
        first.response();
        String secondGame = new OtherPlayer("bo").call("api/rtgame/newgame?fee=0").get("game_id").getAsString();
        Answer<SKRTStartResponse> second = answer();
        // Joining the second game must stop polling of the first, so a move the owner makes there
        // afterwards is never delivered.
        tools().joinGame(secondGame, second, null);
        second.response();
        owner.send("api/rtgame/makemove?game_id=" + firstGame, "{\"100\":[\"late\"]}");
        // Gives polling of the first game 2.5 seconds in which it could still deliver the move.
        long until = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > until);
        assertTrue(firstMoves.responses.isEmpty());
        // Quits the second game; the answer is not checked.
        tools().claim(eRTPlayerClaim.QUIT, answer());
    }

    @Test
    public void pendingGameIsTerminatedOnlyBeforeAnOpponentJoins() throws Exception {
        Answer<SKRTStartResponse> started = answer();
        Answer<SKStatusResponse> terminated = answer();
        tools().createGame(0, null, null, started, null);
        OtherPlayer other = new OtherPlayer("pat");
        String gameId = other.firstListed("api/rtgame/lobby", "games");
        // Terminating before anyone joins succeeds, and the pending start listener is answered
        // with GAME_TERMINATED as an error.
        tools().terminatePendingGame(terminated);
        assertEquals(code(eResponseStatus.SUCCESS), terminated.response().getStatusCode());
        assertEquals(code(eResponseStatus.GAME_TERMINATED), started.error());
        // The lobby empties only on a later query, so the check is retried; the call throws a
        // checked exception, which the lambda wraps in an AssertionError.
        await(() -> {
            try {
                return other.call("api/rtgame/lobby").getAsJsonArray("games").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        Answer<SKRTStartResponse> second = answer();
        Answer<SKStatusResponse> tooLate = answer();
        tools().createGame(0, null, null, second, null);
        // This time the opponent joins first, so the start arrives and terminating afterwards
        // fails with TERMINATE_GAME_FAILED.
        other.call("api/rtgame/join?game_id=" + other.firstListed("api/rtgame/lobby", "games"));
        second.response();
        tools().terminatePendingGame(tooLate);
        assertEquals(code(eResponseStatus.TERMINATE_GAME_FAILED), tooLate.error());
    }
}
