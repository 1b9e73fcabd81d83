/*
 * Checks SDK rules that need no full game flow: parameter checks before any request, and how
 * status replies and unreadable bodies are reported. It also covers URL building, enum code
 * mapping, the listener registry, the anchor stack, screen URL parameters, and real-time polling
 * and send batching. Tests that need exact replies point the dispatcher at a ScriptedServer, whose
 * handler returns the body for each request and whose requests list holds the paths seen. Each of
 * those tests stops its server at the end.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvovex.api.operations.SKChallengeTools.eChallengeResult;
import com.zenvovex.api.operations.SKGameManager;
import com.zenvovex.api.operations.SKRealTimeTools;
import com.zenvovex.api.operations.SKRealTimeTools.eRTPlayerClaim;
import com.zenvovex.api.operations.SKRealTimeTools.eRTPlayerState;
import com.zenvovex.api.operations.SKTurnBasedTools.eTBGameEvent;
import com.zenvovex.api.operations.SKTurnBasedTools.eTBGameState;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKGetUserProfileResponse;
import com.zenvovex.api.responses.SKRTPayloadResponse;
import com.zenvovex.api.responses.SKRTStartResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;
import com.zenvovex.deviceSpecific.ui.screens.SKAnchorActivity;
import com.zenvovex.deviceSpecific.ui.screens.SKRootAnchorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import unnamed.ApiRequest;
import unnamed.FunctionCallRequest;
import unnamed.ListenerRegistry;
import unnamed.RequestDispatcher;
import unnamed.RequestFactory;

public class RulesTest extends SdkTestCase {

    @Test
    public void managersRefuseInvalidParametersWithoutSendingAnything() throws Exception {
        // Any request would get an empty object; the test only needs to count that none arrive.
        ScriptedServer scripted = new ScriptedServer(exchange -> ScriptedServer.reply("{}"));
        RequestDispatcher.getInstance().setBaseUrl(scripted.baseUrl());
        SKGameManager games = sk.getGameManager();
        List<Answer<SKBase>> answers = new ArrayList<>();
        // Twelve listeners, one for each invalid call below, in the same order.
        for (int i = 0; i < 12; i++) {
            answers.add(answer());
        }
        // Each call breaks one rule: a blank item name, a zero count, a negative award, or null or
        // empty names and ids; the raw casts let one list of base listeners serve every listener
        // type.
        games.useGameItem(" ", 1, (Answer) answers.get(0));
        games.useGameItem("hint", 0, (Answer) answers.get(1));
        games.awardGameItem("hint", -2, (Answer) answers.get(2));
        games.reportScore(null, 5, (Answer) answers.get(3));
        games.getLeaderbaord("", 0, 5, (Answer) answers.get(4));
        sk.getMonetizationManager().adClicked(null, (Answer) answers.get(5));
        sk.getMonetizationManager().adCancelled(null, (Answer) answers.get(6));
        sk.getUIManager().getImage(null, (Answer) answers.get(7));
        games.getTurnBasedTools().makeMove(null, eTBGameEvent.GAME_EVENT_MAKING_MOVE, "p", null, (Answer) answers.get(8));
        games.getTurnBasedTools().joinGame(null, (Answer) answers.get(9));
        games.getSinglePlayerTools().endTournamentGame("daily", null, 3, (Answer) answers.get(10));
        games.getRealTimeTools().joinGame("", (Answer) answers.get(11), null);
        // Every refusal must come back as INVALID_PARAMS_ERROR through the listener.
        for (Answer<SKBase> refused : answers) {
            assertEquals(code(eResponseStatus.INVALID_PARAMS_ERROR), refused.error());
        }
        // Gives any stray asynchronous request time to reach the server before counting.
        Thread.sleep(200);
        assertEquals(0, scripted.requests.size());
        scripted.stop();
    }

    @Test
    public void responseHandlerReportsStatusesAndUnreadableBodies() throws Exception {
        // Three bodies are served in request order: a status message with code 5018, an empty body
        // and an HTML page.
        LinkedList<String> bodies = new LinkedList<>(Arrays.asList(
                "{\"message\":{\"type\":\"StatusResponse\",\"code\":5018,\"message\":\"Move refused\"}}", "", "<html>oops</html>"));
        ScriptedServer scripted = new ScriptedServer(exchange -> new ScriptedServer.Reply(bodies.poll(), java.util.Map.of()));
        RequestDispatcher.getInstance().setBaseUrl(scripted.baseUrl());
        Answer<SKGetUserProfileResponse> refused = answer(), empty = answer(), unreadable = answer();
        sk.getUserManager().getProfile(refused);
        // The server's status code and message pass through unchanged.
        assertEquals(5018, refused.error());
        assertEquals("Move refused", refused.errors.get(0).getStatusMessage());
        sk.getUserManager().getProfile(empty);
        // An empty body is reported as GENERAL_ERROR, while a body that cannot be parsed gives
        // PARSING_RESPONSE_ERROR.
        assertEquals(code(eResponseStatus.GENERAL_ERROR), empty.error());
        sk.getUserManager().getProfile(unreadable);
        assertEquals(code(eResponseStatus.PARSING_RESPONSE_ERROR), unreadable.error());
        scripted.stop();
    }

    @Test
    public void requestsCarryTheirParametersInOrder() throws Exception {
        String base = server.getBaseUrl();
        // A -1 first argument is left out of the query; the limit and app id follow in that order,
        // before gen and a four-digit rnd.
        String url = RequestFactory.getAchievements(-1, 20, null).buildUrl();
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(base + "api/achievement/get?limit=20&app_id=" + APP_ID) + "&gen=\\d+&rnd=\\d{4}"));
        // The empty settings string is kept as an empty parameter.
        url = RequestFactory.createTurnBasedGame(5, null, "", null).buildUrl();
        assertTrue(url, url.startsWith(base + "api/tbgame/new?fee=5&settings_string=&gen="));
        // The space is form-encoded as a plus, timeScope 2 is added although not passed, and here
        // a -1 offset and limit are kept as they are.
        url = RequestFactory.getLeaderboard("a b", -1, -1, null).buildUrl();
        assertTrue(url, url.startsWith(base + "api/leaderboard/get?categoryStringId=a+b&timeScope=2&offset=-1&limit=-1&gen="));
        // The integer score is sent as a decimal, 12.0.
        url = RequestFactory.reportScore("c", 12, null).buildUrl();
        assertTrue(url, url.contains("scoreValue=12.0&"));
        // flip comes first, and each image id becomes its own repeated image_id parameter.
        url = RequestFactory.getImages(new String[]{"x", "y"}, true, null).buildUrl();
        assertTrue(url, url.startsWith(base + "api/images/get?flip=true&image_id=x&image_id=y&gen="));
        ApiRequest retried = RequestFactory.getProfile(null);
        // After one retry the URL carries r=1 between gen and rnd.
        retried.incrementRetry();
        assertTrue(retried.buildUrl().matches(".*\\?gen=\\d+&r=1&rnd=\\d{4}"));
    }

    @Test
    public void enumsFoldServerCodes() {
        // Several server codes fold into one state: 7 and 15 both read as in progress, while an
        // unmapped code such as 16 gives null for turn-based states.
        assertEquals(eTBGameState.GAME_STATE_IN_PROGRESS, eTBGameState.forValue(7));
        assertEquals(eTBGameState.GAME_STATE_IN_PROGRESS, eTBGameState.forValue(15));
        assertEquals(eTBGameState.GAME_ERROR, eTBGameState.forValue(13));
        assertEquals(eTBGameState.GAME_STATE_TIED, eTBGameState.forValue(53));
        assertNull(eTBGameState.forValue(16));
        // Unlike the turn-based states, an unknown real-time player state becomes GAME_ERROR
        // rather than null.
        assertEquals(eRTPlayerState.GAME_ERROR, eRTPlayerState.forValue(999));
        assertEquals(eRTPlayerClaim.QUIT, eRTPlayerClaim.forValue(104));
        assertNull(eRTPlayerClaim.forValue(117));
        assertEquals(eChallengeResult.CHALLENGE_TIED, eChallengeResult.forValue(3));
        assertNull(eChallengeResult.forValue(4));
    }

    @Test
    public void listenerRegistryAnswersEachListenerOnce() {
        Answer<SKBase> listener = answer(), failing = answer();
        // A listener is answered once: respondAndExit after respond delivers nothing more, so only
        // the success is counted and there is no error.
        UUID id = ListenerRegistry.getInstance().register(listener);
        ListenerRegistry.getInstance().respond(id, new SKStatusResponse(eResponseStatus.SUCCESS));
        ListenerRegistry.getInstance().respondAndExit(id, new SKStatusResponse(eResponseStatus.USER_CANCELED));
        assertEquals(1, listener.responses.size());
        assertEquals(0, listener.errors.size());

        UUID failingId = ListenerRegistry.getInstance().register(failing);
        // A failing status sent through respondAndExit reaches the listener's error list.
        ListenerRegistry.getInstance().respondAndExit(failingId, new SKStatusResponse(eResponseStatus.USER_CANCELED));
        assertEquals(code(eResponseStatus.USER_CANCELED), failing.errors.get(0).getStatusCode());
        // Neither a null listener nor an unregistered id may throw; there is nothing else to
        // check.
        UUID nobody = ListenerRegistry.getInstance().register(null);
        ListenerRegistry.getInstance().respond(nobody, new SKStatusResponse(eResponseStatus.SUCCESS));
        ListenerRegistry.getInstance().respond(UUID.randomUUID(), new SKStatusResponse(eResponseStatus.SUCCESS));
    }

    @Test
    public void anchorStackPopsToTheNamedAnchor() {
        navigator().pushAnchor("root", SKRootAnchorActivity.class);
        navigator().pushAnchor("game", SKAnchorActivity.class);
        // The host activity is not the current anchor, so nothing is popped and game stays on top.
        navigator().popIfCurrent(game);
        assertEquals("game", navigator().getCurrentAnchorName());
        // Pops down to the named anchor but not past it.
        navigator().popUntil("root");
        assertEquals(SKRootAnchorActivity.class, navigator().getCurrentAnchorClass());
        // Asking to run a function in an anchor that is not on the stack clears the stack and
        // starts no screen.
        navigator().openScreenWithFunction(new FunctionCallRequest(game, "missing", "f"));
        assertNull(navigator().getCurrentAnchorName());
        assertNull(org.robolectric.Shadows.shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void screenUrlsGetTheScreenSizeAndSdkVersionOnce() {
        // Height, then width, then SDK version are appended, joined with ? or & depending on
        // whether a query already exists; the second and third arguments land as SkWidth=1 and
        // SkHeight=2.
        assertEquals("http://h/p?SkHeight=2&SkWidth=1&SkSdkVer=1.0", JavaScriptInterface.fixUrlToIncludeExtraParameters("http://h/p", 1, 2));
        assertEquals("http://h/p?a=b&SkHeight=2&SkWidth=1&SkSdkVer=1.0", JavaScriptInterface.fixUrlToIncludeExtraParameters("http://h/p?a=b", 1, 2));
        // A URL that already has SkHeight is returned untouched, so the parameters are never added
        // twice.
        assertEquals("http://h/p?SkHeight=9", JavaScriptInterface.fixUrlToIncludeExtraParameters("http://h/p?SkHeight=9", 1, 2));
    }

    @Test
    public void realTimeDeliversOnlyNewsOfThisGameAndBatchesMovesWhileBusy() throws Exception {
        // Polls are served in this order: news of another game, an empty poll, a state, the same
        // state again, a move, and a final state.
        LinkedList<String> polls = new LinkedList<>(Arrays.asList(
                "{\"type\":\"RTPayloadResponse\",\"player_state\":111,\"moves\":{\"5\":[\"a\"]},\"game_id\":\"other\"}",
                "{\"type\":\"RTPayloadResponse\",\"player_state\":111,\"moves\":{},\"game_id\":\"g1\"}",
                "{\"type\":\"RTPayloadResponse\",\"player_state\":117,\"moves\":{},\"game_id\":\"g1\"}",
                "{\"type\":\"RTPayloadResponse\",\"player_state\":117,\"moves\":{},\"game_id\":\"g1\"}",
                "{\"type\":\"RTPayloadResponse\",\"player_state\":111,\"moves\":{\"9\":[\"b\"]},\"game_id\":\"g1\"}",
                "{\"type\":\"RTPayloadResponse\",\"player_state\":121,\"moves\":{},\"game_id\":\"g1\"}"));
        // Kept closed so makemove requests block at the server, holding the SDK's sends in flight
        // until the test releases them.
        CountDownLatch release = new CountDownLatch(1);
        ScriptedServer scripted = new ScriptedServer(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every join starts game g1 at once.
            if (path.endsWith("join")) {
                return ScriptedServer.reply("{\"type\":\"RTStartResponseWrapper\",\"game\":{\"game_id\":\"g1\",\"fee\":0},\"processing_time\":0}");
            }
            if (path.endsWith("makemove")) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return ScriptedServer.reply("{\"type\":\"RTPayloadResponse\",\"player_state\":111,\"moves\":{},\"game_id\":\"g1\"}");
            }
            // Polls take the scripted bodies under a lock; once they run out, each poll waits 100
            // ms and returns a reply with no moves.
            synchronized (polls) {
                if (!polls.isEmpty()) {
                    return ScriptedServer.reply(polls.poll());
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return ScriptedServer.reply("{\"type\":\"RTPayloadResponse\",\"player_state\":111,\"moves\":{},\"game_id\":\"g1\"}");
        });
        RequestDispatcher.getInstance().setBaseUrl(scripted.baseUrl());
        SKRealTimeTools tools = sk.getGameManager().getRealTimeTools();
        Answer<SKRTStartResponse> started = answer();
        Answer<SKRTPayloadResponse> opponent = answer();
        tools.joinGame("g1", started, opponent);
        started.response();
        // The game named other is dropped, and the empty 111 poll and the repeated 117 poll bring
        // nothing new; that leaves three deliveries: the 117 state, the move b at 9 and the final
        // state.
        await(() -> opponent.responses.size() == 3);
        assertEquals(eRTPlayerState.OPPONENT_CLAIMED_WIN, opponent.responses.get(0).getPlayerState());
        assertEquals(Arrays.asList("b"), opponent.responses.get(1).getOpponentMoves().get(9L));
        assertEquals(eRTPlayerState.GAME_WON, opponent.responses.get(2).getPlayerState());

        // Four sends are in flight at most; what comes meanwhile goes out together.
        Answer<SKRTStartResponse> restarted = answer();
        // Rejoins g1 with no moves listener, so only the sends are watched.
        tools.joinGame("g1", restarted, null);
        restarted.response();
        List<Answer<SKStatusResponse>> sent = new ArrayList<>();
        for (String move : Arrays.asList("m1", "m2", "m3", "m4", "m5", "m6")) {
            Answer<SKStatusResponse> listener = answer();
            sent.add(listener);
            // Six moves all at time key 700, sent faster than the blocked server answers.
            tools.sendPayload(move, 700, listener);
        }
        // Waits until four makemove requests are held at the server before letting them finish.
        await(() -> scripted.requests.stream().filter(r -> r.startsWith("/api/rtgame/makemove")).count() == 4);
        release.countDown();
        for (Answer<SKStatusResponse> listener : sent) {
            // All six listeners succeed, including the two whose moves were merged.
            assertEquals(code(eResponseStatus.SUCCESS), listener.response().getStatusCode());
        }
        List<String> moves = new ArrayList<>();
        scripted.requests.stream().filter(r -> r.startsWith("/api/rtgame/makemove")).forEach(moves::add);
        // Six moves go out in five requests: the first four singly, then m5 and m6 together in one
        // body under key 700.
        assertEquals(5, moves.size());
        assertTrue(moves.toString(), moves.get(4).endsWith("{\"700\":[\"m5\",\"m6\"]}"));
        scripted.stop();
    }
}
