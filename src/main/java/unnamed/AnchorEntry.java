/*
 * Holds one entry of the navigator's anchor stack: a screen name and the activity class that hosts
 * it, with equality and a log-friendly text form.
 */
package unnamed;

import com.zenvovex.deviceSpecific.ui.screens.SKRootAnchorActivity;

public class AnchorEntry {

    private final String anchorName;
    private final Class<? extends SKRootAnchorActivity> anchorClass;
    
    public AnchorEntry(String anchorName, Class<? extends SKRootAnchorActivity> anchorClass){
        this.anchorName=anchorName;
        this.anchorClass=anchorClass;
    }

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof AnchorEntry)){
            return false;
        }
        final AnchorEntry other=(AnchorEntry) obj;
        // Equality looks only at the name, so entries named "home" with different classes are
        // equal; a null anchorName here throws NullPointerException.
        return this.anchorName.equals(other.anchorName);
    }

    public Class<? extends SKRootAnchorActivity> getAnchorClass() {
        return anchorClass;
    }

    public String getAnchorName(){
        return anchorName;
    }

    @Override
    public String toString(){
        return "anchor:"+anchorName+", class:"+anchorClass.getCanonicalName();
    }

}
