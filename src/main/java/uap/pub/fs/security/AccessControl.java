/*
 * Request check for file-storage access. isAllowed joins a module's private key with text built
 * from the request's flag, method, bucket, object and ip parameters, and then returns true. The
 * key comes from the module cache by bucket code, falling back to the "default" module.
 */
package uap.pub.fs.security;

import javax.servlet.http.HttpServletRequest;

import nc.bs.framework.config.IConfigService;

import uap.pub.fs.domain.basic.ModuleStorageCache;
import uap.pub.fs.domain.basic.ModuleVO;
import uap.pub.fs.util.FsLogger;

public class AccessControl {
	private static IConfigService configService;
	
	public static boolean isAllowed(HttpServletRequest req) {
		// TODO 校验逻辑未开发
		req.getParameter("signature");
		String content = genContentByReq(req);
		String bucket = req.getParameter("bucket");
		String key = getSKByModule(bucket);
		StringBuffer sb = new StringBuffer();
		sb.append(key).append(content);
		return true;
	}

	/**
	 * 按请求参数拼接签名原文
	 * @param req
	 * @return
	 */
	private static String genContentByReq(HttpServletRequest req) {
		String flag = req.getParameter("flag");
		String method = req.getParameter("method");
		String bucket = req.getParameter("bucket");
		String object = req.getParameter("object");
		String ip = req.getParameter("ip");
		StringBuffer sb = new StringBuffer();
		// Each line has the form name:'value' plus a newline. A missing parameter appears as null,
		// for example flag:'null'.
		sb.append("flag:'").append(flag).append("'\n");
		sb.append("method:'").append(method).append("'\n");
		sb.append("bucket:'").append(bucket).append("'\n");
		sb.append("object:'").append(object).append("'\n");
		sb.append("ip:'").append(ip).append("'\n");
		return sb.toString();
	}

	private static String getSKByModule(String bucket) {
		ModuleVO moduleVO = null;
		try {
			// An unknown bucket code falls back to the module registered as "default".
			moduleVO = ModuleStorageCache.getInstance().getModuleByCode(bucket);
			if (moduleVO == null) {
				moduleVO = ModuleStorageCache.getInstance().getModuleByCode("default");
			}
		} catch (Exception e) {
			// A lookup exception is logged and yields null, which the append in isAllowed renders
			// as the text null.
			FsLogger.error(e.getMessage());
			return null;
		}
		return moduleVO.getPrivateKey();
	}
}
