/*
 * Escapes text for use inside a JSON string literal. Quotes, backslashes, control characters in
 * 0x00–0x1F and 0x7F–0x9F, and U+2028/U+2029 become backslash escapes; with htmlSafe set, < > & =
 * and ' are escaped too. escape hands the input to escapeTo, which walks it one code point at a
 * time, copies runs of unchanged text in bulk and writes an escape in place of each flagged
 * character. The two character sets are built once in the static block and wrapped as
 * unmodifiable.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class JsonStringEscaper {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final Set<Character> JSON_ESCAPES;
    private static final Set<Character> HTML_ESCAPES;
    /**
     * Fixed per instance at construction, so one escaper always applies the same rules.
     */
    private final boolean htmlSafe;

    static {
        Set<Character> temp = new HashSet<Character>();
        temp.add('\"');
        temp.add('\\');
        JSON_ESCAPES = Collections.unmodifiableSet(temp);
        temp = new HashSet<Character>();
        temp.add('<');
        temp.add('>');
        temp.add('&');
        temp.add('=');
        temp.add('\'');
        HTML_ESCAPES = Collections.unmodifiableSet(temp);
    }

    JsonStringEscaper(boolean htmlSafe) {
        this.htmlSafe = htmlSafe;
    }

    public String escape(CharSequence str) {
        // Capacity is the input length plus 20 so a few escapes fit without regrowing; the builder
        // still grows past that if needed.
        StringBuilder builder = new StringBuilder(str.length() + 20);
        try {
            escapeTo(str, builder);
        } catch (IOException e) {
            // Appending to a StringBuilder does not throw IOException, so this catch only
            // satisfies the checked signature of escapeTo.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    private void escapeTo(CharSequence str, StringBuilder to) throws IOException {
        // lastSafe marks the start of the text not yet copied. For "a\"b" the quote at index 1
        // copies "a", sets lastSafe to 2 and writes \", and the final append copies "b".
        int lastSafe = 0;
        int len = str.length();

        for (int i = 0; i < len;) {

            // Stepping by code point keeps a surrogate pair together, so charCount is 2 for
            // characters above U+FFFF.
            int cp = Character.codePointAt(str, i);
            int charCount = Character.charCount(cp);

            if (isControlOrLineSeparator(cp) || needsEscape(cp)) {
                to.append(str, lastSafe, i);
                // Skips past the flagged character so it is not copied again with the next safe
                // run.
                lastSafe = i + charCount;
                switch (cp) {
                    case '\\':
                        to.append("\\\\");
                        break;
                    case '/':
                        to.append("\\/");
                        break;
                    case '\"':
                        to.append("\\\"");
                        break;
                    case '\b':
                        to.append("\\b");
                        break;
                    case '\f':
                        to.append("\\f");
                        break;
                    case '\n':
                        to.append("\\n");
                        break;
                    case '\r':
                        to.append("\\r");
                        break;
                    case '\t':
                        to.append("\\t");
                        break;
                    default:
                        appendHexEscape(cp, to);
                }
            }
            i += charCount;
        }

        // Copies the tail after the last escape; for input with nothing to escape this copies the
        // whole string at once.
        to.append(str, lastSafe, len);
    }

    private boolean needsEscape(int cp) {
        // The escape sets only hold BMP characters.
        if (Character.isSupplementaryCodePoint(cp)) {
            return false;
        }
        // The cast keeps the value, since anything past the supplementary check is at most 0xFFFF.
        char c = (char) cp;
        return JSON_ESCAPES.contains(c) || (htmlSafe && HTML_ESCAPES.contains(c));
    }

    private static boolean isControlOrLineSeparator(int cp) {
        return cp < 0x20
                || (cp >= 0x7f && cp <= 0x9f)
                || cp == 0x2028  // line separator
                || cp == 0x2029; // paragraph separator
    }

    private static void appendHexEscape(int cp, Appendable out) throws IOException {
        if (Character.isSupplementaryCodePoint(cp)) {
            char[] tmp = Character.toChars(cp);
            appendHexEscape(tmp[0], out);
            appendHexEscape(tmp[1], out);
        } else {
            out.append("\\u")
                    .append(HEX_DIGITS[(cp >>> 12) & 0xF])
                    .append(HEX_DIGITS[(cp >>> 8) & 0xF])
                    .append(HEX_DIGITS[(cp >>> 4) & 0xF])
                    .append(HEX_DIGITS[cp & 0xF]);
        }
    }
}
