/*
 * Streams a preview of a stored file to an output stream, choosing a converter by file extension.
 * Office formats, txt and ofd go to their own converter classes, and every other type is streamed
 * out unchanged. For a convertible type it first looks in storage module "pre" for an entry keyed
 * by the file's path plus "pre". When that entry exists, queryHeader stamps its metadata with the
 * current time and the stored copy is streamed. Otherwise the original is read into memory and
 * passed to the converter, which writes straight to the caller's stream.
 */
package uap.pub.fs.pre.factory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaStorageService;
import uap.pub.fs.pre.convert.impl.OfdFileConvertServiceImpl;
import uap.pub.fs.pre.convert.impl.OfficeFileConvertServiceImpl;
import uap.pub.fs.pre.convert.impl.TxtFileConvertServiceImpl;
import uap.pub.fs.pre.convert.itf.IFileConvertService;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsLogger;
import uap.pub.fs.util.FsServiceUtil;

/**
 * 
 * 文档预处理工厂，主要职责是选择转换实现类，并判断转换的文件以缓存地址形式存储在服务器上
 * 
 *
 */
public class FilePreFactory {
	/**
	 * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
	 */
	private static volatile FilePreFactory factory;

	private FilePreFactory() {
	}

	public static FilePreFactory getInstance() {
		if (factory == null) {
			synchronized (FilePreFactory.class) {
				if (factory == null) {
					factory = new FilePreFactory();
				}
			}
		}
		return factory;
	}

	public void fileConvert(FileHeader fileHeader, OutputStream outputStream) {
		if (StringUtils.isEmpty(fileHeader.getFileType())) {
			FsLogger.error("\u6587\u4ef6\u7c7b\u578b\u5f02\u5e38");
			throw new FileStorageException("\u6587\u4ef6\u7c7b\u578b\u5f02\u5e38");
		}
		IFileStorageService storageService = FsServiceUtil.getFsService();
		String fileType = fileHeader.getFileType().toLowerCase();
		IFileConvertService fileConvert = null;
		// Pipes around both the type and the list make this an exact token match. After
		// lowercasing, "DOCX" finds "|docx|", while "oc" would search for "|oc|" and fail.
		if ("|doc|docx|xls|xlsx|ppt|pptx|".indexOf("|" + fileType + "|") >= 0) {
			fileConvert = new OfficeFileConvertServiceImpl();
		} else if ("txt".equals(fileType)) {
			fileConvert = new TxtFileConvertServiceImpl();
		} else if ("ofd".equals(fileType)) {
			fileConvert = new OfdFileConvertServiceImpl();
		} else {
			// 文件类型待定范围，直接输出原文件
			storageService.readFile(fileHeader, 0, outputStream);
			return;
		}
		// Converted copies are keyed by the original path with "pre" appended, so path a/b.docx is
		// checked as a/b.docxpre.
		boolean fileExit = storageService.isExist("pre", fileHeader.getPath()+"pre");
		// 存在已转换的文件，直接反显。
		if (fileExit) {
			FileHeader preHeader = queryHeader("pre", fileHeader.getPath()+"pre", storageService);
			storageService.readFile(preHeader, 0, outputStream);
		} else {
			// 文件不存在，先转换，在进行预览
			ByteArrayOutputStream output = new ByteArrayOutputStream(); 
			// The whole source file is buffered in heap before conversion, so memory use grows
			// with file size.
			storageService.readFile(fileHeader, 0, output);
			InputStream input = new ByteArrayInputStream(output.toByteArray());
			try {
				fileConvert.convert(fileHeader, input, outputStream);				

				outputStream.flush();
			} catch (Exception e) {
				// Any converter failure, IOException included, is logged with its message and
				// rethrown as FileStorageException without the cause attached.
				FsLogger.error("filepre \u9644\u4ef6\u9884\u89c8\u5f02\u5e38" + e.getMessage());
				throw new FileStorageException("\u9644\u4ef6\u9884\u89c8\u5f02\u5e38");
			}
			
		}

	}

	/**
	 * Takes the first header returned, sets its modify time to now and saves it through the
	 * metadata service. An empty or null result is logged and thrown as a localized
	 * FileStorageException that names fileId.
	 */
	private FileHeader queryHeader(String moduleId, String fileId, IFileStorageService storageService) {
		FileHeader[] queryHeaders = storageService.queryHeaders(moduleId, fileId);
		FileHeader fileHeader = null;
		if (!ArrayUtils.isEmpty(queryHeaders)) {
			fileHeader = queryHeaders[0];
			fileHeader.setLastModifytime(new UFDateTime());
		}
		// 待反显文件存储信息创建或者修改
		IFileMetaStorageService storage = FsServiceUtil.getMetaStorageService();
		if (fileHeader != null) {
			storage.updateFileHeader(fileHeader);
		} else {
			String msg = NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006", null, new String[] {fileId});
			FsLogger.error(msg);
			throw new FileStorageException(msg);
		}
		return fileHeader;
	}
}
