package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LoggingChromeClient extends WebChromeClient
{
    @Override
    public boolean onJsTimeout()
    {
        DebugLogger.logWithFlag("onJsTimeout", 2, false);

        return super.onJsTimeout();
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
    {
        DebugLogger.logWithFlag("onJsBeforeUnload", 2, false);
        
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        if (newProgress == 100) {
            DebugLogger.logWithFlag("Page progress is 100%", 2, false);
            ProgressManager.getInstance().dismiss();
        }
    }

    @Override
    public void onConsoleMessage(String msg, int lineNumber, String sourceID)
    {
        DebugLogger.logWithFlag("onConsoleMessage", 2, false);

        super.onConsoleMessage(msg, lineNumber, sourceID);
        
        DebugLogger.logMessage("javascript message: " + msg, 2);
    }
}
