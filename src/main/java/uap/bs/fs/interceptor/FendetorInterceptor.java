/*
 * Handles the path-addressed file requests that InterceptorConfig routes here. A GET streams
 * bucket/filePath/fileName from disk straight to the response. A POST relies on the request map
 * and content stream that InterceptorConfig has already put into request attributes, and its
 * "operated" code picks an upload or a move. Each branch records bucket#path/name in the request
 * info. Any failure is rethrown as FileStorageException, so InterceptorConfig answers it.
 */
package uap.bs.fs.interceptor;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.exception.DbException;

import fendetor.fs.fileservice.INCCFileService;
import fendetor.fs.fileservice.vo.NCCFsFileVo;

import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsServiceUtil;

/**
 * Serves the path-addressed files of nccloudfiles?bucket=: GET downloads filePath/fileName,
 * POST 80 uploads (answers whether it did), POST 81 moves a file to another path.
 */
public class FendetorInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) {
		// The bucket names the module directory under the store root that the storage service
		// reads and writes.
		String bucket = (String) context.getParam("bucket");
		IFileStorageService service = FsServiceUtil.getFsService();
		try {
			if (context.getRequestMethod() == ServiceContext.Method.GET) {
				String filePath = (String) context.getParam("filePath");
				String fileName = (String) context.getParam("fileName");
				context.getRequestInfo().setContent(bucket + "#" + filePath + "/" + fileName);
				context.getResponse().setContentType("application/octet-stream");
				service.fendetorReadFile(bucket, filePath, context.getResponse().getOutputStream(), fileName);
				return true;
			}
			// A POST that was not a serialized object has no map, so operated stays null and the
			// request ends with 400 below.
			Map<?, ?> map = (Map<?, ?>) context.getRequest().getAttribute(InterceptorConfig.INFO_MAP);
			Integer operated = map == null ? null : (Integer) map.get("operated");
			String fileName = map == null ? null : (String) map.get("fileName");
			if (operated != null && operated == 80) {
				InputStream content = (InputStream) context.getRequest().getAttribute(InterceptorConfig.CONTENT);
				// fendetorWriteFile reads filePath from this same map, so the map must carry it;
				// the client gets the result back as one serialized Boolean.
				boolean done = service.fendetorWriteFile(bucket, fileName, content, false, (String) map.get("curruser"), map);
				context.getRequestInfo().setContent(bucket + "#" + map.get("filePath") + "/" + fileName);
				ObjectOutputStream oos = new ObjectOutputStream(context.getResponse().getOutputStream());
				oos.writeObject(Boolean.valueOf(done));
				oos.flush();
				return true;
			}
			if (operated != null && operated == 81) {
				String oldPath = (String) map.get("oldFilePath");
				move(bucket, oldPath, (String) map.get("newFilePath"), fileName);
				context.getRequestInfo().setContent(bucket + "#" + oldPath + "/" + fileName);
				// Operation 81 is in InterceptorConfig's status-only list, so both success and
				// failure are answered by status alone.
				context.getResponse().setStatus(HttpServletResponse.SC_OK);
				return true;
			}
			context.getResponse().sendError(HttpServletResponse.SC_BAD_REQUEST);
			return false;
		} catch (Exception e) {
			throw new FileStorageException(e.getMessage(), e);
		}
	}

	/**
	 * Moves oldPath/fileName to newPath/fileName in the bucket, and its record with it; the mount
	 * store's IFileOperService calls it too.
	 */
	public static void move(String bucket, String oldPath, String newPath, String fileName) throws DbException {
		// The file is moved on disk before its records change, so when the move throws, the
		// records keep the old path.
		FsServiceUtil.getFsService().MoveFile(bucket, oldPath + "/" + fileName, bucket, newPath + "/" + fileName);
		INCCFileService fileService = NCLocator.getInstance().lookup(INCCFileService.class);
		// Every record under oldPath with this name is repointed, so duplicate records all follow
		// the file.
		for (NCCFsFileVo fileVo : fileService.queryFtpFileVo(oldPath, fileName)) {
			fileVo.setFilepath(newPath);
			fileService.updateFTPFile(fileVo);
		}
	}
}
