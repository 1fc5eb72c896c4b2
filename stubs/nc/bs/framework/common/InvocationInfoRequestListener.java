/*
 * Stand-in for the application server, which gives each request fresh invocation info: clears the
 * InvocationInfoProxy stand-in's per-thread values when a request begins (registered in web.xml).
 */
package nc.bs.framework.common;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

public class InvocationInfoRequestListener implements ServletRequestListener {

    @Override
    public void requestInitialized(ServletRequestEvent event) {
        InvocationInfoProxy.getInstance().clear();
    }

    /** Jetty 9.4's servlet API has no default for it */
    @Override
    public void requestDestroyed(ServletRequestEvent event) {
    }
}
