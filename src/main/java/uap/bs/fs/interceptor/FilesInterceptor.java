/*
 * Routes the file server's PATH_FILES requests to the storage service by module. A GET streams a
 * stored file or, for a bill, a list of links. A POST hands the request map and the content
 * stream, both left in request attributes by InterceptorConfig, to operate, which dispatches on
 * the integer "operated" code. Only coded operations write their result back, as a single
 * Java-serialized object, so the client's codes and this switch must agree. operate and readFile
 * are public static and take no servlet objects.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;

import fendetor.fs.fileservice.INCCFileService;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderAndBody;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsServiceUtil;

/**
 * Serves <bucket>/files: GET downloads a file (whole, one version or a byte range), POST runs
 * the operation the request map's "operated" code names and answers its result as one
 * serialized object; a map without a code but with "newfileName" renames a file.
 */
public class FilesInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) {
		// Every operation of this request works on this one module.
		String module = context.getModuleId(ServiceContext.PATH_FILES);
		try {
			if (context.getRequestMethod() == ServiceContext.Method.GET) {
				download(context, module);
				return true;
			}
			Map<?, ?> map = (Map<?, ?>) context.getRequest().getAttribute(InterceptorConfig.INFO_MAP);
			// Without a serialized request map there is nothing to run, so the request ends with
			// 400.
			if (map == null) {
				context.getResponse().sendError(HttpServletResponse.SC_BAD_REQUEST);
				return false;
			}
			InputStream content = (InputStream) context.getRequest().getAttribute(InterceptorConfig.CONTENT);
			// The request info records module#filePath when filePath is a single string; for
			// operations that read filePath as an array (3, 6, 9, 22, 23, 27), it falls back to
			// fileName.
			context.getRequestInfo().setContent(module + "#" + (map.get("filePath") instanceof String ? map.get("filePath") : map.get("fileName")));
			Object result = operate(module, map, content);
			// A rename (no code) is answered by status only; every coded result, null included, is
			// written as a serialized object for the client to read back.
			if (map.get("operated") != null) {
				ObjectOutputStream oos = new ObjectOutputStream(context.getResponse().getOutputStream());
				oos.writeObject(result);
				oos.flush();
			}
			context.getResponse().setStatus(HttpServletResponse.SC_OK);
			return true;
		} catch (IOException e) {
			throw new FileStorageException(e.getMessage(), e);
		}
	}

	private void download(ServiceContext context, String module) throws IOException {
		String path = context.getFileIdByURI(ServiceContext.PATH_FILES);
		// All three are optional query parameters; empty ones mean the latest version and the
		// whole file (see readFile).
		String version = (String) context.getParam("versionno");
		String begin = (String) context.getParam("beginPos");
		String end = (String) context.getParam("endPos");
		IFileStorageService service = FsServiceUtil.getFsService();
		// The bill listing is checked before the path, so with isbill=true the URI path is
		// ignored.
		if ("true".equals(context.getParam("isbill"))) {
			listBill(context, module, (String) context.getParam("billitem"));
			return;
		}
		// A missing file gets 404 with its path as the message, before any content type is set.
		if (!service.isExist(module, path)) {
			context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}
		context.getRequestInfo().setContent(module + "#" + path);
		context.getResponse().setContentType("application/octet-stream");
		readFile(module, path, version, begin, end, context.getResponse().getOutputStream());
	}

	/**
	 * The whole file, or the bytes from beginPos to endPos (both included; no end: to the end).
	 */
	public static void readFile(String module, String path, String version, String begin, String end, OutputStream out) {
		IFileStorageService service = FsServiceUtil.getFsService();
		// Version 0 asks the storage service for the latest version.
		int versionNo = StringUtils.isEmpty(version) ? 0 : Integer.parseInt(version);
		if (StringUtils.isEmpty(begin)) {
			service.readFile(module, path, versionNo, out);
		} else {
			long beginPos = Long.parseLong(begin);
			// Example: beginPos 100 and endPos 199 give a length of 199 - 100 + 1 = 100 bytes. An
			// empty or 0 endPos gives -1, which reads to the end. A non-numeric position throws
			// NumberFormatException.
			long endPos = StringUtils.isEmpty(end) ? 0 : Long.parseLong(end);
			service.readFile(module, path, versionNo, beginPos, endPos > 0 ? endPos - beginPos + 1 : -1, out);
		}
	}

	/**
	 * A plain list of download links, one a line, to the files of a bill item.
	 */
	private void listBill(ServiceContext context, String module, String billItem) throws IOException {
		DocumentFileExt ext = new DocumentFileExt();
		ext.setPk_billitem(billItem);
		// queryHeaders with a package adds a condition only for each non-null value, so the bill
		// item set here is what filters the files.
		FileHeader[] headers = FsServiceUtil.getFsService().queryHeaders(module, new FileStorageExtPackage(ext));
		context.getResponse().setContentType("text/plain;charset=UTF-8");
		StringBuilder links = new StringBuilder();
		for (FileHeader header : headers) {
			// FileStorageClient builds each link for this request's client, and every link, the
			// last one included, ends with a newline.
			links.append(FileStorageClient.getInstance().getDownloadURL(module, header.getPath(),
					context.getRequestInfo().getClient())).append("\n");
		}
		context.getResponse().getOutputStream().write(links.toString().getBytes("UTF-8"));
	}

	/**
	 * Runs the operation of the request map; the mount store's IFileOperService calls it too.
	 */
	public static Object operate(String module, Map<?, ?> map, InputStream content) {
		IFileStorageService service = FsServiceUtil.getFsService();
		String user = (String) map.get("curruser");
		FileStorageExtPackage[] exts = (FileStorageExtPackage[]) map.get("extProps");
		Integer operated = (Integer) map.get("operated");
		// filePath is read in both shapes: as one string for single-file operations and as an
		// array for the batch ones; whichever shape is absent stays null.
		String filePath = map.get("filePath") instanceof String ? (String) map.get("filePath") : null;
		String[] filePaths = map.get("filePath") instanceof String[] ? (String[]) map.get("filePath") : null;
		String fileName = (String) map.get("fileName");
		// A missing versionno becomes 0, the latest version.
		int version = map.get("versionno") == null ? 0 : (Integer) map.get("versionno");
		// A map without an operated code is taken as a rename of filePath to newfileName.
		if (operated == null) {
			service.renameFile(module, filePath, (String) map.get("newfileName"), user);
			return null;
		}
		switch (operated) {
		case 0:
			// override is compared with the string "true", so a Boolean true in the map does not
			// override.
			return upload(service, module, fileName, "true".equals(map.get("override")), user, content, exts);
		case 1:
			return service.updateExtProps(module, fileName, user, exts);
		case 2:
			return service.updateFile(module, fileName, user, content);
		case 3:
			return service.queryHeaders(module, filePaths);
		case 4:
			return service.queryHeaders(module, exts);
		case 5:
			return service.queryExtProps((FileHeader[]) map.get("fileheader"));
		case 6:
			return service.queryExtProps(module, filePaths);
		// 7 copies into the module named by crossBucket and 17 copies within this module; both go
		// through copy, which reuses the source's stored content.
		case 7:
		case 17:
			String destModule = operated == 7 ? (String) map.get("crossBucket") : module;
			return service.copy(module, filePath, destModule, (String) map.get("newfileName"), user, exts);
		case 8:
			String crossBucket = (String) map.get("crossBucket");
			// An empty crossBucket keeps the copy in this module; storePath becomes the new file's
			// store path.
			return service.copyWithPath(module, filePath, StringUtils.isEmpty(crossBucket) ? module : crossBucket,
					(String) map.get("storePath"), (String) map.get("newfileName"), user, exts);
		case 9:
			return service.queryHeaderCombModel(module, filePaths);
		case 10:
			return service.queryHeaderCombModel(module, exts);
		case 11:
			return Boolean.valueOf(service.isExist(module, fileName));
		case 12:
			return service.update((FileHeader) map.get("fileheader"), content, user, exts);
		case 13:
			return service.queryStoreInfo(module, filePath, version);
		case 14:
			return service.uploadMeta(module, fileName, false, user, (String) map.get("storePath"),
					(Long) map.get("fileSize"), (FileHeader) map.get("existHeader"), exts);
		case 15:
			// The request's module fills in only when queryParams names none; a desc of true is
			// negated into queryHeaders' ascending flag, giving a descending order.
			return service.queryHeaders(withModule((QueryParams) map.get("queryParams"), module),
					(Integer) map.get("pageIndex"), (Integer) map.get("pageSize"), (String) map.get("columnInHeader"),
					!(Boolean) map.get("desc"));
		case 16:
			return service.queryFileHeaderAndBody(withModule((QueryParams) map.get("queryParams"), module));
		case 18:
			return service.queryRelatedInfo(module, filePath, version);
		case 19:
			return service.updateMeta((FileHeader) map.get("fileheader"), (FileBody) map.get("filebody"), user, exts);
		case 20:
			return service.uploadNewVersionFile(module, filePath, user, content);
		case 21:
			// In this variant the content already lies at the body's store path, so no stream is
			// passed.
			try {
				return service.uploadNewVersionFile((FileHeader) map.get("fileheader"), (FileBody) map.get("filebody"), null);
			} catch (IOException e) {
				throw new FileStorageException(e.getMessage(), e);
			}
		case 22:
			return service.queryVersions(module, filePaths);
		case 23:
			return service.getImageThumbnail((Integer) map.get("width"), (Integer) map.get("height"), filePaths);
		case 25:
			// The answer is only whether writeFileForFipJl returned something, not the header
			// itself.
			return Boolean.valueOf(service.writeFileForFipJl(module, fileName, content, false, user, map) != null);
		case 26:
			try {
				return NCLocator.getInstance().lookup(INCCFileService.class).queryFileByCondition((String) map.get("condition"));
			} catch (Exception e) {
				throw new FileStorageException(e.getMessage(), e);
			}
		case 27:
			// Each path's latest body comes back in the order of filePaths; a path that does not
			// exist makes queryStoreInfo throw and fails the whole batch.
			FileBody[] bodies = new FileBody[filePaths.length];
			for (int i = 0; i < filePaths.length; i++) {
				bodies[i] = service.queryStoreInfo(module, filePaths[i], 0);
			}
			return bodies;
		case 29:
			// The REST transfer settings go back with a fresh temporary sign added under "sign".
			HashMap<String, String> config = FileStorageConfig.initConfig().getRestTransferConfig();
			config.put("sign", (String) service.createTempSign((FileBaseVO) map.get("fileVO")));
			return config;
		default:
			// Codes without a case here, such as 28 or 24 (which InterceptorConfig routes to the
			// delete interceptor instead), end in this exception.
			throw new FileStorageException("unknown operation: " + operated);
		}
	}

	/**
	 * A new file, or with override the file of that name in the module gets the new content.
	 */
	private static FileHeader upload(IFileStorageService service, String module, String fileName, boolean override, String user,
			InputStream content, FileStorageExtPackage[] exts) {
		// With override, an existing file with the same validated name is looked up in the module;
		// if there is no match, the upload still creates a new file below.
		if (override) {
			QueryParams params = new QueryParams();
			params.setModule(module);
			params.setFileNames(new String[] { FileStorageUtil.validateFileName(fileName) });
			FileHeaderAndBody[] exist = service.queryFileHeaderAndBody(params);
			if (exist.length > 0) {
				// When several files share the name, the oldest is the one overwritten, because
				// queryFileHeaderAndBody orders by createtime.
				String path = exist[0].getFileHeader().getPath();
				FileHeader header = service.updateFile(module, path, user, content);
				// Extension properties change only when packages are given; otherwise the header
				// from updateFile is returned as it is.
				return exts == null || exts.length == 0 ? header : service.updateExtProps(module, path, user, exts);
			}
		}
		return service.writeFile(module, fileName, content, false, user, exts);
	}

	private static QueryParams withModule(QueryParams params, String module) {
		// A module set by the caller wins; only an empty one is filled in.
		if (StringUtils.isEmpty(params.getModule())) {
			params.setModule(module);
		}
		return params;
	}
}
