/*
 * Stand-in for the application server's cluster configuration, from the host settings:
 * server.name, server.<name>.endpoint (else server.endpoint), server.master.endpoint (else the
 * endpoint of this server).
 */
package nc.bs.framework.core.conf;

import nc.bs.framework.common.RuntimeEnv;

public class Configuration {

    public String getServerName() {
        return RuntimeEnv.getInstance().getProperty("server.name");
    }

    public String getEndpoint(String serverName) {
        String endpoint = RuntimeEnv.getInstance().getProperty("server." + serverName + ".endpoint");
        return endpoint != null ? endpoint : RuntimeEnv.getInstance().getProperty("server.endpoint");
    }

    public String getMasterEndpoint() {
        String endpoint = RuntimeEnv.getInstance().getProperty("server.master.endpoint");
        return endpoint != null ? endpoint : getEndpoint(getServerName());
    }
}
