package unnamed;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKLoginResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;

/**
 * Parses the raw response of a request and delivers the result to the listener, at most once.
 *
 * @param T the expected response type.
 */
public class ResponseHandler<T extends SKBase> {
    private SKListenerInterface<T> listener;
    private Class<T> responseClass;
    /**
     * Set before each listener call, so the listener is reached at most once even if it throws.
     */
    private volatile Boolean finished = false;

    public ResponseHandler(Class<T> responseClass, SKListenerInterface<T> listener) {
        this.listener = listener;
        this.responseClass = responseClass;
    }

    public void handleRawResponse(ApiRequest request) {
        if (listener == null || finished) {
            return;
        }
        try {
            String json = request.getResponseBody();
            if (StringUtils.isEmpty(json)) {
                finished = true;
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.GENERAL_ERROR));
                return;
            }

            //use the details in it to call the listener:
            JsonStreamParser parser = new JsonStreamParser(json);
            SKBase res = null;

            if (!parser.hasNext()) {
                finished = true;
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.PARSING_RESPONSE_ERROR));
                return;
            }

            // Only the first JSON value is read, and only its "message" member is mapped.
            JsonElement messageElement = parser.next().getAsJsonObject().get("message");

            // Let's see what kind of response this is:
            Gson gson = new Gson();
            // Parsed as the expected type first to read its type name. A status response is then
            // parsed again as SKStatusResponse.
            res = gson.fromJson(messageElement, responseClass);

            if (res.getType().toLowerCase().equals("statusresponse")) {
                SKStatusResponse statusResponse = gson.fromJson(messageElement, SKStatusResponse.class);
                // Leaves finished unset, so the result of the resend can still be delivered.
                if (statusResponse.getStatusCode() == SKStatusResponse.eResponseStatus.RETRANSMIT_STATUS_ERROR.getCode()) {
                    // Resend our request.
                    RequestDispatcher.getInstance().sendRequest(request);
                    return;
                }

                // Login responses are excluded so a failed login does not trigger another login.
                if (statusResponse.getStatusCode() == SKStatusResponse.eResponseStatus.AUTHENTICATION_ERROR.getCode() &&
                        !res.getClass().equals(SKLoginResponse.class)) {

                    // This is an authentication error. Try to login with saved credentials
                    retryWithLogin(request);
                    return;
                }
                if (statusResponse.getStatusCode() != SKStatusResponse.eResponseStatus.SUCCESS.getCode()) {
                    finished = true;
                    listener.onError(statusResponse);
                    return;
                }
            }

            // Deliver the parsed response
            finished = true;
            ((SKListenerInterface)listener).onResponse(res);
        } catch (Exception ex) {
        	// Any failure while parsing or delivering is reported as a parsing error
            ex.printStackTrace();
            // Finished already set means the listener was called before; it is not called a second
            // time.
            if (finished) {
                return;
            }

            finished = true;

            // Exceptions thrown by the listener's own onError stop here.
            try {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.PARSING_RESPONSE_ERROR));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param statusResponse The error to deliver, containing the error code and description.
     */
    public void reportError(SKStatusResponse statusResponse) {
        if (listener == null || finished ) {
            return;
        }

        finished = true;

        try {
            listener.onError(statusResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in with saved data. On success the same request is sent again; otherwise it is
     * delivered USER_NOT_LOGGED_IN.
     */
    void retryWithLogin(final ApiRequest request) {
        //first login, then send this request again
        new AuthenticatedAction() {
            @Override
            public void onSuccess() {
                RequestDispatcher.getInstance().sendRequest(request);
            }

            @Override
            public void onFailure() {
                request.deliver(new SKStatusResponse(SKStatusResponse.eResponseStatus.USER_NOT_LOGGED_IN));
            }
        }.execute(SKApplicationData.getInstance());
    }

}
