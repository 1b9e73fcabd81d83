/*
 * Adds a string value to a context holder; AnchorNavigator uses it as the anchor name to push or
 * to pop back to.
 */
package unnamed;

import android.content.Context;

public class ContextValueData extends ContextHolder {

    private final String value;
    
    public ContextValueData(Context context, String value) {
        super(context);
        this.value=value;
    }
    
    public String getValue(){
        return value;
    }

}
