/*
 * Reads FileVersionVO rows from the data source named by dsName, with a new BaseDAO for each call,
 * by key, by where clause or by a full SQL statement.
 */
package uap.bs.dc.server;

import java.util.Collection;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.vo.pub.BusinessException;

import uap.pub.dc.itf.IFileVersionQueryService;
import uap.pub.dc.vo.FileVersionVO;

/**
 * Versions of document-center files (sm_document_version) in a data source.
 */
public class FileVersionQueryServiceImpl implements IFileVersionQueryService {

	@Override
	public FileVersionVO queryByPK(String dsName, String pkVersion) throws BusinessException {
		return (FileVersionVO) new BaseDAO(dsName).retrieveByPK(FileVersionVO.class, pkVersion);
	}

	@Override
	@SuppressWarnings("unchecked")
	public FileVersionVO[] queryByCondition(String dsName, String condition) throws BusinessException {
		// The condition is used as given as the where clause; the results come back as an array.
		Collection<FileVersionVO> versions = new BaseDAO(dsName).retrieveByClause(FileVersionVO.class, condition);
		return versions.toArray(new FileVersionVO[0]);
	}

	@Override
	@SuppressWarnings("unchecked")
	public FileVersionVO[] queryByAllSQL(String dsName, String sql) throws BusinessException {
		// sql is a whole select statement; BeanListProcessor maps each row onto a FileVersionVO.
		List<FileVersionVO> versions = (List<FileVersionVO>) new BaseDAO(dsName).executeQuery(sql,
				new BeanListProcessor(FileVersionVO.class));
		return versions.toArray(new FileVersionVO[0]);
	}
}
