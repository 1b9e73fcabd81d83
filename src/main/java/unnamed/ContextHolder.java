/*
 * Wraps an Android Context so request objects can carry it to the navigator.
 */
package unnamed;

import android.content.Context;

public class ContextHolder {
    private final Context context;
    
    public ContextHolder(Context context){
        this.context=context;
    }
    
    public Context getContext(){
        return context;
    }
}
