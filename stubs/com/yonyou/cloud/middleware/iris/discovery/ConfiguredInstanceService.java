/*
 * Stand-in for the cloud platform's service discovery: a service name resolves to the address
 * of the host setting cloud.service.<name> (host:port). An unknown name gives a URI without
 * authority, i.e. no registered instance.
 */
package com.yonyou.cloud.middleware.iris.discovery;

import java.net.URI;
import java.net.URISyntaxException;

import nc.bs.framework.common.RuntimeEnv;

public class ConfiguredInstanceService implements IInstanceService {

    @Override
    public URI reConstructRemoteServiceURI(URI uri) {
        String address = RuntimeEnv.getInstance().getProperty("cloud.service." + uri.getHost());
        if (address != null && address.trim().isEmpty()) {
            address = null;
        }
        try {
            return new URI(uri.getScheme(), address == null ? null : address.trim(), uri.getPath(), uri.getQuery(),
                    uri.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("bad address for " + uri.getHost() + ": " + address, e);
        }
    }
}
