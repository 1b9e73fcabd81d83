/*
 * Creates objects through their no-argument constructor, even a private one, caching that
 * constructor per class in an LRU cache. A class without such a constructor is cached with a
 * private marker constructor, so later calls skip the reflective lookup and return null at once.
 */
package unnamed;

import android.util.LruCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

final class ReflectiveFactory
{
    /**
     * Shared sentinel for classes with no usable constructor, compared by identity in
     * getCachedConstructor.
     */
    private static final Constructor<PrivateMarker> markerConstructor = 
        findPrivateConstructor();

    private static final Constructor<PrivateMarker> findPrivateConstructor()
    {
        try
        {
            return findDeclaredConstructor(PrivateMarker.class);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    static final class PrivateMarker
    {
        private PrivateMarker()
        {
            // cached in place of a missing constructor
        }
    }

    private final LruCache<Class<?>, Constructor<?>> 
        constructorCache;

    public ReflectiveFactory()
    {
        // Default cache of 200 classes; beyond that the least recently used entry is dropped and
        // looked up again when next needed.
        this(200);
    }

    public ReflectiveFactory(int cacheSize)
    {
        constructorCache = 
            new LruCache<Class<?>, Constructor<?>>(cacheSize);
    }

    public <T> T newInstance(Class<T> clazz)
        throws IllegalAccessException, InstantiationException, InvocationTargetException
    {
        Constructor<T> ctor = getCachedConstructor(clazz);
        if (ctor != null)
        {
            return ctor.newInstance();
        }
        // Null means the class has no accessible no-argument constructor; exceptions thrown by the
        // constructor itself come out as InvocationTargetException.
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> Constructor<T> getCachedConstructor(Class<T> clazz)
    {
        Constructor<T> ctor = 
            (Constructor<T>) constructorCache.get(clazz);
        if (ctor != null)
        {
            if (ctor == markerConstructor)
            {
                return null;
            }
            return ctor;
        }

        ctor = findDeclaredConstructor(clazz);
        if (ctor != null)
        {
            constructorCache.put(clazz, ctor);
        }
        else
        {
            constructorCache.put(clazz, markerConstructor);
        }
        return ctor;
    }

    @SuppressWarnings("unchecked")
    private static <T> Constructor<T> findDeclaredConstructor(Class<T> clazz)
    {
        try
        {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            // Lets private constructors be invoked, as the marker class needs.
            ctor.setAccessible(true);
            return ctor;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
