/*
 * Request to open a new screen for a URL; AnchorNavigator pushes the value as the anchor name and
 * passes the URL and listener id as the "url" and "listenerId" intent extras.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

public class UrlListenerRequest extends ContextValueData {

    private final String url;
    private final UUID listenerId;
    
    public UrlListenerRequest(Context context, String value, String url, UUID listenerId) {
        super(context, value);
        this.url = url;
        this.listenerId = listenerId;
    }

    public String getUrl(){
        return url;
    }

    public UUID getListenerId(){
        return listenerId;
    }
    
}
