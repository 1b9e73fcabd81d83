/*
 * Combines several Gson exclusion strategies into one. A field or class is skipped as soon as any
 * delegate asks to skip it.
 */
package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Collection;
import java.util.Objects;

final class CompositeExclusionStrategy
        implements ExclusionStrategy {

    /**
     * Holds the caller's collection by reference, so later changes to that collection change which
     * delegates are asked.
     */
    private final Collection<ExclusionStrategy> delegates;

    CompositeExclusionStrategy(Collection<ExclusionStrategy> strategies) {
        this.delegates = Objects.requireNonNull(strategies);
    }

    /**
     * Asks delegates in the collection's iteration order and stops at the first true. An empty
     * collection never skips anything.
     */
    public boolean shouldSkipField(FieldAttributes f) {
        for (ExclusionStrategy delegate : delegates) {
            if (delegate.shouldSkipField(f)) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldSkipClass(Class<?> clazz) {
        for (ExclusionStrategy delegate : delegates) {
            if (delegate.shouldSkipClass(clazz)) {
                return true;
            }
        }

        return false;
    }
}
