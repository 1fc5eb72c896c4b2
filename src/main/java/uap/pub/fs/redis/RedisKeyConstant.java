/*
 * Shared Redis key constant, built once when the class loads.
 */
package uap.pub.fs.redis;

import nc.bs.framework.redis.Key;

public class RedisKeyConstant {
	// 密钥对存取的key值
	public static Key UAPBS_Crypt_m_ht = Key.build("uapbs:fs");
}
