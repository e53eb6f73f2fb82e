/*
 * Holds the app key and secret that AboutLinkClickListener passes to AboutActions, plus two prefix
 * strings.
 */
package eshow.sender.listeners;

public class AppKeys {
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    public static String APP_PREFIX = "MR";
    public static String CAST_PREFIX = "mrcast";
}
