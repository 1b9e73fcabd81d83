/*
 * Runs the single-player tournament and challenge flows end to end against the platform server.
 * The tests mix direct SDK calls, screens started as activities whose page bridge is called as the
 * page would call it, and a second account that posts rival scores or answers on the same server.
 * Each Answer is awaited before its value is checked, so server state set up by one step is in
 * place for the next.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenvovex.api.operations.SKChallengeTools;
import com.zenvovex.api.operations.SKChallengeTools.eChallengeResult;
import com.zenvovex.api.operations.SKSinglePlayerTools;
import com.zenvovex.api.responses.SKChallengeChosenResponse;
import com.zenvovex.api.responses.SKChallengeCreatedResponse;
import com.zenvovex.api.responses.SKChallengeOpponentChosenResponse;
import com.zenvovex.api.responses.SKChallengeReportedResponse;
import com.zenvovex.api.responses.SKEndTournamentGameResponse;
import com.zenvovex.api.responses.SKGetSPGamesLobbyResponse;
import com.zenvovex.api.responses.SKJoinTournamentResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKTournamentChosenResponse;

import org.junit.Test;

public class SinglePlayerAndChallengeTest extends SdkTestCase {

    @Test
    public void tournamentIsChosenJoinedAndEnded() throws Exception {
        SKSinglePlayerTools tools = sk.getGameManager().getSinglePlayerTools();
        Answer<SKGetSPGamesLobbyResponse> lobby = answer();
        tools.getTournamentsLobby(1, 5, lobby);
        assertEquals(3, lobby.response().getTotalNum());
        assertEquals("weekly", lobby.response().getLobbyItems()[0].getTourId());

        Answer<SKTournamentChosenResponse> chosen = answer();
        tools.showTournamentsLobby(game, chosen);
        Activity screen = startedScreen(game).get();
        // Invoking the bridge method stands in for the page's choice. It must both answer the
        // listener with the tournament id and finish the screen.
        bridge(screen).ExitUIAndJoinSPGame("daily");
        assertEquals("daily", chosen.response().getTournamentId());
        assertTrue(screen.isFinishing());

        OtherPlayer rival = new OtherPlayer("jan");
        String rivalGame = rival.call("api/spgame/join?tour_id=daily").get("game_id").getAsString();
        // The rival's score of 300 is the bar for the two later results: 200 stays below it, so
        // that result is not the leader, and 400 beats it, so that result is.
        rival.call("api/spgame/end?tour_id=daily&score=300&game_id=" + rivalGame);

        Answer<SKJoinTournamentResponse> joined = answer(), again = answer();
        // Both joins are sent before either is awaited, so two requests are in flight at once, and
        // each yields its own game id for the two end calls.
        tools.joinTournament("daily", joined);
        tools.joinTournament("daily", again);
        String gameId = joined.response().getGameId();
        Answer<SKEndTournamentGameResponse> low = answer(), high = answer();
        tools.endTournamentGame("daily", gameId, 200, low);
        assertFalse(low.response().isLeader());
        tools.endTournamentGame("daily", again.response().getGameId(), 400, high);
        assertTrue(high.response().isLeader());
    }

    @Test
    public void challengeIsCreatedAcceptedAndReportedByBothSides() throws Exception {
        SKChallengeTools tools = sk.getGameManager().getChallengeTools();
        Answer<SKChallengeCreatedResponse> created = answer();
        tools.createChallenge(5, "kim", null, "best of one", created);
        String challengeId = created.response().getChallengeId();

        OtherPlayer kim = new OtherPlayer("kim");
        // A code of 0 shows that the named opponent accepted. The creator then accepting the same
        // challenge is refused with INVALID_PARAMS_ERROR.
        assertEquals(0, kim.call("api/chgame/accept?challenge_id=" + challengeId).get("code").getAsInt());
        Answer<SKStatusResponse> notMine = answer();
        tools.acceptChallenge(challengeId, notMine);
        assertEquals(code(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR), notMine.error());

        Answer<SKChallengeReportedResponse> first = answer(), second = answer();
        tools.reportChallenge(challengeId, 10, first);
        // The first report comes before the opponent's, so the result is pending. After the
        // opponent reports 12 and wins, the creator's next report of 10 comes back as lost.
        assertEquals(eChallengeResult.CHALLENGE_PENDING, first.response().getChallengeResult());
        JsonObject kimReport = kim.call("api/chgame/report?score=12&challenge_id=" + challengeId);
        assertEquals(eChallengeResult.CHALLENGE_WON.getCode(), kimReport.get("result").getAsInt());
        tools.reportChallenge(challengeId, 10, second);
        assertEquals(eChallengeResult.CHALLENGE_LOST, second.response().getChallengeResult());
    }

    @Test
    public void challengeScreensAnswerTheChosenChallengeAndOpponent() throws Exception {
        SKChallengeTools tools = sk.getGameManager().getChallengeTools();
        Answer<SKChallengeChosenResponse> accepted = answer();
        tools.showChallengesLobby(game, accepted);
        Activity lobby = startedScreen(game).get();
        bridge(lobby).ExitUIAndAcceptChallenge("ch-7", "{}");
        assertEquals("ch-7", accepted.response().getChallengeId());
        assertTrue(lobby.isFinishing());

        Answer<SKChallengeOpponentChosenResponse> opponent = answer();
        tools.showChooseOpponentScreen(game, opponent);
        Activity opponents = startedScreen(game).get();
        bridge(opponents).opponentChosen("lee", server.getBaseUrl() + "WEBVIEW/game/choosefee", "300", "200");
        // Idling lets the SDK act on the fee-page URL before the popup's bridge is fetched;
        // without it the popup would not yet exist.
        idle();
        // The fee arrives as the string "15" and is expected back as the integer 15.
        PlayerDataTest.popupBridge().FeeChosen("15");
        assertEquals("lee", opponent.response().getOpponentName());
        assertEquals(15, opponent.response().getFee());

        Answer<SKChallengeOpponentChosenResponse> direct = answer();
        tools.showChooseOpponentScreen(game, direct);
        // Choosing the fee directly on the screen answers at once with the name and fee, with no
        // popup step.
        bridge(startedScreen(game).get()).ChallengeFeeChosen("max", "20");
        assertEquals("max", direct.response().getOpponentName());
        assertEquals(20, direct.response().getFee());
    }
}
