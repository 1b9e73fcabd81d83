/*
 * Process-wide map from names to navigation components, each initialised as it is registered.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    private final Map<String,NavigationComponent> services = new HashMap<String,NavigationComponent>();
    
    private static final ServiceRegistry service = new ServiceRegistry();
    
    private ServiceRegistry(){
        //singleton
    }
    
    public static final ServiceRegistry getInstance(){
        return service;
    }
    
    public void register(String name, NavigationComponent component) {
        // A taken name keeps its first component; the new one is neither stored nor initialised.
        if(services.containsKey(name)){
            return;
        }
        component.init();
        services.put(name, component);
    }

    public <T extends NavigationComponent> T get(String name) {
        if(services.containsKey(name)){
            // Unchecked cast: asking for the wrong type fails with ClassCastException where the
            // caller uses the result, not here.
            return (T) services.get(name);
        }
        return null;
    }
    
}
