/*
 * Gives file-storage request handlers one place to read the current HTTP request and decrypted URL
 * parameters, and to work out the module id and file id from the request path. The public
 * constructor stores the servlet objects and adds the CORS header. It also merges the map returned
 * by FileUrlDecry into params, which getParam uses as a fallback after the plain request
 * parameters. The path helpers all build on getRelativePath: getStartPath, isLegalPath,
 * getModuleId and getFileIdByURI each slice that string. release drops the servlet references, so
 * path and parameter helpers can only be called before it.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.redis.Domains;
import nc.bs.framework.redis.collections.adapter.MapAdapter;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.domain.basic.RequestInfo;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.redis.RedisKeyConstant;
import uap.pub.fs.util.FileUrlDecry;
import uap.pub.fs.util.FsLogger;

public class ServiceContext {
	
	protected static enum Method {
		GET, POST, DELETE, HEAD, PUT,NOTFOUND
	}
	private Map<String, String> m_ht = Collections.synchronizedMap(new MapAdapter(Domains.UAP, RedisKeyConstant.UAPBS_Crypt_m_ht));

	protected static final String PATH_FILES = "/files";
	public static final String URL_FILES = "/ufiles";
	public static final String FENDETOR_PAT_FILES = "/nccloudfiles";
	private HttpServletRequest request;
	private HttpServletResponse response;
	private ServletContext context;

	public void setContext(ServletContext context, HttpServletRequest request, HttpServletResponse response){
		this.reqInfo.set(new RequestInfo());
		this.context = context;
		this.request = request;
		this.response = response;
		this.response.setHeader("Access-Control-Allow-Origin", "*");	
	}

	/**
	 * Each instance keeps its own ThreadLocal, so getRequestInfo returns the RequestInfo only on
	 * the thread that ran the constructor or setContext.
	 */
	private ThreadLocal<RequestInfo> reqInfo = new ThreadLocal<RequestInfo>();
	
	private String pk_doc = "";

	public void setPk_doc(String pk_doc) {
		this.pk_doc = pk_doc;
	}
	public String getPk_doc(){
		return this.pk_doc;
	}

	private Map<String, String> params;
	private ServiceContext(){
	}
	/**
	 * getSession() creates a session when none exists, so every request that reaches here ends up
	 * with a session id.
	 */
	public ServiceContext(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		this.reqInfo.set(new RequestInfo());
		this.params = new HashMap<>();
		this.context = context;
		this.request = request;
		this.response = response;
		this.response.setHeader("Access-Control-Allow-Origin", "*");
		
		// 获取sessionID
		String sessionId = this.request.getSession().getId();
		// 获得服务器地址 获得解密参数
		Map<String, String> paramsUrls = FileUrlDecry.encryptUrlParam(request.getRequestURL().toString(),
				request.getParameter("params"), request.getMethod(), sessionId);
		// Only the public constructor fills params; setContext leaves the existing map as it is.
		this.params.putAll(paramsUrls);
	}
	
	public RequestInfo getRequestInfo(){
		return this.reqInfo.get();
	}

	protected boolean isLegalMethod() {
		if (Method.NOTFOUND != this.getRequestMethod())
			return true;
		return false;
	}

	protected boolean isLegalPath() {
		if (this.getStartPath().startsWith(PATH_FILES) ||
				this.getStartPath().startsWith(URL_FILES) || 
				this.getStartPath().startsWith(FENDETOR_PAT_FILES))
			return true;
		return false;
	}

	/**
	 * The HTTP method is matched to the enum by name, ignoring case; any other verb, such as
	 * OPTIONS, maps to NOTFOUND, and isLegalMethod rejects it.
	 */
	protected Method getRequestMethod() {
		String methodStr = this.request.getMethod();
		for (Method m : Method.values()) {
			if (m.name().equalsIgnoreCase(methodStr))
				return m;
		}
		return Method.NOTFOUND;
	}

	/**
	 * Drops the first path segment. For example, "/mod/files/abc" finds the slash at index 4 and
	 * returns "/files/abc", while "/mod" or "/" comes back unchanged.
	 */
	protected String getStartPath() {
		String path = this.getRelativePath();
		if (path.length() < 2)
			return path;
		int slash = path.indexOf('/', 1);
		if (slash == -1)
			return path;
		return path.substring(slash);
	}

	/**
	 * Strips the context and servlet prefix. For example, URI "/ctx/fs/mod/files/x" with context
	 * "/ctx" and servlet "/fs" gives "/mod/files/x"; an empty remainder becomes "/".
	 */
	protected String getRelativePath() {
		String uri = this.request.getRequestURI();
		String servletPath = this.request.getContextPath() + this.request.getServletPath();
		String path = uri.substring(servletPath.length());
		if (StringUtils.isEmpty(path))
			path = "/";
		return path;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * A plain request parameter takes precedence, and the decrypted params map is used only when
	 * the request has none under that name; a null key throws IllegalArgumentException.
	 */
	public Object getParam(Object key) {
		if (key == null)
			throw new IllegalArgumentException();
		Object result =this.request.getParameter(key.toString());
		
		if (result==null){
			result = this.params.get(key);
		}
		return  result;
	}

	/**
	 * The value under key in the decrypted params map alone; a plain request parameter is not read.
	 */
	public Object getDecryptedParam(Object key) {
		return this.params.get(key);
	}
	
	public void release(){
		this.context = null;
		this.request = null;
		this.response = null;
	}

	/**
	 * The module id is the URL-decoded text between the leading slash and urlpath. For example,
	 * "/a%20b/files/x" with "/files" gives "a b"; an empty result becomes "default". If urlpath is
	 * absent, an error is logged and FileStorageException is thrown.
	 */
	protected String getModuleId(String urlpath) {
		String path = this.getRelativePath();
		int index = path.indexOf(urlpath);
		if (index == -1) {
			FsLogger.error("the moduleID is null in url.");
			throw new FileStorageException("the moduleID is null in url.");
		}
		String module = path.substring(1, index);
		try {
			module = URLDecoder.decode(module, "utf-8");
		} catch (Exception e) {
			FsLogger.error("decode url error.", e);
			throw new FileStorageException(e.getMessage());
		}
		if (StringUtils.isEmpty(module))
			module = "default";
		return module;
	}

	/**
	 * Returns everything after the first slash that follows pathFile. For example,
	 * "/mod/files/abc/def" with "/files" gives "abc/def". It returns null when nothing follows the
	 * prefix segment.
	 */
	protected String getFileIdByURI(String pathFile) {
		String path = this.getRelativePath();
		int index = path.indexOf(pathFile);
		String noModelPath = path.substring(index);
		String fileId = null;
		int filePos = noModelPath.indexOf("/", 1);
		if (filePos != -1) {
			fileId = noModelPath.substring(filePos+1);
		}
		return fileId;
	}

	protected String getRequestURI() {
		return this.request.getRequestURI();
	}

	/**
	 * A null stream is ignored; an IOException on close is logged and rethrown as
	 * FileStorageException.
	 */
	protected void closeInputStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			FsLogger.error("close inputStream error.");
			throw new FileStorageException(e.getMessage());
		}
	}

	protected void closeOutputStream(OutputStream os) {
		try {
			if (os != null)
				os.close();
		} catch (IOException e) {
			FsLogger.error("close outputStream error.");
			throw new FileStorageException(e.getMessage());
		}
	}
}
