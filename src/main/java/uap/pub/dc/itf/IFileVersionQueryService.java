/*
 * Declares lookups of file version records in a named data source: by version key, by condition,
 * or by a full SQL statement.
 */
package uap.pub.dc.itf;

import nc.vo.pub.BusinessException;

import uap.pub.dc.vo.FileVersionVO;

public interface IFileVersionQueryService {

  public FileVersionVO queryByPK(String dsName, String pkVersion) throws BusinessException;

  public FileVersionVO[] queryByCondition(String dsName, String condition) throws BusinessException;

  public FileVersionVO[] queryByAllSQL(String dsName, String sql) throws BusinessException;
}
