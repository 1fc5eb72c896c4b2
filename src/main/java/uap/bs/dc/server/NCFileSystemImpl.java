package uap.bs.dc.server;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.vo.pub.BusinessException;

import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.fileSystem.FileVO;
import uap.pub.dc.itf.INCFileSystem;
import uap.pub.dc.util.NCServer;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.fs.exception.FileStorageException;

/**
 * The content of document-center files: a version is read from the document store through the
 * persistence of the NC server (local, or the file server's download servlet); a file gives its
 * latest version (the highest versionno).
 */
public class NCFileSystemImpl implements INCFileSystem {

	@Override
	public void doDownload(String pk_file, OutputStream out, String dsNameMeta, String dsNameStore) throws Exception {
		FileVersionVO[] versions = getLatestVersionVOsByFilePKs(dsNameMeta, new String[] { pk_file });
		if (versions.length == 0) {
			throw new FileStorageException("the document " + pk_file + " has no version.");
		}
		doDownload(versions[0], out, dsNameMeta, dsNameStore);
	}

	/**
	 * An empty store data source means the current one.
	 */
	@Override
	public void doDownload(FileVersionVO versionVo, OutputStream out, String dsNameMeta, String dsNameStore)
			throws Exception {
		NCServer server = NCServer.getInstance();
		FileVO fileVO = new FileVO();
		fileVO.setFileName(versionVo.getFilename());
		fileVO.setRealpath(versionVo.getRealpath());
		fileVO.setDsName(StringUtils.isEmpty(dsNameStore) ? server.getDatasourceName() : dsNameStore);
		server.getPersistence(dsNameMeta, fileVO.getDsName()).download(fileVO, out);
	}

	/**
	 * The latest version of each file that has one, in the order of the keys.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public FileVersionVO[] getLatestVersionVOsByFilePKs(String dsName, String[] pk_files) throws BusinessException {
		List<FileVersionVO> latest = new ArrayList<FileVersionVO>();
		if (pk_files != null) {
			BaseDAO dao = new BaseDAO(dsName);
			for (String pk_file : pk_files) {
				SQLParameter param = new SQLParameter();
				param.addParam(pk_file);
				List<FileVersionVO> versions = (List<FileVersionVO>) dao.executeQuery(
						"select * from sm_document_version where pk_file = ? order by versionno desc", param,
						new BeanListProcessor(FileVersionVO.class));
				if (!versions.isEmpty()) {
					latest.add(versions.get(0));
				}
			}
		}
		return latest.toArray(new FileVersionVO[0]);
	}
}
