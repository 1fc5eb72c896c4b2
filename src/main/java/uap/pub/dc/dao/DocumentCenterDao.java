/*
 * Reads document-center records (files, categories and versions) as value objects from one data
 * source. The unpaged reads go through a BaseDAO that getBaseDao builds on each call. The row
 * count and the paged file query instead build SQL over sm_document_file and pass it, with dsName,
 * to the file storage service from FsDbUtils. Condition strings are raw SQL where-clauses without
 * the leading keyword, and an empty one means no filter.
 */
package uap.pub.dc.dao;

import java.util.Collection;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.jdbc.framework.processor.BaseProcessor;
import nc.jdbc.framework.processor.BeanListProcessor;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.DBUtil;
import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.util.FsDbUtils;

/**
 * 文档中心DAO<br/>
 * sm_document_file,sm_document_category,sm_document_version
 */
public class DocumentCenterDao {

	/** 文件信息表 */
	public static final String DOCUMENT_FILE = "sm_document_file";

	/** 文件类别信息表 */
	public static final String DOCUMENT_CATEGORY = "sm_document_category ";

	/** 文件版本信息表 */
	public static final String DOCUMENT_VERSION = "sm_document_version";


	/**
	 * Data source name. When it is null or empty, BaseDAO's default data source is used; the value
	 * is still passed as-is to DBUtil and the file storage service.
	 */
	private String dsName;

	public DocumentCenterDao(String dsName) {
		this.dsName = dsName;
	}

	public List<NCFileVO> getAllFileVOs() throws DAOException {
		BaseDAO dao = getBaseDao();
		Collection result = dao.retrieveAll(NCFileVO.class);
		return (List<NCFileVO>) result;
	}

	/**
	 * Wraps the optional where-clause in a full select over the file table, not in a count query;
	 * the service gets that select and dsName and produces the count.
	 */
	public int getRowCount(String whereSql) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from sm_document_file ");
		if (!StringUtils.isEmpty(whereSql)) {
			sb.append(" where ").append(whereSql);
		}
		return FsDbUtils.getFileStorageService().getRowCount(dsName, sb.toString());
	}

	/**
	 * An empty condition falls back to retrieveAll, so both null and "" return every file record.
	 */
	public List<NCFileVO> getFileVOsByCondition(String condition) throws DAOException {
		if (StringUtils.isEmpty(condition)) {
			return getAllFileVOs();
		} else {
			BaseDAO dao = getBaseDao();
			Collection result = dao.retrieveByClause(NCFileVO.class, condition);
			return (List<NCFileVO>) result;
		}
	}

	public List<NCFileVO> getFileVOsByCondition(String condition, int currPage, int pageSize) throws DAOException {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from sm_document_file ");
		if (!StringUtils.isEmpty(condition)) {
			sb.append(" where ").append(condition);
		}
		// Ordering on the primary key gives each row a fixed position, so consecutive pages line
		// up.
		sb.append(" order by pk_file asc ");
		int dBType = DBUtil.getDBType(dsName);
		String pagedSQL;
		// A page number or page size below 1 turns paging off and returns every matching row.
		if (currPage < 1 || pageSize < 1) {
			pagedSQL = sb.toString();
		} else {
			// Sets 1-based row bounds for the page; for example, currPage 3 with pageSize 20 gives
			// rows 41 to 60.
			int fromIndex = pageSize * (currPage - 1) + 1;
			int toIndex = pageSize * currPage;
			pagedSQL = DBUtil.genPageSQL(sb.toString(), dBType, fromIndex, toIndex);
		}
		BaseProcessor processor = new BeanListProcessor(NCFileVO.class);
		return FsDbUtils.getFileStorageService().getNCFileVOs(dsName, pagedSQL, processor);
	}

	public List<FileCategoryVO> getAllCategoryVOs() throws DAOException {
		BaseDAO dao = getBaseDao();
		Collection result = dao.retrieveAll(FileCategoryVO.class);
		return (List<FileCategoryVO>) result;
	}

	public List<FileVersionVO> getAllVersionVOs() throws DAOException {
		BaseDAO dao = getBaseDao();
		Collection result = dao.retrieveAll(FileVersionVO.class);
		return (List<FileVersionVO>) result;
	}

	public List<FileVersionVO> getVersionVOsByCondition(String condition) throws DAOException {
		if (StringUtils.isEmpty(condition)) {
			return getAllVersionVOs();
		} else {
			BaseDAO dao = getBaseDao();
			Collection result = dao.retrieveByClause(FileVersionVO.class, condition);
			return (List<FileVersionVO>) result;
		}
	}

	private BaseDAO getBaseDao() {
		BaseDAO dao = null;
		if (StringUtils.isEmpty(dsName)) {
			dao = new BaseDAO();
		} else {
			dao = new BaseDAO(dsName);
		}
		return dao;
	}

}
