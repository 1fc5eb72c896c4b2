/*
 * Stand-in for the application server's server object, giving its configuration.
 */
package nc.bs.framework.server;

import nc.bs.framework.core.conf.Configuration;

public class BusinessAppServer {

    private static final BusinessAppServer INSTANCE = new BusinessAppServer();

    private final Configuration configuration = new Configuration();

    public static BusinessAppServer getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
