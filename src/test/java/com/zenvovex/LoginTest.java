/*
 * Tests the SDK's login paths against the server set up by SdkTestCase. They cover the automatic
 * guest login by device id, the login screen whose page stores credentials and a cookie through
 * the bridge, a new login from saved credentials after a refused session, and a login the page
 * asks for. Each call gets an Answer as its listener, and the test reads the response or the error
 * code it received. OtherPlayer supplies another named player, with that player's cookie where
 * needed.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKGetUserProfileResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.deviceSpecific.ui.screens.SKRootAnchorActivity;

import org.junit.Test;

import unnamed.SessionPrefs;

public class LoginTest extends SdkTestCase {

    @Test
    public void startingTheSdkLetsItsFirstCallLogInByDeviceId() {
        // getTurnBasedTools must return the same instance on each call.
        assertSame(sk.getGameManager().getTurnBasedTools(), sk.getGameManager().getTurnBasedTools());
        Answer<SKGetUserProfileResponse> profile = answer();
        sk.getUserManager().getProfile(profile);

        // With no saved credentials, the first call logs in as guest_ plus the device id, and that
        // name then becomes the current user.
        String guest = "guest_" + SKApplicationData.getInstance().getDeviceId();
        assertEquals(guest, profile.response().getUserProfile().getUserName());
        assertEquals(guest, sk.getUserManager().getCurrentUsername());
    }

    @Test
    public void loginScreenStoresWhatItsPageGivesAndAnswersSuccess() throws Exception {
        Answer<SKStatusResponse> login = answer();
        sk.getUIManager().showLoginScreen(game, login);
        Activity screen = startedScreen(game).get();
        assertTrue(screen instanceof SKRootAnchorActivity);
        // The screen loads the base URL plus the WEBVIEW/auth/mainLogin path, with the screen size
        // appended as query parameters, screenHeight first.
        assertTrue(lastLoaded(screen), lastLoaded(screen).startsWith(server.getBaseUrl() + "WEBVIEW/auth/mainLogin?screenHeight="));

        // The page logs the player in on the server, then hands the SDK what it got.
        String cookie = new OtherPlayer("alice").cookie;
        bridge(screen).storeCredentials("alice", "secret", "credentialsStored", "failed");
        bridge(screen).storeCookie(cookie, "cookieStored", "failed");
        // Idling lets the bridge run the page's success function, which the WebView records as a
        // javascript: URL.
        idle();
        assertEquals("javascript:cookieStored()", lastLoaded(screen));
        // This answers the listener with SUCCESS and finishes the screen. finish then calls
        // respondAndExit with USER_CANCELED, but the registry has already removed the id, so the
        // listener hears exactly once, as checked below.
        bridge(screen).ExitUIAndNotifyLogin();

        assertEquals(code(eResponseStatus.SUCCESS), login.response().getStatusCode());
        assertTrue(screen.isFinishing());
        assertEquals(1, login.responses.size() + login.errors.size());
        assertEquals("alice", SessionPrefs.getInstance().getUsername());
        Answer<SKGetUserProfileResponse> profile = answer();
        sk.getUserManager().getProfile(profile);
        assertEquals("alice", profile.response().getUserProfile().getUserName());
    }

    @Test
    public void refusedCallLogsInFromSavedCredentialsAndAFailedLoginForgetsThem() throws Exception {
        new OtherPlayer("bob");
        SessionPrefs.getInstance().saveCredentials("bob", "secret");
        Answer<SKGetUserProfileResponse> profile = answer();
        sk.getUserManager().getProfile(profile);
        assertEquals("bob", profile.response().getUserProfile().getUserName());

        // An expired cookie and a wrong saved password: the refused call logs in again and that
        // login fails. The credentials, cookie and current name are cleared before the caller gets
        // USER_NOT_LOGGED_IN.
        SKApplicationData.getInstance().setCookie("sk_session=expired");
        SessionPrefs.getInstance().saveCredentials("bob", "wrong");
        Answer<SKGetUserProfileResponse> refused = answer();
        sk.getUserManager().getProfile(refused);
        assertEquals(code(eResponseStatus.USER_NOT_LOGGED_IN), refused.error());
        assertFalse(SessionPrefs.getInstance().hasCredentials());
        assertEquals("", SKApplicationData.getInstance().getCookie());
        assertEquals("", sk.getUserManager().getCurrentUsername());
    }

    @Test
    public void pageAsksForALoginFromSavedCredentials() throws Exception {
        // A null listener is accepted, because the registry gives it an id like any other.
        sk.getUIManager().showLoginScreen(game, null);
        Activity screen = startedScreen(game).get();
        bridge(screen).loginWithSavedCredentials("loggedIn", "notLoggedIn");
        String guest = "guest_" + SKApplicationData.getInstance().getDeviceId();
        // The login answers asynchronously, so the test waits for the callback URL instead of
        // idling once.
        await(() -> lastLoaded(screen).startsWith("javascript:loggedIn"));
        assertEquals("javascript:loggedIn('" + guest + "')", lastLoaded(screen));

        new OtherPlayer("carol");
        SessionPrefs.getInstance().saveCredentials("carol", "wrong");
        bridge(screen).loginWithSavedCredentials("loggedIn", "notLoggedIn");
        await(() -> lastLoaded(screen).startsWith("javascript:notLoggedIn"));
        // The failure function gets the error code and then the message as a JSON string literal,
        // which setLoginError builds with Gson. That is why the message has double quotes, while
        // the success name has single quotes.
        assertEquals("javascript:notLoggedIn(115,\"Wrong user name or password\")", lastLoaded(screen));
    }
}
