package unnamed;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface$1;

public class JavaScriptCallback extends AuthenticatedAction {

    final JavaScriptInterface$1 callback;

    public JavaScriptCallback(JavaScriptInterface$1 callback) {
        this.callback=callback;
    }

    @Override
    public void onSuccess() {
        JavaScriptInterface.setWebViewCookie(callback.this$0.context, SKApplicationData.getInstance().getCookie());

        String function = callback.val$successJavaScriptFunctionName + "('" + SKApplicationData.getInstance().getLoginData() + "')";
        callback.this$0.executeJavaScriptCode(function);
    }

    @Override
    public void onFailure() {
        String function = callback.val$failJavaScriptFunctionName + "(" + SKApplicationData.getInstance().getErrorCode() + ","
                + SKApplicationData.getInstance().getErrorDetail() + ")";
        callback.this$0.executeJavaScriptCode(function);
    }
}
