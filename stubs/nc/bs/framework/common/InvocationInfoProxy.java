/*
 * Stand-in for the application server's invocation context: per-thread values (inherited by
 * threads started from it), with defaults from the host settings invocation.<name>.
 */
package nc.bs.framework.common;

import java.util.HashMap;
import java.util.Map;

public class InvocationInfoProxy {

    private static final InvocationInfoProxy INSTANCE = new InvocationInfoProxy();

    private final InheritableThreadLocal<Map<String, String>> values = new InheritableThreadLocal<Map<String, String>>() {
        @Override
        protected Map<String, String> initialValue() {
            return new HashMap<String, String>();
        }

        @Override
        protected Map<String, String> childValue(Map<String, String> parent) {
            return new HashMap<String, String>(parent);
        }
    };

    public static InvocationInfoProxy getInstance() {
        return INSTANCE;
    }

    public String getUserDataSource() {
        return get("userDataSource");
    }

    public void setUserDataSource(String dataSource) {
        set("userDataSource", dataSource);
    }

    public String getUserId() {
        return get("userId");
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }

    public String getGroupId() {
        return get("groupId");
    }

    public void setGroupId(String groupId) {
        set("groupId", groupId);
    }

    public String getClientHost() {
        return get("clientHost");
    }

    public void setClientHost(String clientHost) {
        set("clientHost", clientHost);
    }

    /** back to the defaults, as at the start of a request */
    void clear() {
        values.remove();
    }

    private String get(String name) {
        String value = values.get().get(name);
        return value != null ? value : RuntimeEnv.getInstance().getProperty("invocation." + name);
    }

    /** null falls back to the default again. */
    private void set(String name, String value) {
        if (value == null) {
            values.get().remove(name);
        } else {
            values.get().put(name, value);
        }
    }
}
