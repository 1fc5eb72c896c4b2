/*
 * Runs metadata statements straight through BaseDAO. The path list and the header update use the
 * default data source, while the row count and document-file queries use the data source they are
 * given. Data-access failures are rethrown as SQLException for the path list and as
 * FileStorageException elsewhere.
 */
package uap.bs.fs.storage.service;

import java.sql.SQLException;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.BaseProcessor;
import nc.jdbc.framework.processor.ColumnListProcessor;
import nc.jdbc.framework.processor.ColumnProcessor;

import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import uap.pub.fs.meta.service.IFileMetaStorageService;

/**
 * Metadata reads and writes beside the storage service: the paths of a module, a header's own
 * fields, and plain queries on a named data source.
 */
public class FileMetaServiceImpl implements IFileMetaStorageService, IFileMetaQueryService {

	/**
	 * The paths of the module's files, oldest first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<String> getFileHeader(String module) throws SQLException {
		SQLParameter param = new SQLParameter();
		param.addParam(module);
		try {
			// guid breaks ties between files created at the same time, so the order is stable.
			return (List<String>) new BaseDAO().executeQuery(
					"select path from bap_fs_header where module = ? order by createtime, guid", param,
					new ColumnListProcessor());
		} catch (DAOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public void updateFileHeader(FileHeader header) {
		// A null header is ignored rather than failing.
		if (header == null) {
			return;
		}
		SQLParameter param = new SQLParameter();
		param.addParam(header.getName());
		param.addParam(header.getPath());
		param.addParam(header.getLastModifier());
		// The time is bound as its string form, the same way FileStorageServiceImpl writes it.
		param.addParam(header.getLastModifytime() == null ? null : header.getLastModifytime().toString());
		param.addParam(header.getGuid());
		try {
			new BaseDAO().executeUpdate("update bap_fs_header set name = ?, path = ?, lastmodifier = ?, lastmodifytime = ? "
					+ "where guid = ?", param);
		} catch (DAOException e) {
			throw new FileStorageException("update file header error.", e);
		}
	}

	@Override
	public int getRowCount(String dsName, String sql) {
		try {
			// The caller's SQL is wrapped as a derived table named t, so any select can be
			// counted: select * from x becomes select count(*) from (select * from x) t.
			Object count = new BaseDAO(dsName).executeQuery("select count(*) from (" + sql + ") t", new ColumnProcessor());
			return ((Number) count).intValue();
		} catch (DAOException e) {
			throw new FileStorageException("count rows error.", e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<NCFileVO> getNCFileVOs(String dsName, String sql, BaseProcessor processor) {
		try {
			// Both the SQL and the row mapping come from the caller; the cast assumes the
			// processor yields NCFileVO rows.
			return (List<NCFileVO>) new BaseDAO(dsName).executeQuery(sql, processor);
		} catch (DAOException e) {
			throw new FileStorageException("query document files error.", e);
		}
	}
}
