package uap.bs.dc.handler;

import java.io.ObjectInputStream;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.jdbc.framework.SQLParameter;

import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsServiceUtil;

/**
 * Stores migrated document-center files in the file storage: a file under module documentroot
 * with its pk_file as path and its properties as DocumentFileExt, each of its versions as a
 * version with the same number. The first version sent makes the file; the migration sends the
 * highest first, so the others come in below it.
 */
public class DcUpdateHandlerServiceImpl implements IDcUpdateHandlerService {

	public static final String MODULE = "documentroot";

	/**
	 * The categories have no place in the file storage: a file keeps its pk_category.
	 */
	@Override
	public void dealVoList(NCFileVO[] fileVos, FileVersionVO[] versionVos, FileCategoryVO[] categoryVos)
			throws Exception {
		if (versionVos == null) {
			return;
		}
		IFileStorageService service = FsServiceUtil.getFsService();
		for (FileVersionVO versionVo : versionVos) {
			NCFileVO fileVo = findFile(fileVos, versionVo.getPk_file());
			long size = versionVo.getFilelength() == null ? 0 : versionVo.getFilelength();
			FileHeader[] headers = service.queryHeaders(MODULE, new String[] { fileVo.getPk_file() });
			if (headers.length == 0) {
				FileHeader header = service.uploadMeta(MODULE, getFileName(fileVo, versionVo), false,
						versionVo.getCreator(), versionVo.getRealpath(), size, null, getExtPackages(fileVo));
				setPath(header, fileVo);
			} else {
				FileBody body = new FileBody();
				body.setStorePath(versionVo.getRealpath());
				headers[0].setFileSize(size);
				headers[0].setLastModifier(versionVo.getCreator());
				service.uploadNewVersionFile(headers[0], body, null);
			}
			keepVersionNo(fileVo, versionVo);
		}
	}

	/**
	 * The content is what is left in the stream.
	 */
	@Override
	public void dealFile(NCFileVO fileVo, FileVersionVO versionVo, ObjectInputStream in) throws Exception {
		IFileStorageService service = FsServiceUtil.getFsService();
		if (!service.isExist(MODULE, fileVo.getPk_file())) {
			FileHeader header = service.writeFile(MODULE, getFileName(fileVo, versionVo), in, false,
					versionVo.getCreator(), getExtPackages(fileVo));
			setPath(header, fileVo);
		} else {
			service.uploadNewVersionFile(MODULE, fileVo.getPk_file(), versionVo.getCreator(), in);
		}
		keepVersionNo(fileVo, versionVo);
	}

	private NCFileVO findFile(NCFileVO[] fileVos, String pk_file) {
		if (fileVos != null) {
			for (NCFileVO fileVo : fileVos) {
				if (fileVo.getPk_file().equals(pk_file)) {
					return fileVo;
				}
			}
		}
		throw new FileStorageException("the document " + pk_file + " of a version is not sent.");
	}

	private String getFileName(NCFileVO fileVo, FileVersionVO versionVo) {
		return StringUtils.isEmpty(fileVo.getFilename()) ? versionVo.getFilename() : fileVo.getFilename();
	}

	private FileStorageExtPackage[] getExtPackages(NCFileVO fileVo) {
		DocumentFileExt ext = new DocumentFileExt();
		ext.setPk_category(fileVo.getPk_category());
		ext.setDescription(fileVo.getDescription());
		ext.setKeyword(fileVo.getKeyword());
		ext.setPk_billitem(fileVo.getPk_billitem());
		ext.setPk_billtype(fileVo.getPk_billtype());
		ext.setSubject(fileVo.getSubject());
		ext.setSysid(fileVo.getSysid());
		return new FileStorageExtPackage[] { new FileStorageExtPackage(ext) };
	}

	/**
	 * The storage gives a new file a path of its own; the migrated one takes its pk_file.
	 */
	private void setPath(FileHeader header, NCFileVO fileVo) {
		header.setPath(fileVo.getPk_file());
		FsServiceUtil.getMetaStorageService().updateFileHeader(header);
	}

	/**
	 * The version just stored (the storage numbers it after the latest) takes its number in the
	 * document center, and the file shows its highest version as the latest.
	 */
	private void keepVersionNo(NCFileVO fileVo, FileVersionVO versionVo) throws DAOException {
		if (versionVo.getVersionno() == null) {
			return;
		}
		IFileStorageService service = FsServiceUtil.getFsService();
		BaseDAO dao = new BaseDAO();
		FileBody stored = service.queryStoreInfo(MODULE, fileVo.getPk_file(), 0);
		dao.executeUpdate("update bap_fs_body set version = ? where guid = ?",
				params(versionVo.getVersionno(), stored.getGuid()));
		FileBody latest = service.queryStoreInfo(MODULE, fileVo.getPk_file(), 0);
		dao.executeUpdate("update bap_fs_header set version = ?, filesize = ? where guid = ?",
				params(latest.getVersion(), latest.getFileSize(), latest.getHeadId()));
	}

	private static SQLParameter params(Object... values) {
		SQLParameter param = new SQLParameter();
		for (Object value : values) {
			param.addParam(value);
		}
		return param;
	}
}
