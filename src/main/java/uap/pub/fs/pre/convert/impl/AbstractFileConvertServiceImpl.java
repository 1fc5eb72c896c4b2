/*
 * Base for the preview converters: its four convert methods and createTempFile do nothing, so each
 * subclass overrides only the conversions it supports. Subclasses write a preview into a local
 * temp file, stream it to the caller, then pass the file to uploadConvertFile. That method stores
 * the file in module "pre" on a background thread and owns the file from then on. tranStr2Out lets
 * callers build HTML piece by piece in one StringBuffer, because it writes the buffer out and then
 * empties it.
 */
package uap.pub.fs.pre.convert.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaStorageService;
import uap.pub.fs.pre.convert.itf.IFileConvertService;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsLogger;
import uap.pub.fs.util.FsServiceUtil;

public abstract class AbstractFileConvertServiceImpl implements IFileConvertService {

	@Override
	public void convert2Html(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException, Exception {

	}

	@Override
	public void convert2Pdf(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {

	}

	@Override
	public void convert(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException, Exception {
	}

	@Override
	public void convert2Image(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
	}

	public void createTempFile(FileHeader fileHeader, InputStream input, OutputStream output) {

	}

	/**
	 * Takes the first header that queryHeaders returns for the module and file id. A null or empty
	 * array, or a null first element, is logged and thrown as FileStorageException with a
	 * localized message that carries fileId.
	 */
	private FileHeader queryHeader(String moduleId, String fileId, IFileStorageService storageService) {
		FileHeader[] queryHeaders = storageService.queryHeaders(moduleId, fileId);
		FileHeader fileHeader = null;
		if (!ArrayUtils.isEmpty(queryHeaders)) {
			fileHeader = queryHeaders[0];
		}
		if (fileHeader == null) {
			String msg = nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0006", null, new String[] { fileId });
			FsLogger.error(msg);
			throw new FileStorageException(msg);
		}
		return fileHeader;
	}

	/**
	 * 异步上传预览文件到服务器中
	 * @param fileHeader
	 * @param fileName
	 * @param tempFile 本地生成的预览文件，上传成功后删除
	 */
	public void uploadConvertFile(FileHeader fileHeader, String fileName, File tempFile) {
		// The work runs on a new thread, so the caller returns before the upload ends, and an
		// exception thrown here ends only this thread.
		new Thread(() -> {
			InputStream inputPre = null;
			IFileStorageService storageService = FsServiceUtil.getFsService();
			IFileMetaStorageService storage = FsServiceUtil.getMetaStorageService();
			try {
				List<String> list = storage.getFileHeader("pre");
				// 预览文件达到 100 个时删除列表中的前10个文件
				if (list.size() >= 100) {
					// When "pre" holds 100 or more entries, the first ten in list order are
					// deleted with version argument 0. For example, with 104 entries, entries 0 to
					// 9 are removed before the new preview is added.
					for (int i = 0; i < 10; i++) {
						storageService.deleteFile("pre", list.get(i), 0);
					}
				}
			} catch (SQLException e) {
				// A SQLException stops the thread here, before the preview is written.
				throw new FileStorageException(e.getMessage());
			}
			try {
				inputPre = new FileInputStream(tempFile);
				// The preview goes into module "pre" at the header's path joined with "pre"; for
				// example, path "/a" gives "/apre", where FilePreFactory looks for it.
				FileHeader preHeader = storageService.writeFile("pre", fileName, inputPre, false,
						"preauto", null);
				preHeader.setPath(fileHeader.getPath()+"pre");
				// The changed path is saved first, and only then is the local temp file removed.
				storage.updateFileHeader(preHeader);
				if (tempFile.exists()) {
					tempFile.delete();
				}
			} catch (FileNotFoundException e) {
				FsLogger.error(e.getMessage());
				FsLogger.error(" preview 生成预览文件后上传失败");
			} finally {
				if (inputPre != null) {
					try {
						inputPre.close();
					} catch (IOException e) {
						FsLogger.error(e.getMessage());
						FsLogger.error(" preview 生成预览文件后上传失败");
					}
				}
			}
		}).start();
	}

	/**
	 * 字符串 sb 写至 流 output
	 * @param sb
	 * @param output
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public void tranStr2Out(StringBuffer sb, OutputStream output) throws UnsupportedEncodingException, IOException {
		// Buffers longer than 1000 chars are written in 1000-char slices, and the last slice is
		// clipped to the length. For example, 2500 chars give slices 0–1000, 1000–2000 and
		// 2000–2500. Each slice is encoded as UTF-8.
		if (sb.length() > 1000) {
			for (int j = 0; j * 1000 < sb.length(); j++) {
				String sbSub = sb.substring(j * 1000, (j + 1) * 1000 > sb.length() ? sb.length() : (j + 1) * 1000);
				output.write(sbSub.getBytes("UTF-8"));
			}
		} else {
			output.write(sb.toString().getBytes("UTF-8"));
		}
		// Emptying the buffer lets the caller keep appending to the same StringBuffer without
		// writing any text twice.
		sb.setLength(0);
	}
}
