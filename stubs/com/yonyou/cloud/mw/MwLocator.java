/*
 * Stand-in for the cloud platform's middleware locator: the same ServiceLoader registry as the
 * application server's locator.
 */
package com.yonyou.cloud.mw;

import nc.bs.framework.common.NCLocator;

public class MwLocator {

    public static <T> T lookup(Class<T> type) {
        return NCLocator.getInstance().lookup(type);
    }
}
