/*
 * Stand-in for the salary base layer's string helpers.
 */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
