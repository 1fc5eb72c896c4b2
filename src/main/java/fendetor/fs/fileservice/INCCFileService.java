package fendetor.fs.fileservice;

import nc.jdbc.framework.exception.DbException;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

public interface INCCFileService {
	
	/**
	 * 插入文件
	 * 
	 * @param filevo
	 * @throws DbException
	 */
	public String insertFTPFile(NCCFsFileVo filevo) throws DbException;

	
	/**
	 * 查询所有的文件
	 * @param filepath
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFtpFileVo(String filepath) throws DbException;
	
	/**
	 * 更新文件
	 * 
	 * @param filevo
	 * @throws DbException
	 */
	public boolean updateFTPFile(NCCFsFileVo filevo) throws DbException;

	/**
	 * 删除路径下的所有文件
	 * 
	 * @param filepath
	 * @throws DbException
	 */
	public boolean deleteFTPFile(String filepath) throws DbException;

	/**
	 * 根据文件路径和文件名 删除
	 * @param filepath
	 * @param filename
	 * @throws DbException 
	 */
	public boolean deleteFilebyPathAndName(String filepath, String filename) throws DbException;

	
	/**
	 * 根据文件路径和文件名 和类型 删除
	 * @param filepath
	 * @param filename
	 * @param storetype 
	 * @throws DbException 
	 */
	public boolean deleteFilebyPathAndNameAndStoretype(String filepath, String filename, String storetype) throws DbException;


	

	/**
	 * 查询路径下文件
	 * 
	 * @param filepath
	 * @param filename
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFtpFileVo(String filepath, String filename) throws DbException;
	
	/**
	 * 根据PK查询信息
	 * @param pk
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFtpFileVoPK(String pk) throws DbException;
	
	/**
	 * 查询路径下文件
	 * 
	 * @param filepath
	 * @param filename
	 * @param separtor
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFtpFileVo(String filepath, String filename,String separtor) throws DbException;	
	
	/**
	 * 根据路径获取所有文件
	 * @param filepath
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFileByPath(String filepath) throws DbException;
	
	
	/**
	 * 根据条件获取所有文件
	 * @param condition
	 * @return
	 * @throws DbException
	 */
	public NCCFsFileVo[] queryFileByCondition(String condition)
			throws DbException;
}
