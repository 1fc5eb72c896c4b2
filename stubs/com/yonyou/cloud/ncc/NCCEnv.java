/*
 * Stand-in for the cloud platform's environment: cloud-native mode from the host setting
 * cloud.native.
 */
package com.yonyou.cloud.ncc;

import nc.bs.framework.common.RuntimeEnv;

public class NCCEnv {

    public static boolean isCloudNative() {
        return Boolean.parseBoolean(RuntimeEnv.getInstance().getProperty("cloud.native"));
    }
}
