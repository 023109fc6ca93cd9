/*
 * Holds one shared constant, the default code string.
 */
package b2b.wine9.com.wineb2b.constant;

public class AppConstants {
    public final static String DEFAULT_CODE = "00";
}
