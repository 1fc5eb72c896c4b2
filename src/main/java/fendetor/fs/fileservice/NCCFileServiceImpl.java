/*
 * Reads and writes the file records of table bap_fs_nccfile through BaseDAO, with a new DAO for
 * each call. Fixed where clauses go through the private query and delete helpers, which prefix the
 * select or delete statement and bind the values in order. Inserts, updates and free conditions
 * use the DAO's VO methods. Each DAOException is rethrown as a DbException that keeps its message.
 */
package fendetor.fs.fileservice;

import java.util.Collection;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.BeanListProcessor;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

/**
 * The records of the path-addressed files (table bap_fs_nccfile), one a stored file, addressed by
 * its path and name.
 */
public class NCCFileServiceImpl implements INCCFileService {

	/**
	 * This is the query prefix; each caller appends a where clause whose ? marks are bound in
	 * order by params.
	 */
	private static final String SELECT = "select * from bap_fs_nccfile where ";

	@Override
	public String insertFTPFile(NCCFsFileVo filevo) throws DbException {
		try {
			return new BaseDAO().insertVO(filevo);
		} catch (DAOException e) {
			throw new DbException("insert file record error: " + e.getMessage(), e);
		}
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVo(String filepath) throws DbException {
		return query("filepath = ? order by filename", filepath);
	}

	@Override
	public boolean updateFTPFile(NCCFsFileVo filevo) throws DbException {
		try {
			// True when the update touched at least one row, false when no record matched the VO's
			// key.
			return new BaseDAO().updateVO(filevo) > 0;
		} catch (DAOException e) {
			throw new DbException("update file record error: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean deleteFTPFile(String filepath) throws DbException {
		return delete("filepath = ?", filepath);
	}

	@Override
	public boolean deleteFilebyPathAndName(String filepath, String filename) throws DbException {
		return delete("filepath = ? and filename = ?", filepath, filename);
	}

	@Override
	public boolean deleteFilebyPathAndNameAndStoretype(String filepath, String filename, String storetype)
			throws DbException {
		return delete("filepath = ? and filename = ? and storetype = ?", filepath, filename, storetype);
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVo(String filepath, String filename) throws DbException {
		return query("filepath = ? and filename = ?", filepath, filename);
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVoPK(String pk) throws DbException {
		return query("pk_nccfile = ?", pk);
	}

	/**
	 * The path is written with separtor between its folders; the records keep "/".
	 */
	@Override
	public NCCFsFileVo[] queryFtpFileVo(String filepath, String filename, String separtor) throws DbException {
		// For example, filepath a\b\c with separtor \ becomes a/b/c before the lookup; a null path
		// or a null separator is passed on unchanged.
		return queryFtpFileVo(filepath == null || separtor == null ? filepath : filepath.replace(separtor, "/"),
				filename);
	}

	@Override
	public NCCFsFileVo[] queryFileByPath(String filepath) throws DbException {
		return queryFtpFileVo(filepath);
	}

	@Override
	@SuppressWarnings("unchecked")
	public NCCFsFileVo[] queryFileByCondition(String condition) throws DbException {
		try {
			// The condition is used exactly as given as the where clause, with no bound
			// parameters.
			Collection<NCCFsFileVo> files = new BaseDAO().retrieveByClause(NCCFsFileVo.class, condition);
			return files.toArray(new NCCFsFileVo[0]);
		} catch (DAOException e) {
			throw new DbException("query file records error: " + e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private NCCFsFileVo[] query(String where, String... values) throws DbException {
		try {
			// BeanListProcessor maps each row onto an NCCFsFileVo, and the list is copied into an
			// array.
			List<NCCFsFileVo> files = (List<NCCFsFileVo>) new BaseDAO().executeQuery(SELECT + where,
					params(values), new BeanListProcessor(NCCFsFileVo.class));
			return files.toArray(new NCCFsFileVo[0]);
		} catch (DAOException e) {
			throw new DbException("query file records error: " + e.getMessage(), e);
		}
	}

	private boolean delete(String where, String... values) throws DbException {
		try {
			// True only if at least one row was deleted, so a path with no records gives false
			// rather than an error.
			return new BaseDAO().executeUpdate("delete from bap_fs_nccfile where " + where, params(values)) > 0;
		} catch (DAOException e) {
			throw new DbException("delete file records error: " + e.getMessage(), e);
		}
	}

	private SQLParameter params(String... values) {
		SQLParameter param = new SQLParameter();
		// Values bind in the order given, so their count and order must match the ? marks of the
		// clause.
		for (String value : values) {
			param.addParam(value);
		}
		return param;
	}
}
