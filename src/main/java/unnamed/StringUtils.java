package unnamed;

public class StringUtils {

    /**
     * Null, empty and whitespace-only strings such as "  \t" all count as blank.
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Null and "" count as empty; whitespace does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
