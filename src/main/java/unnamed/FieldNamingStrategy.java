package unnamed;

/**
 * The FieldInfo gives the name, type, modifiers and annotations a strategy can use to choose the
 * JSON member name.
 */
interface FieldNamingStrategy {

    /**
     * Translates the name of the field and returns the new field name to use in JSON. For example,
     * a strategy implementation may translate the {@code sampleFieldNameInJava} to
     * {@code sample_field_name_in_java} which separates the words with a {@code _} and
     * lowercases all of the letters.
     *
     * @param f the field attributes from the Java type
     * @return a {@link String} containing the name of the JSON field
     */
    public String translateName(FieldInfo f);
}
