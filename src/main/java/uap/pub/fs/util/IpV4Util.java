package uap.pub.fs.util;

import org.apache.commons.lang3.StringUtils;

/**
 * IPv4 address checks for choosing the intranet or the WLAN address of the file server.
 */
public class IpV4Util {

	/**
	 * Whether ip and host lie in the same segment under mask; false when one is not an IPv4
	 * address.
	 */
	public static boolean checkSameSegment(String ip, String host, String mask) {
		long ipValue = toLong(ip);
		long hostValue = toLong(host);
		long maskValue = toLong(mask);
		if (ipValue < 0 || hostValue < 0 || maskValue < 0) {
			return false;
		}
		return (ipValue & maskValue) == (hostValue & maskValue);
	}

	/**
	 * Whether ip matches one of the comma or semicolon separated entries of caseList: an address,
	 * or a prefix such as "10.1." or "10.1.*".
	 */
	public static boolean isSpecialNet(String ip, String caseList) {
		if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(caseList)) {
			return false;
		}
		for (String entry : caseList.split("[,;]")) {
			String prefix = entry.trim();
			if (prefix.endsWith("*")) {
				prefix = prefix.substring(0, prefix.length() - 1);
			}
			if (prefix.length() > 0 && ip.trim().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static long toLong(String ip) {
		if (StringUtils.isEmpty(ip)) {
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		try {
			for (String part : parts) {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255) {
					return -1;
				}
				value = (value << 8) | n;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}
}
