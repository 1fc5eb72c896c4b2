package uap.bs.fs.interceptor;

import javax.servlet.http.HttpServletResponse;

import uap.pub.fs.exception.FileStorageException;

// PLACEHOLDER phase 2 (issue 4: browser upload, download, view)
public class UFilesInterceptor implements IServiceInterceptor {
	public boolean execute(ServiceContext context) {
		try { context.getResponse().sendError(HttpServletResponse.SC_NOT_IMPLEMENTED); } catch (Exception e) { throw new FileStorageException(e.getMessage()); }
		return false;
	}
}
