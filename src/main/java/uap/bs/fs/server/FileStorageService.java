/*
 * Servlet entry point for file-storage requests. init reads optional buffer-size and encoding
 * settings. service wraps each request in a new ServiceContext, records client and timing data in
 * its RequestInfo, and passes it to the configured interceptor chain. Afterwards, whatever the
 * outcome, it may hand a visit log entry to a background Executor.
 */
package uap.bs.fs.server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.execute.Executor;
import nc.bs.logging.Logger;
import nc.vo.pub.lang.UFDateTime;

import uap.bs.fs.interceptor.InterceptorConfig;
import uap.bs.fs.interceptor.ServiceContext;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.domain.basic.RequestInfo;
import uap.pub.fs.util.FsLogger;
import uap.pub.fs.util.FsServiceUtil;

public class FileStorageService extends HttpServlet {
	private static final String LOG_MODULE = "uapfs";
	private static final String CONFIG_BUFFERSIZE_INPUT = "input";
	private static final String CONFIG_BUFFERSIZE_OUTPUT = "output";
	private static final String CONFIG_FILEENCODING = "fileEncoding";
	protected static final String ATTRIBUTE_USER = "user";
	private int inputBufferSize;
	private int outputBufferSize;
	private String fileEncoding;

	public void initEnviroment(){
	}

	/**
	 * Buffer sizes stay 0 if their init parameter is absent; given values below 256 are raised to
	 * 256, and non-numeric text makes parseInt throw NumberFormatException.
	 */
	public void init() throws ServletException {
		super.init();
		ServletConfig servletConfig = super.getServletConfig();
		if (servletConfig == null)
			return;

		String inputSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_INPUT);
		if (inputSizeStr != null) {
			this.inputBufferSize = Integer.parseInt(inputSizeStr);
			if (this.inputBufferSize < 256)
				this.inputBufferSize = 256;
		}

		String outSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_OUTPUT);
		if (outSizeStr != null) {
			this.outputBufferSize = Integer.parseInt(outSizeStr);
			if (this.outputBufferSize < 256)
				this.outputBufferSize = 256;
		}

		this.fileEncoding = servletConfig.getInitParameter(CONFIG_FILEENCODING);
		FsLogger.debug("input buffer size = " + this.inputBufferSize + "; output buffer size = "
				+ this.outputBufferSize + "; file encoding is " + this.fileEncoding);
	}
	
	public void service(HttpServletRequest req, HttpServletResponse resp){
		Logger.init(LOG_MODULE);
		ServiceContext context = new ServiceContext(this.getServletContext(), req, resp);
		context.getRequestInfo().setStartTime(new UFDateTime());
		context.getRequestInfo().setClient(getIpAddr(req));
		context.getRequestInfo().setRequestURL(req.getRequestURI());
		context.getRequestInfo().setOperType(req.getMethod());
		try  {
			InterceptorConfig.getConfig().execute(context);
		} finally{
			// The setting is re-read on every request; a missing or non-"true" value makes
			// Boolean.valueOf return false and skips logging.
			String logEnabled = FileStorageConfig.initConfigByChanged().getString("ufs.config.log.visit");
			if (Boolean.valueOf(logEnabled)){
				// The refreshed RequestInfo is captured in a final local so the background thread
				// keeps its own reference after this request ends.
				final RequestInfo logInfo = context.getRequestInfo().refresh();
				new Executor() {
					
					public void run() {
						FsServiceUtil.getLogQueryService().addLog(logInfo);		
					}
				}.start();
			}
		}
	}
	
	
	/**
	 * Checks the proxy headers in order, skipping values that are empty or "unknown", and falls
	 * back to the socket address; an x-forwarded-for list is returned whole.
	 */
	private String getIpAddr(HttpServletRequest request){
		   String ip = request.getHeader("x-forwarded-for");
		   if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
		    ip = request.getHeader("Proxy-Client-IP");
		   }
		   if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
		    ip = request.getHeader("WL-Proxy-Client-IP");
		   }
		   if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
		    ip = request.getRemoteAddr();
		   }
		   return ip;
	}


}
