package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.uap.sec.tool.SecurityDataSerializer;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FsLogger;

/**
 * Runs a request of the file server through its interceptor: checks the method and the path,
 * reads the serialized request map of a POST (request attribute INFO_MAP, the content that
 * follows it under CONTENT), and answers an error as the serialized exception when the client
 * waits for an object, or as an error status.
 */
public class InterceptorConfig {

	/** request attribute: the request map of a POST */
	public static final String INFO_MAP = "uap.fs.infoMap";

	/** request attribute: the stream positioned at the content after the map */
	public static final String CONTENT = "uap.fs.content";

	private static final String SERIALIZED = "application/x-java-serialized-object";

	/** operated codes answered by the status alone */
	private static final List<Integer> STATUS_ONLY = Arrays.asList(24, 81);

	private static final InterceptorConfig config = new InterceptorConfig();

	private final IServiceInterceptor deleteInterceptor = new DeleteInterceptor();

	private final IServiceInterceptor filesInterceptor = new FilesInterceptor();

	private final IServiceInterceptor fendetorInterceptor = new FendetorInterceptor();

	private final IServiceInterceptor urlInterceptor = new UFilesInterceptor();

	public static InterceptorConfig getConfig() {
		return config;
	}

	public boolean execute(ServiceContext context) {
		HttpServletRequest request = context.getRequest();
		HttpServletResponse response = context.getResponse();
		HashMap<?, ?> infoMap = null;
		try {
			if (!context.isLegalMethod() || !context.isLegalPath()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			String dsname = (String) context.getParam("dsname");
			if (StringUtils.isNotEmpty(dsname)) {
				InvocationInfoProxy.getInstance().setUserDataSource(dsname);
			}
			if (context.getRequestMethod() == ServiceContext.Method.POST && request.getContentType() != null
					&& request.getContentType().startsWith(SERIALIZED)) {
				ObjectInputStream ois = new ObjectInputStream(request.getInputStream());
				infoMap = SecurityDataSerializer.readObjectToClazz(ois, HashMap.class);
				request.setAttribute(INFO_MAP, infoMap);
				request.setAttribute(CONTENT, ois);
				if (infoMap.get("curruser") != null) {
					InvocationInfoProxy.getInstance().setUserId((String) infoMap.get("curruser"));
				}
				if (infoMap.get("pk_doc") != null) {
					context.setPk_doc((String) infoMap.get("pk_doc"));
				}
			}
			return getInterceptor(context, infoMap).execute(context);
		} catch (Exception e) {
			FsLogger.error("file service error: " + request.getRequestURI(), e);
			answerError(response, infoMap, e);
			return false;
		}
	}

	private IServiceInterceptor getInterceptor(ServiceContext context, HashMap<?, ?> infoMap) {
		String path = context.getStartPath();
		if (path.startsWith(ServiceContext.URL_FILES)) {
			return urlInterceptor;
		}
		boolean delete = context.getRequestMethod() == ServiceContext.Method.DELETE
				|| (infoMap != null && Integer.valueOf(24).equals(infoMap.get("operated")));
		if (delete) {
			return deleteInterceptor;
		}
		return path.startsWith(ServiceContext.FENDETOR_PAT_FILES) ? fendetorInterceptor : filesInterceptor;
	}

	private void answerError(HttpServletResponse response, HashMap<?, ?> infoMap, Exception e) {
		if (response.isCommitted()) {
			return;
		}
		try {
			boolean objectReply = infoMap != null && infoMap.get("operated") != null
					&& !STATUS_ONLY.contains(infoMap.get("operated"));
			if (objectReply) {
				response.resetBuffer();
				ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
				oos.writeObject(new FileStorageException(e.getMessage()));
				oos.flush();
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		} catch (IOException e1) {
			FsLogger.error("answer error failed.", e1);
		}
	}
}
