/*
 * Stand-in for the cloud platform's service discovery.
 */
package com.yonyou.cloud.middleware.iris.discovery;

import java.net.URI;

public interface IInstanceService {

    /** The URI with its service name (the host) replaced by an address of a live instance. */
    URI reConstructRemoteServiceURI(URI uri);
}
