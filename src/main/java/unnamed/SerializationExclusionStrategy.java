/*
 * Limits Gson writing to fields marked with @Expose whose serialize flag is true; whole classes
 * are never skipped.
 */
package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

final class SerializationExclusionStrategy
        implements ExclusionStrategy {

    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    public boolean shouldSkipField(FieldAttributes f) {
        Expose annotation = f.getAnnotation(Expose.class);
        // A field without @Expose is always skipped, so unannotated fields never appear in the
        // JSON output.
        if (annotation == null) {
            return true;
        } else {
            return !annotation.serialize();
        }
    }

}
