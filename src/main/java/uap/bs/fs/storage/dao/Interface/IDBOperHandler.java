/*
 * Declares the database operations the file-storage layer relies on. These are generic reads,
 * writes and deletes keyed by a value-object class, row counts, raw SQL queries handed to a
 * ResultSetProcessor, and file-metadata steps that take a FileHeader, FileBody and extension
 * records together. Implementations also carry a data-source name through setDsName and getDsName,
 * while execQuerySQL is the only method that takes a data source per call.
 */
package uap.bs.fs.storage.dao.Interface;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import nc.bs.dao.DAOException;
import nc.jdbc.framework.processor.ResultSetProcessor;

import uap.bs.fs.storage.dao.FileStorageDBException;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileRelatedInfo;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.imex.service.ImExStoreExt;

/**
 * 数据库操作接口
 * 
 */
public interface IDBOperHandler {

    /**
     * Results come back as Object[] and the Class parameter is raw, so callers must cast each
     * element to cls themselves, with no compile-time check that the two match. Like getByClause,
     * this declares DAOException.
     */
    public Object[] get(Class cls, String[] keyName, String[] fields) throws DAOException;

    /**
     * Takes the same two inputs as loadByClause but in the opposite order and with a declared
     * DAOException, so the String and Class positions must not be swapped by analogy between the
     * two.
     */
    public Object[] getByClause(Class cls, String sCondition) throws DAOException;

    /**
     * clstrTS is passed separately from fields and valueObjs. Like removeByClause, update and add,
     * this method declares no checked exception, so any failure it reports can reach callers only
     * as an unchecked exception.
     */
    public Object[] updateAttrs(Class cls, Object[]valueObjs, String[] fields, String clstrTS);

    public void removeByClause(Class cls, String clstr);

    public Object[] update(Class cls, Object[] domains);

    public Object[] add(Class cls, Object[] domains);

    /**
     * 
     * @param sCondition 条件
     * @param clz 对象类型
     */
    @SuppressWarnings("unchecked")
    public Object[] loadByClause(String sCondition, Class clz);

    /**
     * 获取记录总数
     * 
     * @param tableName
     * @param strWhere
     * @return
     * @throws Exception
     */
    public int getRecordCount(String tableName, String strWhere) throws Exception;

    /**
     * 执行查询
     * 
     * @param strWhere
     * @param tableName
     * @param rsp
     * @return
     * @throws Exception
     */
    public Object execQuery(String strWhere, String tableName, ResultSetProcessor rsp) throws Exception;

    /**
     * 执行查询sql
     * 
     * @param sql
     * @param dsName
     * @param processor
     * @return
     */
    public Collection execQuerySQL(String sql, String dsName, ResultSetProcessor processor)
            throws FileStorageDBException;

    /**
     * 获取记录总数
     * 
     * @param tableName
     * @param strWhere
     * @return
     */
    public int getRowCount(final String tableName, final String strWhere) throws FileStorageDBException;

    /**
     * 查询文件数量
     * 
     * @param params
     * @return
     */
    public int getRowCount(QueryParams params);

    /**
     * 获取产品与业务相关的文件信息
     * 
     * @param fileClsfy
     * @param module
     * @return
     * @throws FileStorageDBException
     */
    public FileRelatedInfo getFileRelatedInfo(String fileClsfy, String module) throws FileStorageDBException;

    /**
     * 插入关联信息
     * 
     * @param map
     * @throws FileStorageDBException
     */
    public void insertExtObjets(Map<String, IFileStorageExt[]> map) throws FileStorageDBException;

    /**
     * 文件存储字段更新
     * 
     * @param header
     * @param body
     * @param allDeletesExtinfo 需要进行删除的扩展信息
     * @throws FileStorageDBException
     */
    public void insertFileMeta(final FileHeader header, final FileBody body, final ImExStoreExt[] allDeletesExtinfo)
            throws FileStorageDBException;

    /**
     * 已存在文件处理
     * 
     * @param header
     * @param body
     * @param allDeletesExtinfo
     * @throws FileStorageDBException
     */
    public void deleteExistMeta(final FileHeader header, final FileBody body,
            final ImExStoreExt[] allDeletesExtinfo) throws FileStorageDBException;

    /**
     * 插入业务对象
     * 
     * @param objects 表中的行
     * @throws FileStorageDBException
     */
    public void insertObject(final List objects, final boolean isNew) throws FileStorageDBException;

    /**
     * Sets the data-source name the implementation keeps as state, unlike execQuerySQL, which
     * receives its data source as an argument.
     */
    public void setDsName(String dsName);

    /**
     * Reads back the data-source name kept through setDsName.
     */
    public String getDsName();
}
