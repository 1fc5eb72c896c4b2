package uap.pub.fs.meta.service;

import java.util.List;

import nc.jdbc.framework.processor.BaseProcessor;

import uap.pub.dc.vo.NCFileVO;

/**
 * Queries on the data sources of the file storage.
 */
public interface IFileMetaQueryService {

	/**
	 * Number of rows the select statement gives on the data source.
	 */
	int getRowCount(String dsName, String sql);

	List<NCFileVO> getNCFileVOs(String dsName, String sql, BaseProcessor processor);
}
