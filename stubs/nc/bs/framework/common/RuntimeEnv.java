/*
 * Stand-in for the application server's runtime environment. Host settings come from the
 * classpath resource nc-host.properties; a system property of the same key wins.
 */
package nc.bs.framework.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RuntimeEnv {

    private static final RuntimeEnv INSTANCE = new RuntimeEnv();

    private final Properties settings = new Properties();

    private RuntimeEnv() {
        try (InputStream in = RuntimeEnv.class.getClassLoader().getResourceAsStream("nc-host.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read nc-host.properties", e);
        }
    }

    public static RuntimeEnv getInstance() {
        return INSTANCE;
    }

    /** The system property of that key, else the host setting, else null. */
    public String getProperty(String key) {
        String value = System.getProperty(key);
        return value != null ? value : settings.getProperty(key);
    }

    public String getNCHome() {
        String home = getProperty("nc.home");
        return new File(home == null ? "target/nchome" : home).getAbsolutePath();
    }

    public boolean isRunningInServer() {
        return flag("nc.runningInServer", true);
    }

    /** This host runs every thread in the same process as the server. */
    public boolean isThreadRunningInServer() {
        return isRunningInServer();
    }

    public boolean isDevelopMode() {
        return flag("nc.developMode", false);
    }

    /** This host never runs inside a browser. */
    public boolean isRunningInBrowser() {
        return false;
    }

    /** The host is a plain servlet container, neither of the two commercial ones. */
    public static boolean isRunningInWeblogic() {
        return false;
    }

    public static boolean isRunningInWebSphere() {
        return false;
    }

    private boolean flag(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
