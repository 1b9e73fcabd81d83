package com.zenvovex.api.operations;

import android.content.Context;

import unnamed.ServiceInitializer;
import unnamed.SessionPrefs;

/**
 * The SDK's entry point: a game initializes it once with its app id, then reaches each manager
 * through it.
 */
public final class SKApplication {

    /**
     * Created eagerly, so getInstance never returns null and needs no lock.
     */
    private static final SKApplication mInstance = new SKApplication();

    private SKApplication() {
    }

    public static SKApplication getInstance() {
        return mInstance;
    }

    /**
     * @param context the game's context.
     * @param appId the game's id on the platform.
     */
    public void initialize(Context context, String appId) {
        SessionPrefs.getInstance().init(context);
        ServiceInitializer.getInstance().registerServices();
        SKApplicationData.getInstance().init(context, appId);
    }

    public SKGameManager getGameManager() {
        return SKGameManager.getInstance();
    }

    public SKUIManager getUIManager() {
        return SKUIManager.getInstance();
    }

    public SKUserManager getUserManager() {
        return SKUserManager.getInstance();
    }

    public SKMonetizationManager getMonetizationManager() {
        return SKMonetizationManager.getInstance();
    }
}
