/*
 * Provides static helpers that build strings with Java concatenation or StringBuilder appends;
 * null arguments appear as the text "null".
 */
package app.log;

public class StringUtils {

    public static String concatInt(final String s, int n) {
        // With string concatenation, a null s becomes "null", so concatInt(null, 5) returns
        // "null5".
        return s + n;
    }

    public static String concatLong(final String s, long n) {
        return s + n;
    }

    public static String concatWithObject(final String a, Object b, final String c) {
        return a + b + c;
    }

    public static String concatThree(final String a, final String b, final String c) {
        return a + b + c;
    }

    /**
     * Appends to the caller's builder, changing it, and returns its whole contents including
     * earlier text; with a builder holding "a", appending 1 and "b" returns "a1b".
     */
    public static String appendObjectAndString(StringBuilder sb, Object object, String string) {
        sb.append(object);
        sb.append(string);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String value) {
        // append(String) with null adds the four characters "null".
        return new StringBuilder().append(value);
    }

    public static StringBuilder newBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    // Builds the string and discards the result.
    public static void concatIgnoredObject(String prefix, Object o) {
        String logMessage = prefix + o;
    }

    public static String concatObject(String prefix, Object o) {
        return prefix + o;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }
}
