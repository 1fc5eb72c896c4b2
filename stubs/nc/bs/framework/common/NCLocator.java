/*
 * Stand-in for the application server's service locator: one cached instance per interface,
 * made from the first java.util.ServiceLoader provider (META-INF/services/<interface>).
 */
package nc.bs.framework.common;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class NCLocator {

    private static final NCLocator INSTANCE = new NCLocator();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static NCLocator getInstance() {
        return INSTANCE;
    }

    public <T> T lookup(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            // loaded outside the map, so a provider may look up other services while it is made
            Iterator<T> it = ServiceLoader.load(type).iterator();
            if (!it.hasNext()) {
                throw new RuntimeException("no service registered for " + type.getName());
            }
            service = it.next();
            Object earlier = services.putIfAbsent(type, service);
            if (earlier != null) {
                service = earlier;
            }
        }
        return type.cast(service);
    }
}
