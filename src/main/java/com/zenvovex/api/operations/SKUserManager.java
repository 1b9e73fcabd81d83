/*
 * Keeps the current user name in memory on a singleton. It also forwards profile and buddy
 * requests through RequestFactory and the RequestDispatcher, and results reach the caller's
 * listener.
 */
package com.zenvovex.api.operations;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKGetUserProfileResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import unnamed.ApiRequest;
import unnamed.RequestFactory;
import unnamed.RequestDispatcher;
import unnamed.ResponseHandler;

public final class SKUserManager
{
    //region Data Members
    private String mCurrentUserName;
    //endregion

    //region Singleton
    private SKUserManager(){}
    private static final SKUserManager mInstance = new SKUserManager();

    static SKUserManager getInstance() { return mInstance; }
    //endregion

    public void setCurrentUserName(String currentUserName) {
        mCurrentUserName = currentUserName;
    }

    /**
     * Clearing stores an empty string, but before any set the getter returns null, so callers may
     * see either value.
     */
    public void clearCurrentUserName(){ mCurrentUserName = ""; }

    public String getCurrentUsername() { return mCurrentUserName; }

    public void getProfile( final SKListenerInterface<SKGetUserProfileResponse> listener )
    {
        ApiRequest request = RequestFactory.getProfile(new ResponseHandler(SKGetUserProfileResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * buddyUserName is not checked here, so a null or empty name is sent as given.
     */
    public void requestBuddy( String buddyUserName, final SKListenerInterface<SKStatusResponse> listener)
    {
        ApiRequest request =  RequestFactory.addBuddy(buddyUserName, new ResponseHandler(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }
}
