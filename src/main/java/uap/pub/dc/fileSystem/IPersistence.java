package uap.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * FileStoreView接口在文件持久化层的适配
 * 
 */
public interface IPersistence {

	/**
	 * 根据待下载的文件的信息将文件读取输出
	 * 
	 * @param fileVO 待下载的文件信息
	 * @param output 输出流
	 * @throws Exception
	 */
	Object download(Serializable fileVO, OutputStream output) throws Exception;

	/**
	 * 设置meta所在的数据源名称
	 * 
	 * @param dcDsName_Meta
	 */
	void setMetaDsName(String dcDsName_Meta);

	/**
	 * 获取meta所在的数据源名称
	 * 
	 * @return meta所在的数据源名称
	 */
	String getMetaDsName();
}
