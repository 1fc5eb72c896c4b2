package uap.pub.fs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.exception.FileStorageException;

/**
 * URL parameters of the file server travel as one "params" value: the query text in URL-safe
 * Base64. The client packs a URL with decryptUrlParam, the server unpacks it with encryptUrlParam.
 */
public class FileUrlDecry {

	public static final String PARAMS = "params";

	/**
	 * http://h/p?a=1&b=2 becomes http://h/p?params=<Base64 of "a=1&b=2">.
	 */
	public static String decryptUrlParam(String url) {
		int index = url.indexOf('?');
		if (index < 0 || index == url.length() - 1) {
			return url;
		}
		String query = url.substring(index + 1);
		return url.substring(0, index + 1) + PARAMS + "="
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(query.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Unpacks the "params" value of a request into its parameters.
	 */
	public static Map<String, String> encryptUrlParam(String requestURL, String params, String method, String sessionId) {
		Map<String, String> result = new HashMap<String, String>();
		if (StringUtils.isEmpty(params)) {
			return result;
		}
		try {
			String query = new String(Base64.getUrlDecoder().decode(params), StandardCharsets.UTF_8);
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			FsLogger.error("decode url params error: " + requestURL, e);
			throw new FileStorageException("bad url params.", e);
		}
		return result;
	}
}
