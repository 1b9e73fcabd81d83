package unnamed;

import android.util.LruCache;
import android.util.Pair;

import com.google.gson.internal.GsonTypes;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public final class FieldInfo {

    /**
     * Annotation lists are shared across FieldInfo instances, keyed by declaring class and field
     * name.
     */
    private static final LruCache<Pair<Class<?>, String>, Collection<Annotation>>
            ANNOTATION_CACHE = new LruCache<Pair<Class<?>, String>, Collection<Annotation>>(readCacheSizeHint());

    /**
     * The size hint comes from the system property and falls back to 2000 when the value is not an
     * integer.
     */
    private static int readCacheSizeHint() {
        final int defaultSizeHint = 2_000;
        try {
            String propertyValue = System.getProperty("com.google.gson.annotation_cache_size_hint",
                    String.valueOf(defaultSizeHint));
            return Integer.parseInt(propertyValue);
        } catch (NumberFormatException e) {
            return defaultSizeHint;
        }
    }

    private final Class<?> declaringClass;
    private final String name;
    private final Class<?> fieldType;
    private final boolean synthetic;
    private final int modifiers;
    private final Field field;
    private final Type resolvedType;
    private Type genericType;
    private Collection<Annotation> annotations;

    /**
     * Name, type, synthetic flag and modifiers are copied at construction. The generic type and
     * annotations are read lazily later.
     */
    FieldInfo(Class<?> declaringClass, Field field, Type declaredType) {
        this.declaringClass = Objects.requireNonNull(declaringClass);
        name = field.getName();
        fieldType = field.getType();
        synthetic = field.isSynthetic();
        modifiers = field.getModifiers();
        this.field = field;
        resolvedType = resolveFieldType(field, declaredType);
    }

    public String getName() {
        return name;
    }

    public Type getGenericType() {
        if (genericType == null) {
            genericType = field.getGenericType();
        }
        return genericType;
    }

    public Class<?> getType() {
        return fieldType;
    }

    /**
     * Returns null when the field lacks that annotation. Matching uses the exact annotation type,
     * so subtypes do not match.
     */
    public <T extends Annotation> T getAnnotation(Class<T> annotation) {
        return findAnnotation(getAnnotations(), annotation);
    }

    /**
     * Fetched once per instance, then cached globally. The returned collection is unmodifiable.
     */
    public Collection<Annotation> getAnnotations() {
        if (annotations == null) {
            Pair<Class<?>, String> key = new Pair<Class<?>, String>( declaringClass, name);
            annotations = ANNOTATION_CACHE.get(key);
            if (annotations == null) {
                annotations = Collections.unmodifiableCollection(Arrays.asList(field.getAnnotations()));
                ANNOTATION_CACHE.put(key, annotations);
            }
        }
        return annotations;
    }

    /**
     * Checks if this field represents a synthetic field.
     *
     * @return true if this field represents a synthetic field, false otherwise.
     */
    boolean isSynthetic() {
        return synthetic;
    }

    /**
     * Checks if the field has the specified
     * {@link java.lang.reflect.Modifier <em>modifier</em>}.
     *
     * @param modifier a modifier to check
     * @return true if this field has the specified
     * {@link java.lang.reflect.Modifier <em>modifier</em>}, false otherwise.
     * @see java.lang.reflect.Modifier
     */
    public boolean hasModifier(int modifier) {
        // True if any bit of the mask is set, so passing PUBLIC | STATIC matches a field that is
        // only static.
        return (modifiers & modifier) != 0;
    }

    /**
     * Get the declared value of this Field, resolved to include any type
     * variables.
     *
     * @return The resolved type of this field.
     */
    Type getResolvedType() {
        return resolvedType;
    }

    /**
     * Invoked the field on the instance of {@code target} represented by this
     * {@code Field}. If this {@code Field} enforces Java language access
     * control and the underlying field is inaccessible, the method throws an
     * {@code IllegalAccessException}. If the underlying field is {@code
     * static}, the {@code target} object is ignored; it may be {@code null}.
     *
     * @param target the object from which the represented object's value is to be
     * extracted
     * @throws IllegalAccessException if this {@code Field} object is enforcing Java language
     * access control and the underlying field is inaccessible.
     */
    Object getValue(Object target) throws IllegalAccessException {
        return field.get(target);
    }

    /**
     * Sets the field represented by this {@code Field} object on the specified
     * object argument to the specified new value. If this {@code Field} enforces
     * Java language access control and the underlying field is inaccessible, the
     * method throws an {@code IllegalAccessException}. If the underlying
     * field is {@code static}, the {@code target} object is ignored; it
     * may be {@code null}.
     *
     * @param target the object on which the represented object's value is to be set
     * @throws IllegalAccessException if this {@code Field} object is enforcing Java language
     * access control and the underlying field is either inaccessible or
     * final.
     */
    void setValue(Object target, Object value)
            throws IllegalAccessException {
        field.set(target, value);
    }

    private static <T extends Annotation> T findAnnotation(Collection<Annotation> annotations, Class<T> annotation) {
        for (Annotation currentAnnotation : annotations) {
            // Identity comparison on annotationType, not an isInstance check.
            if (currentAnnotation.annotationType() == annotation) {
                return (T) currentAnnotation;
            }
        }
        return null;
    }

    /**
     * Resolves type variables against declaredType only when declaredType's raw class is a subtype
     * of the field's declaring class. Otherwise the field's unresolved generic type is returned.
     */
    static Type resolveFieldType(Field field, Type declaredType) {
        Class declaredRawType = GsonTypes.getRawType(declaredType);

        if (!field.getDeclaringClass().isAssignableFrom(declaredRawType)) {
            return field.getGenericType();
        }

        return GsonTypes.resolve(declaredType, declaredRawType, field.getGenericType());
    }
}
