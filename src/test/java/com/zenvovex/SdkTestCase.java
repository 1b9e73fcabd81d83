/*
 * Gives each SDK test a fresh platform server on a free port, points the SDK's dispatcher at it,
 * clears the stored cookie, builds a Robolectric activity, and initializes the SDK on that
 * activity. Tests call SDK operations with Answer listeners and block on them through await, which
 * pumps the main looper until a condition holds or 20 seconds pass. Teardown unwinds navigation
 * and stops the server. It then waits until no thread is still inside HttpRequestTask, so requests
 * cut off by the stop end within the same test. OtherPlayer is a second account that calls the
 * same server over plain HTTP.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.operations.SKApplication;
import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.PlatformServer;
import unnamed.AesEncryptor;
import unnamed.AnchorNavigator;
import unnamed.HttpRequestTask;
import unnamed.RequestDispatcher;
import unnamed.ServiceRegistry;

/**
 * A game's activity with the SDK started on it, against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * The same id goes to the server and to initialize, and it is also the encryption key for
     * OtherPlayer's login context.
     */
    protected static final String APP_ID = "test-app-0000001";

    protected PlatformServer server;
    protected Activity game;
    protected SKApplication sk;

    @Before
    public void startSdk() throws IOException {
        server = new PlatformServer(0, APP_ID, 1000);
        // The dispatcher and the application data are reached through getInstance and outlive a
        // single test. Without these resets, a base URL or cookie left by an earlier test, such as
        // the cookie TransportTest receives in a header, would carry over.
        RequestDispatcher.getInstance().setBaseUrl(server.getBaseUrl());
        SKApplicationData.getInstance().setCookie("");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sk = SKApplication.getInstance();
        sk.initialize(game, APP_ID);
    }

    /** Stops the server and lets the requests still under way fail and end inside this test. */
    @After
    public void stopServer() {
        navigator().popUntil("no such anchor");
        server.stop();
        // Scans every live thread's stack for any frame whose class is HttpRequestTask. The wait
        // ends only when no such frame remains, meaning every in-flight request has failed and
        // returned.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(HttpRequestTask.class.getName())));
    }

    protected static AnchorNavigator navigator() {
        return ServiceRegistry.getInstance().get("zenvovex.services.navigation");
    }

    /** Runs the main looper until done, as a device's UI thread would. */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once. Otherwise each round idles the main looper and then sleeps 5 ms, giving background
        // threads time to post their results.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener that keeps what it is told. */
    protected static class Answer<T extends SKBase> implements SKListenerInterface<T> {
        /**
         * Both lists keep callbacks in arrival order, and the helpers below only look at the first
         * entry of either.
         */
        public final List<T> responses = new ArrayList<>();
        public final List<SKStatusResponse> errors = new ArrayList<>();

        @Override
        public void onResponse(T response) {
            responses.add(response);
        }

        @Override
        public void onError(SKStatusResponse status) {
            errors.add(status);
        }

        boolean answered() {
            return !responses.isEmpty() || !errors.isEmpty();
        }

        T response() {
            await(this::answered);
            // The message is built before the check, so the empty-string branch guards
            // errors.get(0) on the passing path.
            assertTrue("error " + (errors.isEmpty() ? "" : errors.get(0).getStatusCode()), errors.isEmpty());
            // Calling this again returns the same first response, so tests can read one answer
            // several times.
            return responses.get(0);
        }

        int error() {
            await(this::answered);
            // Fails whenever any response arrived, even if errors arrived as well.
            assertEquals("an error, not a response", 0, responses.size());
            return errors.get(0).getStatusCode();
        }
    }

    /**
     * T is inferred from the target, as in Answer<SKJoinTournamentResponse> joined = answer().
     */
    protected static <T extends SKBase> Answer<T> answer() {
        return new Answer<>();
    }

    protected static int code(SKStatusResponse.eResponseStatus status) {
        return status.getCode();
    }

    /** The screen activity that the SDK last started, created as Android would. */
    protected static ActivityController<? extends Activity> startedScreen(Activity from) throws Exception {
        // Takes the next started intent off the shadow's queue, so each call consumes one intent.
        // It loads the target class by name and builds it through create, start and resume.
        // asSubclass throws ClassCastException if the class is not an Activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static WebView webView(Activity screen) {
        // Expects the WebView to be the first child of the content frame.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bridge that the screen's page calls as "zenvovex". */
    protected static JavaScriptInterface bridge(Activity screen) {
        // Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface, so this
        // returns the object the page would call.
        return (JavaScriptInterface) shadowOf(webView(screen)).getJavascriptInterface("zenvovex");
    }

    protected static String lastLoaded(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** Another player on another device, talking to the server directly. */
    protected class OtherPlayer {
        /**
         * The access token from login, sent as the Cookie header on every call.
         */
        final String cookie;

        OtherPlayer(String name) throws Exception {
            JsonObject context = new JsonObject();
            context.addProperty("user_name", name);
            context.addProperty("password", "secret");
            // The JSON login context is encrypted with the application id as the key and then
            // URL-encoded into the query string.
            String encrypted = new AesEncryptor().encrypt(context.toString(), APP_ID);
            cookie = call("api/auth/loginnew?application_context=" + java.net.URLEncoder.encode(encrypted, "UTF-8"))
                    .get("access_token").getAsString();
        }

        /** Waits until this player sees a game in that lobby, and gives its id. */
        String firstListed(String lobbyPath, String listField) throws Exception {
            // Polls every 50 ms for up to 10 seconds, idling the main looper between polls so the
            // SDK's own requests can move forward.
            long deadline = System.currentTimeMillis() + 10_000;
            while (true) {
                JsonArray games = call(lobbyPath).getAsJsonArray(listField);
                if (games.size() > 0) {
                    return games.get(0).getAsJsonObject().get("game_id").getAsString();
                }
                assertTrue(System.currentTimeMillis() < deadline);
                idle();
                Thread.sleep(50);
            }
        }

        JsonObject call(String pathAndQuery) throws IOException {
            return send(pathAndQuery, null);
        }

        /**
         * With a null putBody the request stays a GET; otherwise it becomes a PUT with a UTF-8
         * body. A non-2xx status makes getInputStream throw IOException.
         */
        JsonObject send(String pathAndQuery, String putBody) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (putBody != null) {
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(putBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                // Returns only the reply's "message" object and throws if that member is not an
                // object.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("message");
            }
        }
    }
}
