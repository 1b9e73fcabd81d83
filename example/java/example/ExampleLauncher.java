/*
 * Runs the sample game end to end under Robolectric against a local PlatformServer. It points the
 * RequestDispatcher at that server and builds SampleGameActivity. It then pumps the main looper
 * until the activity reports done or a minute passes, and prints and checks the activity's
 * results. Last, it builds the screen the activity started and prints the URL that screen's
 * WebView loaded.
 */
package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.PlatformServer;
import unnamed.RequestDispatcher;

/**
 * Runs the sample game the way a device would: Robolectric plays Android's part, the stand-in
 * server in stubs/ plays the platform's. Prints what came back; fails if any call answered an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void runSampleGame() throws Exception {
        PlatformServer server = new PlatformServer(0, SampleGameActivity.APP_ID, 3000);
        try {
            // The base URL must be set before the activity is built, because onCreate sends its
            // first call at once.
            RequestDispatcher.getInstance().setBaseUrl(server.getBaseUrl());
            SampleGameActivity sample = Robolectric.buildActivity(SampleGameActivity.class).setup().get();

            long deadline = System.currentTimeMillis() + 60_000;
            while (!sample.isDone() && System.currentTimeMillis() < deadline) {
                // Idling the main looper delivers posted work, so each step of the activity's
                // callback chain can run; the sleep keeps the loop from spinning.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            sample.getResults().forEach(line -> System.out.println("[example] " + line));
            assertTrue("the sample game's calls did not all answer", sample.isDone());
            assertFalse("a call answered an error", sample.hasFailed());

            // This is the dashboard intent from showScreen; its class is loaded by name and built
            // with that same intent, so onCreate reads the URL and listener extras.
            Intent screen = shadowOf(sample).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(
                    Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            System.out.println("[example] screen " + activity.getClass().getSimpleName() + " loaded "
                    + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop();
        }
    }
}
