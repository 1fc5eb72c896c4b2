/*
 * Stand-in for the application server's network stream context: the security token of the
 * current thread.
 */
package nc.bs.framework.comn;

public class NetStreamContext {

    private static final ThreadLocal<byte[]> TOKEN = new ThreadLocal<byte[]>();

    public static byte[] getToken() {
        return TOKEN.get();
    }

    public static void setToken(byte[] token) {
        TOKEN.set(token);
    }
}
