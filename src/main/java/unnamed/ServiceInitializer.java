/*
 * Registers the navigation component with the service registry once per process; the static flag
 * makes later calls return at once, and the registry would also ignore a repeated name.
 */
package unnamed;

public class ServiceInitializer {

    private static ServiceInitializer instance = new ServiceInitializer();
    private static boolean registered= false;

    private ServiceInitializer(){
        //singleton
    }
    
    public static ServiceInitializer getInstance() {
        return instance;
    }

    public void registerServices() {
        if(registered){
            return;
        }
        ServiceRegistry.getInstance().register("zenvovex.services.navigation", new AnchorNavigator());
        registered=true;
    }

}
