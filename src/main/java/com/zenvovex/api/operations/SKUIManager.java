/*
 * Opens server-hosted web screens and also issues a single image request. Screen requests go
 * through navigateToRootScreen. It first checks the context and the network through
 * checkIfOnlineAndNotify, then joins the dispatcher's base URL with a suffix, registers the
 * listener for an id, and asks the navigation service to open that URL at the root anchor.
 */
package com.zenvovex.api.operations;

import android.content.Context;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKGetImageResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import java.util.UUID;

import unnamed.AnchorNavigator;
import unnamed.ApiRequest;
import unnamed.RequestFactory;
import unnamed.ListenerRegistry;
import unnamed.RequestDispatcher;
import unnamed.ResponseHandler;
import unnamed.ServiceRegistry;
import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.UrlListenerRequest;

public final class SKUIManager
{
    //region Helper Methods
    public static enum eScreenType
    {
        DASHBOARD,
        MY_PROFILE,
        BUDDY_LIST,
        INBOX,
        MORE_GAMES,
        COINS_STORE,
        GAME_ITEM_STORE,
        GLOBAL_STORE
    }

    /**
     * Path segment placed between the base URL and every screen suffix.
     */
    private final static String AREA = "WEBVIEW/";
    //endregion

    //region Singleton
    private SKUIManager()                                           {}
    private static final SKUIManager                                mInstance = new SKUIManager();

    static SKUIManager getInstance()                                { return mInstance; }
    //endregion

    //**********************************
    // Public Methods
    //**********************************

    public void showLoginScreen( Context context, final SKListenerInterface<SKStatusResponse> listener )
    {
        // For a 1920 by 1080 screen the suffix becomes
        // auth/mainLogin?screenHeight=1920&screenWidth=1080.
        String loginScreenUrlSuffix = "auth/mainLogin?screenHeight=" + SKApplicationData.getInstance().getScreenHeight()+"&screenWidth="+SKApplicationData.getInstance().getScreenWidth();
        navigateToRootScreen( context, loginScreenUrlSuffix, listener );
    }

    //**********************************
    // Package Local Methods
    //**********************************

    void navigateToRootScreen(Context context, String urlSufix, final SKListenerInterface listener)
    {
        if( !checkIfOnlineAndNotify(context, listener) )
            return;

        try
        {
            // For the suffix tbgame/lobby this yields the base URL followed by
            // WEBVIEW/tbgame/lobby.
            String nxtScreenUrl = RequestDispatcher.getInstance().getBaseUrl() + AREA + urlSufix;
            // The request carries this id rather than the listener object itself.
            UUID listenerId = ListenerRegistry.getInstance().register(listener);

            String anchorId = "root";

            // The service registered under this key is taken to be an AnchorNavigator;
            // otherwise the ClassCastException is caught below and reported as GENERAL_ERROR.
            AnchorNavigator navigator = ServiceRegistry.getInstance().get("zenvovex.services.navigation");
            navigator.startActivityWithUrl(new UrlListenerRequest(context, anchorId, nxtScreenUrl, listenerId));
        }
        catch( Exception ex )
        {
            // Any failure while building the URL, registering the listener or starting the screen
            // is printed and reported as GENERAL_ERROR to a non-null listener. Nothing is
            // rethrown.
            ex.printStackTrace();
            if( listener != null )
                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.GENERAL_ERROR) );
        }
    }

    /**
     * All eight constants have a case. A null screenType throws NullPointerException at the
     * switch.
     */
    private String getUrl(eScreenType screenType) {
        String url="";
        switch (screenType)
        {
            case DASHBOARD:
                url = "screens/main";
                break;
            case MY_PROFILE:
                url = "profile/get";
                break;
            case BUDDY_LIST:
                url = "buddies/get";
                break;
            case INBOX:
                url = "inbox/get";
                break;
            case MORE_GAMES:
                url = "more/get";
                break;
            case GLOBAL_STORE:
                url = "catalog/show";
                break;
            case GAME_ITEM_STORE:
                url = "catalog/show?category_id=32";
                break;
            case COINS_STORE:
                url = "coins/show";
                break;
        }
        return url;
    }
    boolean checkIfOnlineAndNotify(final Context context, final SKListenerInterface listener)
    {
        // Without a context neither a network check nor a toast is possible, so only the listener
        // hears of it.
        if( context == null )
        {
            if( listener != null )
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));

            return false;
        }

        boolean isOnline = RequestDispatcher.getInstance().isNetworkAvailable(context);
        if( !isOnline )
        {
            if( listener != null )
                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK) );

            // The toast is shown even when a listener was told, so the user also sees why the
            // screen did not open.
            ToastHelper.show(context, "Internet connection required to see this screen.");
        }
        return isOnline;
    }

    public void getImage(String[] imagesIdsArray, final SKListenerInterface<SKGetImageResponse> listener)
    {
        // Only a null array is rejected; an empty array is still sent.
        if( imagesIdsArray == null )
        {
            if( listener != null )
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            return;
        }

        ApiRequest request =  RequestFactory.getImages(imagesIdsArray, false, new ResponseHandler(SKGetImageResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * A null listener is passed here, so failures reach the user only as a toast or a printed
     * stack trace.
     */
    public void showScreen(Context context, eScreenType screenType){
        String url = getUrl(screenType);
        if( StringUtils.isEmpty(url) )
        {
           ToastHelper.show(context,"Please enter valid screen type");
        }else{
            navigateToRootScreen( context, url, null);
        }

    }
}
