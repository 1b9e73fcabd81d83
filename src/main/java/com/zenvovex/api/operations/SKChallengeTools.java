package com.zenvovex.api.operations;

import android.content.Context;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKChallengeChosenResponse;
import com.zenvovex.api.responses.SKChallengeCreatedResponse;
import com.zenvovex.api.responses.SKChallengeOpponentChosenResponse;
import com.zenvovex.api.responses.SKChallengeReportedResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequest;
import unnamed.RequestDispatcher;
import unnamed.RequestFactory;
import unnamed.ResponseHandler;

/**
 * Provides a set of methods used for playing challenges.<br>
 * Allows creating a challenge against a chosen opponent, accepting a challenge and reporting
 * its score.<br>
 */
public final class SKChallengeTools {

    /**
     * SKChallengeTools private constructor
     */
    private SKChallengeTools() {
    }

    /**
     * Created eagerly; reached only from inside this package.
     */
    private static final SKChallengeTools mInstance = new SKChallengeTools();

    static SKChallengeTools getInstance() {
        return mInstance;
    }

    /**
     * Creates a challenge against an opponent.
     * @param fee the entry fee.
     * @param opponent the opponent's user name.
     * @param settings the game's settings, or null.
     * @param description the challenge's description, or null.
     * @param listener the {@link SKChallengeCreatedResponse} wrapper around the new challenge's id.
     */
    public void createChallenge(int fee, String opponent, String settings, String description,
                                SKListenerInterface<SKChallengeCreatedResponse> listener) {
        // Returns at once; the handler parses the reply into the given response class and calls
        // the listener later.
        ApiRequest apiRequest = RequestFactory.createChallenge(fee, opponent, settings, description,
                new ResponseHandler<>(SKChallengeCreatedResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Accepts a challenge.
     * @param challengeId provided by the {@link SKChallengeChosenResponse}.
     * @param listener the status of the call.
     */
    public void acceptChallenge(String challengeId, SKListenerInterface<SKStatusResponse> listener) {
        ApiRequest apiRequest = RequestFactory.acceptChallenge(challengeId,
                new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Reports this player's score of a challenge.
     * @param listener the {@link SKChallengeReportedResponse} wrapper around the challenge's result.
     */
    public void reportChallenge(String challengeId, int score, SKListenerInterface<SKChallengeReportedResponse> listener) {
        ApiRequest apiRequest = RequestFactory.reportChallenge(challengeId, score,
                new ResponseHandler<>(SKChallengeReportedResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Opens the challenges lobby in a separate activity.
     * @param context activity context.
     * @param listener the {@link SKChallengeChosenResponse} wrapper around the accepted challenge.
     */
    public void showChallengesLobby(Context context, SKListenerInterface<SKChallengeChosenResponse> listener) {
        SKUIManager.getInstance().navigateToRootScreen(context, "chgame/lobby", listener);
    }

    /**
     * Opens the screen for choosing an opponent and a fee.
     * @param context activity context.
     * @param listener the {@link SKChallengeOpponentChosenResponse} wrapper around the opponent and the fee.
     */
    public void showChooseOpponentScreen(Context context, SKListenerInterface<SKChallengeOpponentChosenResponse> listener) {
        SKUIManager.getInstance().navigateToRootScreen(context, "chgame/opponents", listener);
    }

    /**
     * Code values are the ones the server sends in the report's result.
     */
    public enum eChallengeResult
    {
        /**
         * The codes must match the server's; renumbering breaks forValue on its results.
         */
        CHALLENGE_PENDING(0),
        CHALLENGE_WON(1),
        CHALLENGE_LOST(2),
        CHALLENGE_TIED(3);

        private int code;

        private eChallengeResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Filled in a static block because an enum constructor cannot touch the enum's static
         * fields; the constants exist before this map does.
         */
        private static final Map<Integer, eChallengeResult> typesByValue = new HashMap<Integer, eChallengeResult>();

        static {
            for (eChallengeResult type : eChallengeResult.values()) {
                // Two constants with the same code would leave only the later one in the map.
                typesByValue.put(type.code, type);
            }
        }

        /**
         * Returns null for a code that no constant uses.
         */
        public static eChallengeResult forValue(int value) {
            // For example forValue(1) is CHALLENGE_WON and forValue(4) is null.
            return typesByValue.get(value);
        }
    }
}
