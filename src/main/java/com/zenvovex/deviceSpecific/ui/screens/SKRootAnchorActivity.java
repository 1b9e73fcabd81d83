package com.zenvovex.deviceSpecific.ui.screens;

import android.content.Intent;

import com.zenvovex.api.responses.SKStatusResponse;

import unnamed.AnchorNavigator;
import unnamed.ListenerRegistry;
import unnamed.ServiceRegistry;

/**
 * A platform screen that is an anchor: a page can come back to it and run one of its functions.
 */
public class SKRootAnchorActivity extends SKUIView {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Arrives when an intent brings this anchor back; without the extra the page is left
        // alone.
        String functionName = intent.getStringExtra("functionName");
        if (functionName != null) {
            // The function runs with no arguments, e.g. "refresh" runs refresh().
            jsInterface.executeJavaScriptCode(functionName + "()");
        }
    }

    /**
     * Pops this anchor and tells the listener the user left, unless the page already answered it.
     */
    @Override
    public void finish() {
        ((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).popIfCurrent(this);
        // One-shot: if the page already answered, the id is forgotten and this USER_CANCELED is
        // dropped.
        ListenerRegistry.getInstance().respondAndExit(listenerId,
                new SKStatusResponse(SKStatusResponse.eResponseStatus.USER_CANCELED));
        super.finish();
    }
}
