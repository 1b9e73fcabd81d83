package com.zenvovex.api.operations;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKGetAdResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import unnamed.ResponseHandler;
import unnamed.RequestDispatcher;
import unnamed.ApiRequest;
import unnamed.RequestFactory;

/**
 * A class that provides several ad related calls.
 *
 */
public final class SKMonetizationManager {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private final static SKMonetizationManager mInstance = new SKMonetizationManager();

    /**
     * MonetizationManager constructor
     */
    private SKMonetizationManager(){
    }

    /**
     * Used to retrieve the only instance of the class.
     *
     * @return MonetizationManager instance.
     */
    static SKMonetizationManager getInstance() {
        return mInstance;
    }

    /**
     * Get an ad for this player.
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void getAd(SKListenerInterface<SKGetAdResponse> listener){

        ApiRequest request = RequestFactory.getAds(new ResponseHandler<>(SKGetAdResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Notify that current player clicked the specified ad.
     * @param adId The original ad to get the click for.
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void adClicked(String adId, SKListenerInterface<SKStatusResponse> listener){

        // Only null is refused here; an empty or blank ad id is still sent, which is looser than
        // the isBlank checks in SKGameManager.
        if (null == adId) {
            if (null != listener) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        // The listener is wrapped as given, so a null listener still sends the request, just with
        // no one told of the result.
        ApiRequest request = RequestFactory.clickAd(adId,new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Notify that current player cancelled the specified ad.
     * @param adId The original ad to get the cancel for.
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void adCancelled(String adId, SKListenerInterface<SKStatusResponse> listener){

        // Same null-only check as adClicked; a null listener with a null id makes the call a
        // silent no-op.
        if (null == adId) {
            if (null != listener) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        ApiRequest request = RequestFactory.cancelAd(adId,new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

}
