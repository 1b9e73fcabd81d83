/*
 * Logs WebView JavaScript events and page console messages, deferring to the default handling for
 * each, and closes the shared progress indicator once a page reports full progress.
 */
package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LoggingChromeClient extends WebChromeClient
{
    @Override
    public boolean onJsTimeout()
    {
        Logger.logWithFlag("onJsTimeout", 2, false);

        return super.onJsTimeout();
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
    {
        Logger.logWithFlag("onJsBeforeUnload", 2, false);
        
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Only 100 dismisses; lower progress values are ignored, and the default handler is not
        // called here.
        if (newProgress == 100) {
            Logger.logWithFlag("Page progress is 100%", 2, false);
            ProgressManager.getInstance().dismiss();
        }
    }

    @Override
    public void onConsoleMessage(String msg, int lineNumber, String sourceID)
    {
        Logger.logWithFlag("onConsoleMessage", 2, false);

        super.onConsoleMessage(msg, lineNumber, sourceID);
        
        Logger.logMessage("javascript message: " + msg, 2);
    }
}
