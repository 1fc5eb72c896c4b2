/*
 * Gives browsers plain HTTP access to a module's stored files, without the serialized request map
 * the other interceptors use. A multipart POST stores each uploaded file as a new file under the
 * current invocation user and answers with the new paths. A GET looks the path up, then streams
 * either a preview conversion or the content with a download file name. Other methods get 405, and
 * IO or servlet errors are rethrown as FileStorageException.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import nc.bs.framework.common.InvocationInfoProxy;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.bs.fs.server.FileTypeHelper;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.pre.factory.FilePreFactory;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsServiceUtil;

/**
 * Serves the browser URLs <bucket>/ufiles: POST a multipart/form-data upload of one or more files,
 * answered by the stored paths (plain text, one a line); GET <bucket>/ufiles/<path> the file as an
 * attachment, or with isView=true its preview.
 */
public class UFilesInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) {
		String module = context.getModuleId(ServiceContext.URL_FILES);
		try {
			if (context.getRequestMethod() == ServiceContext.Method.POST) {
				upload(context, module);
				return true;
			}
			if (context.getRequestMethod() == ServiceContext.Method.GET) {
				return download(context, module);
			}
			context.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return false;
		} catch (IOException | ServletException e) {
			throw new FileStorageException(e.getMessage(), e);
		}
	}

	private void upload(ServiceContext context, String module) throws IOException, ServletException {
		IFileStorageService service = FsServiceUtil.getFsService();
		// The user comes from the invocation context, because a multipart request carries no
		// curruser map.
		String user = InvocationInfoProxy.getInstance().getUserId();
		StringBuilder paths = new StringBuilder();
		for (Part part : context.getRequest().getParts()) {
			// Parts without a submitted file name are ordinary form fields and are skipped.
			if (StringUtils.isEmpty(part.getSubmittedFileName())) {
				continue;
			}
			try (InputStream in = part.getInputStream()) {
				paths.append(service.writeFile(module, part.getSubmittedFileName(), in, false, user).getPath()).append("\n");
			}
		}
		// The request info joins the paths with commas: uploads stored at a and b give module#a,b,
		// while the response body has a and b each on its own line.
		context.getRequestInfo().setContent(module + "#" + paths.toString().trim().replace('\n', ','));
		context.getResponse().setContentType("text/plain;charset=UTF-8");
		context.getResponse().getOutputStream().write(paths.toString().getBytes("UTF-8"));
	}

	private boolean download(ServiceContext context, String module) throws IOException {
		String path = context.getFileIdByURI(ServiceContext.URL_FILES);
		HttpServletResponse response = context.getResponse();
		IFileStorageService service = FsServiceUtil.getFsService();
		// An empty path skips the lookup; both it and an unknown path end in 404.
		FileHeader[] headers = StringUtils.isEmpty(path) ? null : service.queryHeaders(module, new String[] { path });
		if (ArrayUtils.isEmpty(headers)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return false;
		}
		FileHeader header = headers[0];
		context.getRequestInfo().setContent(module + "#" + path);
		if ("true".equals(context.getParam("isView"))) {
			FilePreFactory.getInstance().fileConvert(header, response.getOutputStream());
			return true;
		}
		String contentType = FileTypeHelper.getContentType(header.getFileType());
		response.setContentType(StringUtils.isEmpty(contentType) ? "application/octet-stream" : contentType);
		// URLEncoder writes a space as +, which is replaced by %20, so "my file.txt" reaches the
		// browser as my%20file.txt in both the plain and the filename* forms.
		String name = URLEncoder.encode(header.getName(), "UTF-8").replace("+", "%20");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
		// Version 0 streams the latest version.
		service.readFile(header, 0, response.getOutputStream());
		return true;
	}
}
