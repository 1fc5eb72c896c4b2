package calrabex.pub.fs.impl;

import java.util.Map;

import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.exception.DbException;

import calrabex.pub.fs.itf.IFileOperService;
import calrabex.pub.fs.vo.FileParamVO;

import fendetor.fs.fileservice.INCCFileService;

import org.apache.commons.lang3.StringUtils;

import uap.bs.fs.interceptor.FendetorInterceptor;
import uap.bs.fs.interceptor.FilesInterceptor;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FsServiceUtil;

/**
 * The mount store: runs each FileParamVO in this JVM as the file server runs the same request map,
 * on the storage service (content under ufs.config.disk.directory). The module is the VO's module
 * id, else the map's bucket, else "default".
 */
public class FileOperServiceImpl implements IFileOperService {

	/**
	 * Every operated code of <bucket>/files, and the rename map that has none.
	 */
	@Override
	public Object upload(FileParamVO para) throws FileStorageException {
		return FilesInterceptor.operate(getModule(para), para.getMap(), para.getInputStream());
	}

	/**
	 * The file pk_doc (or the map's filePath): whole, or from beginPos to endPos, of versionno.
	 */
	@Override
	public boolean downLoad(FileParamVO para) {
		Map<?, ?> map = para.getMap();
		String path = StringUtils.isEmpty(para.getPk_doc()) ? (String) map.get("filePath") : para.getPk_doc();
		FilesInterceptor.readFile(getModule(para), path, (String) map.get("versionno"), (String) map.get("beginPos"),
				(String) map.get("endPos"), para.getOutStream());
		return true;
	}

	/**
	 * The file pk_doc, or its version versionno.
	 */
	@Override
	public boolean delete(FileParamVO para) {
		FsServiceUtil.getFsService().deleteFile(getModule(para), para.getPk_doc(),
				Integer.parseInt((String) para.getMap().get("versionno")));
		return true;
	}

	/**
	 * 80 stores filePath/fileName (answers whether it did), 81 moves oldFilePath/fileName to
	 * newFilePath.
	 */
	@Override
	public Object fendetorUpload(FileParamVO para) throws FileStorageException {
		Map<?, ?> map = para.getMap();
		String fileName = (String) map.get("fileName");
		if (Integer.valueOf(81).equals(map.get("operated"))) {
			try {
				FendetorInterceptor.move(getModule(para), (String) map.get("oldFilePath"), (String) map.get("newFilePath"), fileName);
			} catch (DbException e) {
				throw new FileStorageException(e.getMessage(), e);
			}
			return null;
		}
		return Boolean.valueOf(FsServiceUtil.getFsService().fendetorWriteFile(getModule(para), fileName,
				para.getInputStream(), false, (String) map.get("curruser"), map));
	}

	@Override
	public boolean fendetorDownLoad(FileParamVO para) {
		Map<?, ?> map = para.getMap();
		FsServiceUtil.getFsService().fendetorReadFile(getModule(para), (String) map.get("filePath"), para.getOutStream(),
				(String) map.get("fileName"));
		return true;
	}

	/**
	 * Deletes filePath/fileName and its record.
	 */
	@Override
	public boolean fendetorDelete(FileParamVO para) {
		Map<?, ?> map = para.getMap();
		String filePath = (String) map.get("filePath");
		String fileName = (String) map.get("fileName");
		FsServiceUtil.getFsService().fendetorDeleteFile(getModule(para), filePath, fileName);
		try {
			NCLocator.getInstance().lookup(INCCFileService.class).deleteFilebyPathAndName(filePath, fileName);
		} catch (DbException e) {
			throw new FileStorageException(e.getMessage(), e);
		}
		return true;
	}

	private String getModule(FileParamVO para) {
		if (StringUtils.isNotEmpty(para.getModuleId())) {
			return para.getModuleId();
		}
		return StringUtils.defaultIfEmpty((String) para.getMap().get("bucket"), "default");
	}
}
