/*
 * Streams stored file content out over HTTP. A GET names a file by version key or file key, plus
 * an optional data source and download name; the code resolves a FileVersionVO through services
 * looked up with NCLocator, sets download headers and lets NCServer write the bytes. A POST
 * carries a serialized sequence of two data source names, a byte offset and a file object. A
 * FileVO with a positive offset is read from LocalFilePersistence, and anything else is handed to
 * FileServer or NCServer. Both paths close the response stream and log failures, but only POST
 * also answers with status 500 when the response is not yet committed.
 */
package uap.pub.dc.fileSystem.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;
import nc.bs.uap.sec.tool.SecurityDataSerializer;
import nc.vo.pub.BusinessException;

import uap.bs.fs.server.FileTypeHelper;
import uap.pub.dc.fileSystem.FileServer;
import uap.pub.dc.fileSystem.FileVO;
import uap.pub.dc.fileSystem.IServer;
import uap.pub.dc.fileSystem.LocalFilePersistence;
import uap.pub.dc.itf.IFileVersionQueryService;
import uap.pub.dc.itf.INCFileSystem;
import uap.pub.dc.util.NCServer;
import uap.pub.dc.vo.FileVersionVO;
import uap.sec.esapi.UAPESAPI;

public class DownloadServlet extends HttpServlet{
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		showFileInWeb(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Constructing ObjectInputStream reads the stream header at once, so an empty or
		// non-serialized body fails here, outside the try block and its handling.
		ObjectInputStream objin = new ObjectInputStream(req.getInputStream());
		resp.setContentType("application/x-download");
		OutputStream out = resp.getOutputStream();
		try {
			// The four reads must follow the sender's write order: metadata data source, store
			// data source, offset, then the file object.
			String dcDsName_Meta = SecurityDataSerializer.readObjectToClazz(objin, String.class);
			String dcDsName_Store = SecurityDataSerializer.readObjectToClazz(objin, String.class);
			Long begin = SecurityDataSerializer.readObjectToClazz(objin, Long.class);
			Object obj = SecurityDataSerializer.readObjectToClazz(objin, Serializable.class);
			// Example: a FileVO with begin 1024 takes this branch, while the same FileVO with
			// begin 0 or null falls to the server branch below.
			if (obj instanceof FileVO && begin != null && begin > 0) {
				// the file server's own store, from begin on
				new LocalFilePersistence(dcDsName_Store).download((FileVO) obj, out, begin);
			} else if (obj instanceof Serializable) {
				Serializable fileVO = (Serializable) obj;

				// The flag is inverted because the helper's argument asks for NCServer, so a
				// FileVO goes to FileServer and any other object goes to NCServer.
				IServer currentServer = getCurrentServer(!(fileVO instanceof FileVO));
				currentServer.doDownload(fileVO, out, dcDsName_Meta, dcDsName_Store);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			// Once bytes are committed the status can no longer change, so the error code is sent
			// only before that point.
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			out.close();
			objin.close();
		}
	}
	
	private IServer getCurrentServer(boolean isNCServer) {
		return isNCServer ? NCServer.getInstance() : FileServer.getInstance();
	}

	private void showFileInWeb(HttpServletRequest request, final HttpServletResponse response) {
		String fileName = request.getParameter("fileName");
		// All three parameters are HTML-encoded first, and the encoded values are what become the
		// data source, the lookup keys and the download name.
		fileName = UAPESAPI.htmlEncode(fileName);
		FileVersionVO latestVersion = null;
		String pk_file = null;
		String pk_version = request.getParameter("pk_version");
		pk_version = UAPESAPI.htmlEncode(pk_version);
		String dsName = request.getParameter("dsname");
		dsName = UAPESAPI.htmlEncode(dsName);
		if(dsName != null){
			InvocationInfoProxy.getInstance().setUserDataSource(dsName);
		}
		
		// A version key takes priority; if its lookup fails or finds nothing, the code falls
		// through to pk_file.
		if(pk_version != null){//优先按版本主键下载
			try {
				latestVersion = getVersionByPK(dsName, pk_version);
			} catch (BusinessException e) {
				Logger.error(e.getMessage(), e);
			}
		}
			
		// pk_file is read only when no version was found, so it stays null in the log message
		// below after a successful version lookup.
		if(latestVersion == null){//兼容按pk_file下载最新版本
			pk_file = request.getParameter("pk_file");
			pk_file = UAPESAPI.htmlEncode(pk_file);
			if(pk_file!=null) {
				try {
					latestVersion = getLatestVersion(dsName, pk_file);
				} catch (BusinessException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}
		// An explicit fileName parameter overrides the name stored on the version.
		if(fileName == null && latestVersion != null){
			fileName = latestVersion.getFilename();
		}
		// With no name from either source, the method returns without writing a body or an error
		// status.
		if (fileName == null) {
			Logger.error("无法找到对应文件: pk_file:" + pk_file + ";pk_version:" + pk_version);
			return;
		}
		OutputStream out = null; 
		try {
			// Example: "a.b.pdf" gives ext "pdf"; a name with no dot keeps the container's default
			// content type.
			int index = fileName.lastIndexOf(".");
			if(index!=-1){
				String ext = fileName.substring(index+1);
				String extContentType = FileTypeHelper.getContentType(ext);
				if(extContentType !=null){
					response.setContentType(extContentType);
				}
			}

			// The default-charset bytes are re-read as ISO-8859-1, so each byte becomes one header
			// character.
			fileName = new String(fileName.getBytes(), "ISO-8859-1");
			response.setHeader("Content-Disposition","attachment;filename=\"" + fileName +"\"");
			response.setHeader("Cache-Control", "max-age=36000");
			response.setCharacterEncoding("UTF-8");
			out = response.getOutputStream();
			// GET always uses NCServer, with dsName serving as both the metadata and the store
			// data source.
			IServer currentServer = getCurrentServer(true);
			currentServer.setDatasourceName(dsName);
			if (latestVersion != null) {
				currentServer.doDownload(latestVersion, out, dsName, dsName);
			} else if(pk_file != null){
				currentServer.doDownload(pk_file, out, dsName, dsName);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		} finally {
			try {
				if(out !=null){
					out.close();
				}
			} catch (IOException e) {
				Logger.error(e.getMessage(), e);
			}
		}
	}

	private FileVersionVO getVersionByPK(String dsName, String pk_version) throws BusinessException {
		IFileVersionQueryService queryService = NCLocator.getInstance().lookup(IFileVersionQueryService.class);
		return queryService.queryByPK(dsName, pk_version);
	}

	/**
	 * Only one key is queried, so the first element is its latest version; a null or empty result
	 * gives null.
	 */
	private FileVersionVO getLatestVersion(String dsName, String pk_file) throws BusinessException {
		INCFileSystem fileService = NCLocator.getInstance().lookup(INCFileSystem.class);
		FileVersionVO[] versions = fileService.getLatestVersionVOsByFilePKs(dsName, new String[]{pk_file});
		if (versions != null && versions.length > 0) {
			return versions[0];
		}
		return null;
	}
}
