package unnamed;

/**
 * A component kept by ServiceRegistry under a name.
 */
public interface NavigationComponent {

    /**
     * Init this component once, when it is registered.
     */
    void init();
}
