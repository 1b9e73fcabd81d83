/*
 * Covers the SDK's transport rules. A reply with status 103 triggers a resend, and the base URL
 * and cookie are taken from response headers. Failed connections are retried unless retries are
 * off for that request. Screens refuse to open without a network or a context. A ScriptedServer
 * supplies replies the platform server does not give, and a closed port supplies connection
 * failures.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.operations.SKUIManager.eScreenType;
import com.zenvovex.api.responses.SKGetUserProfileResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.api.responses.SKTournamentChosenResponse;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiRequest;
import unnamed.RequestDispatcher;
import unnamed.RequestFactory;
import unnamed.ResponseHandler;

public class TransportTest extends SdkTestCase {

    @Test
    public void resendsOn103AndTakesTheNewBaseUrlAndCookieFromHeaders() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        ScriptedServer scripted = new ScriptedServer(exchange -> {
            // Only the first hit answers with status 103. The second returns the profile with a
            // header pointing at the platform server's base URL and a Set-Cookie header.
            if (hits.incrementAndGet() == 1) {
                return ScriptedServer.reply("{\"type\":\"StatusResponse\",\"code\":103,\"message\":\"again\"}");
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("newbaseurl", server.getBaseUrl());
            headers.put("Set-Cookie", "sk_session=given");
            return new ScriptedServer.Reply("{\"message\":{\"type\":\"GetUserProfileResponse\",\"user\":{\"user_name\":\"zed\"}}}", headers);
        });
        try {
            RequestDispatcher.getInstance().setBaseUrl(scripted.baseUrl());
            Answer<SKGetUserProfileResponse> profile = answer();
            sk.getUserManager().getProfile(profile);
            assertEquals("zed", profile.response().getUserProfile().getUserName());
            // Two requests means the original plus exactly one resend.
            assertEquals(2, scripted.requests.size());
            assertEquals(server.getBaseUrl(), RequestDispatcher.getInstance().getBaseUrl());
            assertEquals("sk_session=given", SKApplicationData.getInstance().getCookie());
        } finally {
            // Stopping in finally releases the port even when an assertion fails; the base URL
            // itself is reset by the next @Before.
            scripted.stop();
        }
    }

    @Test
    public void failedConnectionIsRetriedTwiceUnlessTheRequestIsDisabled() throws Exception {
        int closedPort;
        // The socket is closed again at once, so nothing listens on that port and each connection
        // attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RequestDispatcher.getInstance().setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        Answer<SKGetUserProfileResponse> profile = answer();
        ApiRequest request = RequestFactory.getProfile(new ResponseHandler<>(SKGetUserProfileResponse.class, profile));
        RequestDispatcher.getInstance().sendRequest(request);
        assertEquals(code(eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK), profile.error());
        // The count of 3 covers the first attempt plus the two retries the test name speaks of.
        assertEquals(3, request.getRetryCount());

        Answer<SKStatusResponse> move = answer();
        ApiRequest disabled = RequestFactory.makeRealTimeMove("g", new HashMap<>(), new ResponseHandler<>(SKStatusResponse.class, move));
        RequestDispatcher.getInstance().sendRequest(disabled);
        assertEquals(code(eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK), move.error());
        // A real-time move is sent once and fails without a retry.
        assertEquals(1, disabled.getRetryCount());
    }

    @Test
    public void screensNeedTheNetworkAndSayWhyNot() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // Every network the shadow knows of is marked disconnected, so no connection remains
            // available.
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Answer<SKTournamentChosenResponse> lobby = answer();
        sk.getGameManager().getSinglePlayerTools().showTournamentsLobby(game, lobby);
        assertEquals(code(eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK), lobby.error());
        assertEquals("Internet connection required to see this screen.", ShadowToast.getTextOfLatestToast());
        sk.getUIManager().showScreen(game, eScreenType.DASHBOARD);
        // The dashboard is refused as well, so no intent was queued for it.
        assertNull(shadowOf(game).getNextStartedActivity());

        Answer<SKTournamentChosenResponse> noContext = answer();
        sk.getGameManager().getSinglePlayerTools().showTournamentsLobby(null, noContext);
        // A null activity fails with INVALID_PARAMS_ERROR instead of a network error.
        assertEquals(code(eResponseStatus.INVALID_PARAMS_ERROR), noContext.error());
    }
}
