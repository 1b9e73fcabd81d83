/*
 * Keeps a stack of named screens in step with the activities it starts. Opening a URL chooses a
 * host class by stack depth, pushes an entry and starts that class. A function call pops back to a
 * named entry and brings its activity forward, and finishing an activity pops the top entry when
 * the classes match. init must run first, as ServiceRegistry.register does.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvovex.deviceSpecific.ui.screens.SKAnchorActivity;
import com.zenvovex.deviceSpecific.ui.screens.SKRootAnchorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AnchorNavigator implements NavigationComponent {

    private final List<Class<? extends SKRootAnchorActivity>> rootAnchorClasses = new ArrayList<Class<? extends SKRootAnchorActivity>>();
    private final Stack<AnchorEntry> anchorStack = new Stack<AnchorEntry>();

    AnchorNavigator() { }

    @Override
    public void init(){
        rootAnchorClasses.add(SKRootAnchorActivity.class);
        rootAnchorClasses.add(SKAnchorActivity.class);
    }

    /**
     * Get the anchor class for the next screen to be entered, chosen by the current stack depth;
     * the levels below the last registered class share it.
     */
    Class<? extends SKRootAnchorActivity> getNextAnchorClass() {
        int stackSize = this.anchorStack.size();
        // Depth 0 gives SKRootAnchorActivity and depth 1 or more gives SKAnchorActivity, since the
        // index is capped at the last slot; with an empty list the index is -1 and get throws.
        return rootAnchorClasses.get(Math.min(stackSize, rootAnchorClasses.size() - 1));
    }

    public void popUntil(String anchor) {
        // If no entry has the given name the loop empties the whole stack; a matching entry itself
        // stays on top.
        while(!anchorStack.isEmpty()){
            AnchorEntry e=anchorStack.peek();
            if(e.getAnchorName().equals(anchor)){
                break;
            }
            e=anchorStack.pop();
            Logger.logMessage("popping anchor: "+e.toString(), 2);
        }
    }

    public Class<? extends SKRootAnchorActivity> getCurrentAnchorClass() {
        if(anchorStack.size()>0){
            return anchorStack.peek().getAnchorClass();
        }
        else{
            return null;
        }
    }

    public String getCurrentAnchorName() {
        if(anchorStack.size()>0){
            return anchorStack.peek().getAnchorName();
        }
        else{
            return null;
        }
    }

    public void pushAnchor(String anchor, Class<? extends SKRootAnchorActivity> anchorClass) {
        AnchorEntry e=new AnchorEntry(anchor,anchorClass);
        anchorStack.push(e);
        Logger.logMessage("added anchor: "+e.toString(), 2);
    }

    private void popTopAnchor() {
        AnchorEntry e=anchorStack.pop();
        Logger.logMessage("pop top anchor: "+e.toString(), 2);
    }

    public void popIfCurrent(Context context) {
        final Class<? extends SKRootAnchorActivity> currentAnchor=getCurrentAnchorClass();
        if(currentAnchor==null){
            return;
        }
        // Exact class match: an activity of a subclass of the top entry's class does not pop it.
        if(context.getClass().equals(currentAnchor)){
            popTopAnchor();
        }
    }

    public void startActivityWithUrl(UrlListenerRequest request) {
        Context context=request.getContext();
        Class<? extends SKRootAnchorActivity> nextAnchorClass=getNextAnchorClass();
        // The class is chosen before the push, so an empty stack gives SKRootAnchorActivity and
        // the stack then holds one entry.
        pushAnchor(request.getValue(),nextAnchorClass);
        Intent intent = new Intent(context, nextAnchorClass);
        intent.putExtra("url", request.getUrl());
        intent.putExtra("listenerId", request.getListenerId());
        context.startActivity(intent);
    }

    public void openScreenWithFunction(FunctionCallRequest request) {
        Context context=request.getContext();
        popUntil(request.getValue());
        Class<? extends SKRootAnchorActivity> currentAnchorClass = getCurrentAnchorClass();
        // An empty stack after popUntil means no anchor had the name, and nothing is started.
        if (currentAnchorClass == null) {
            return;
        }
        Intent intent = new Intent(context, currentAnchorClass);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of that class already in the task, closing
        // activities above it, and hands it the new intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("functionName", request.getFunctionName());
        context.startActivity(intent);
    }

    public void finishActivity(ContextHolder contextHolder) {
        Activity activity=(Activity) contextHolder.getContext();
        // Pops before finishing so the class check still sees the top entry; a context that is not
        // an Activity makes the cast throw.
        popIfCurrent(activity);
        activity.finish();
    }

}
