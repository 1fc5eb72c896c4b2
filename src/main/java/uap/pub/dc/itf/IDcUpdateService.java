package uap.pub.dc.itf;

import nc.bs.dao.DAOException;

public interface IDcUpdateService {
	
	/**
	 * 维护vo
	 * 
	 * @param dsName
	 */
	public String update(String dsName, String where, int batchSize) throws DAOException;

	
	/**
	 * 获取当前vo表的 总行数
	 * 
	 * @param dsName
	 * @throws DAOException
	 */
	public int getTotalRowCount(String dsName) throws DAOException;


	/**
	 * 获取更新至版本表中的总行数
	 * @param dsName
	 * @throws DAOException
	 */
	public int getUpdatedCount(String dsName) throws DAOException;

}
