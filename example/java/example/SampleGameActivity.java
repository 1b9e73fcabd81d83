/*
 * Plays a fixed script against the SDK as one chain of nested callbacks: profile, two scores in
 * one category, leaderboard, hint count before and after using one, then the dashboard. Each step
 * is started only from the previous step's onResponse, built by then(), so the calls run strictly
 * one after another. Every result goes through show(). The done and failed flags are what a
 * polling caller reads to learn that the chain stopped and whether an error stopped it.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zenvovex.api.items.SKGameItem;
import com.zenvovex.api.items.SKLeaderboardEntry;
import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.operations.SKApplication;
import com.zenvovex.api.operations.SKGameManager;
import com.zenvovex.api.operations.SKUIManager;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKStatusResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A sample game: it starts the SDK, its player logs in by device id (the first call the server
 * refuses logs in and is sent again), then it reads the profile, reports two scores, reads the
 * leaderboard, uses a game item and opens the platform's dashboard. Each result is shown and logged.
 */
public class SampleGameActivity extends Activity {

    public static final String APP_ID = "sample-game-0001";
    private static final String CATEGORY = "level1";
    private static final String ITEM = "hint";

    private final List<String> results = new ArrayList<>();
    private TextView text;
    private SKGameManager game;
    /**
     * done is set at the end of the chain or on the first error; failed is set only on an error.
     */
    private boolean done, failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);

        // initialize prepares the session preferences, the registered services and the app data,
        // so it runs before the first manager call.
        SKApplication.getInstance().initialize(this, APP_ID);
        game = SKApplication.getInstance().getGameManager();
        SKApplication.getInstance().getUserManager().getProfile(then(profile -> {
            show("player: " + profile.getUserProfile().getUserName());
            // The first score, 120, is reported and its result ignored; 90 is sent only after that
            // answer, so its high-score flag is judged against a higher score already on record.
            game.reportScore(CATEGORY, 120, then(first -> game.reportScore(CATEGORY, 90, then(second -> {
                show("second score 90 after 120, is_new_high_score: " + second.isNewHighScore());
                readLeaderboard();
            }))));
        }));
    }

    private void readLeaderboard() {
        game.getLeaderbaord(CATEGORY, 0, 10, then(board -> {
            for (SKLeaderboardEntry entry : board.getLeaderboardItems()) {
                show("leaderboard #" + entry.getRank() + " " + entry.getUserName() + " " + entry.getScore());
            }
            game.getUserGameItems(then(before -> {
                show(ITEM + " before use: " + amountOf(before.getGameItemArray()));
                // The counts are read again only after useGameItem answers, so the second read
                // already reflects the used hint.
                game.useGameItem(ITEM, 1, then(used -> game.getUserGameItems(then(after -> {
                    show(ITEM + " after use: " + amountOf(after.getGameItemArray()));
                    SKApplication.getInstance().getUIManager().showScreen(this, SKUIManager.eScreenType.DASHBOARD);
                    // done is set only after the dashboard has been requested, so a caller that
                    // waits for done finds that started intent.
                    done = true;
                }))));
            }));
        }));
    }

    /**
     * Returns the amount of the first entry whose id equals ITEM, or 0 when the array holds no
     * such entry.
     */
    private static int amountOf(SKGameItem[] items) {
        for (SKGameItem item : items) {
            if (item.getItemId().equals(ITEM)) {
                return item.getAmount();
            }
        }
        return 0;
    }

    /**
     * Wraps one step: success passes the typed response to next, while any error ends the whole
     * chain. The error is shown, both flags are set, and no later step is started.
     */
    private <T extends SKBase> SKListenerInterface<T> then(final Consumer<T> next) {
        return new SKListenerInterface<T>() {
            @Override
            public void onResponse(T response) {
                next.accept(response);
            }

            @Override
            public void onError(SKStatusResponse status) {
                show("error " + status.getStatusCode() + ": " + status.getStatusMessage());
                failed = true;
                done = true;
            }
        };
    }

    /**
     * Each line goes to the log under the tag SampleGame, to the list getResults returns, and to
     * the on-screen text, one per line.
     */
    private void show(String line) {
        Log.i("SampleGame", line);
        results.add(line);
        text.append(line + "\n");
    }

    public List<String> getResults() {
        return results;
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasFailed() {
        return failed;
    }
}
