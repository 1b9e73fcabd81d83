/*
 * Carries the object at which a circular reference was found and turns it into an
 * IllegalStateException whose text names the offending field and object.
 */
package unnamed;

import com.google.gson.FieldAttributes;

/**
 * An internal exception class to report a circular reference in an object graph.
 */
final class CircularReferenceException extends RuntimeException
{
    private final Object offendingObject;

    CircularReferenceException(Object offendingObject)
    {
        super("circular reference error");
        this.offendingObject = offendingObject;
    }

    public IllegalStateException buildIllegalState(FieldAttributes currentField)
    {
        StringBuilder sb = new StringBuilder(getMessage());
        if (currentField != null)
        {
            sb.append("\n  ").append("Offending field: ").append(currentField.getName() + "\n");
        }

        if (offendingObject != null)
        {
            sb.append("\n  ").append("Offending object: ").append(offendingObject);
        }

        // The text starts with "circular reference error" followed by each part that is non-null,
        // and this exception is kept as the cause.
        return new IllegalStateException(sb.toString(), this);
    }
}
