/*
 * Runs a background login and reports the outcome through the two abstract callbacks that
 * subclasses supply. execute first checks that a login is possible, then sends a login request
 * through RequestDispatcher. Its listener either stores the returned token and user name or wipes
 * the saved session and records the error. Each path ends in a call to onSuccess or onFailure.
 */
package unnamed;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.operations.SKApplication;
import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKLoginResponse;
import com.zenvovex.api.responses.SKStatusResponse;

public abstract class AuthenticatedAction {

    public abstract void onSuccess();
    public abstract void onFailure();

    public void execute(SKApplicationData app) {
        //first check if a login can be attempted at all
        if (!canAttemptLogin(app)) {
            onFailure();
            return;
        }

        //construct listener for auth response:
        final SKListenerInterface loginListener = new SKListenerInterface() {
            public void handleLoginResponse(SKLoginResponse res) {
                // Login succeeded. Set the access token.
                SKApplicationData.getInstance().setCookie(res.getAccessToken());
                // The user name is stored both as login data and as the user manager's current
                // user before onSuccess runs.
                SKApplicationData.getInstance().setLoginData(res.getUserName());
                SKApplication.getInstance().getUserManager().setCurrentUserName(res.getUserName());
                onSuccess();
            }

            @Override
            public void onError(SKStatusResponse blockingErrorResponse) {
                // Failed to login with saved credentials.
                SessionPrefs.getInstance().clearAll();
                SKApplicationData.getInstance().clearSession();
                SKApplication.getInstance().getUserManager().clearCurrentUserName();
                SKApplicationData.getInstance().setLoginError(blockingErrorResponse);
                // The flag is written after clearAll so the wipe does not erase it; later calls to
                // canAttemptLogin then ignore the device id.
                if (blockingErrorResponse.getStatusCode() == SKStatusResponse.eResponseStatus.DEVICE_ID_COMPROMISED.getCode()){
                    SessionPrefs.getInstance().setDeviceIdCompromised();
                }

                onFailure();
            }

            @Override
            public void onResponse(SKBase response) {
                // The response handler is built with SKLoginResponse as its response class, so the
                // parsed object it passes here has that type.
                handleLoginResponse((SKLoginResponse) response);
            }
        };

        ResponseHandler<SKLoginResponse> respHandler = new ResponseHandler<SKLoginResponse>(SKLoginResponse.class, loginListener);
        final ApiRequest request = RequestFactory.login(respHandler);
        RequestDispatcher.getInstance().sendRequest(request);
    }

    private boolean canAttemptLogin(SKApplicationData app) {
        // A login is possible with an unflagged, non-empty device id, or else with a saved,
        // non-empty user name and password; the app argument is read only for its device id.
        if (!SessionPrefs.getInstance().isDeviceIdCompromised() && !StringUtils.isEmpty(app.getDeviceId())) {
            return true;
        }

        if (SessionPrefs.getInstance().hasCredentials()) {
            return true;
        }
        return false;
    }
}
