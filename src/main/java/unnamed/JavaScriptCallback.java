/*
 * Bridges a login to a web page: on success it copies the session cookie into the WebView and
 * calls the page's success function with the login data; on failure it calls the fail function
 * with the error code and detail.
 */
package unnamed;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;

public class JavaScriptCallback extends AuthenticatedAction {

    final JavaScriptInterface jsInterface;
    final String successJavaScriptFunctionName;
    final String failJavaScriptFunctionName;

    public JavaScriptCallback(JavaScriptInterface jsInterface, String successJavaScriptFunctionName, String failJavaScriptFunctionName) {
        this.jsInterface=jsInterface;
        this.successJavaScriptFunctionName=successJavaScriptFunctionName;
        this.failJavaScriptFunctionName=failJavaScriptFunctionName;
    }

    @Override
    public void onSuccess() {
        JavaScriptInterface.setWebViewCookie(jsInterface.context, SKApplicationData.getInstance().getCookie());

        String function = successJavaScriptFunctionName + "('" + SKApplicationData.getInstance().getLoginData() + "')";
        jsInterface.executeJavaScriptCode(function);
    }

    @Override
    public void onFailure() {
        // Arguments are spliced in as text: fail name "onFail", code 5 and detail 7 give
        // "onFail(5,7)" with the detail unquoted, while onSuccess quotes its argument, as in
        // "onOk('user1')".
        String function = failJavaScriptFunctionName + "(" + SKApplicationData.getInstance().getErrorCode() + ","
                + SKApplicationData.getInstance().getErrorDetail() + ")";
        jsInterface.executeJavaScriptCode(function);
    }
}
