package unnamed;

import com.google.gson.annotations.Expose;

final class SerializationExclusionStrategy
        implements ExclusionStrategy {

    public boolean shouldSkipClass(Class<?> arg0) {
        return false;
    }

    public boolean shouldSkipField(FieldInfo f) {
        Expose annotation = (Expose) f.getAnnotation(Expose.class);
        if (annotation == null) {
            return true;
        } else {
            return !annotation.serialize();
        }
    }

}
