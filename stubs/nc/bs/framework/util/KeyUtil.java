/*
 * Stand-in for the application server's token encoding: Base64.
 */
package nc.bs.framework.util;

import java.util.Base64;

public class KeyUtil {

    public static String encodeToken(byte[] token) {
        return Base64.getEncoder().encodeToString(token);
    }
}
