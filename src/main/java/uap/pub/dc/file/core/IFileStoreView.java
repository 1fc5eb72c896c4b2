package uap.pub.dc.file.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * 文档仓库操作接口<br/>
 * 应用提供自己的实现类
 */
public interface IFileStoreView {

	/**
	 * In AbstractFileStoreView this only records the params and marks the view opened.
	 */
	public void openConnection(Map<String, String> params) throws Exception;

	/**
	 * In AbstractFileStoreView this drops the connection params and marks the view closed.
	 */
	public void closeConnection() throws Exception;

	/**
	 * 写文档<br/>
	 * 根据content(源数据流)和targetFullFilePath(目标文件路径)里将内容写入文件仓库，对于文件已存在的情况，通过fileExistOperMode来指定<br/>
	 * 
	 * @param content
	 * @param targetFullFilePath 全路径，示例:/2016/11/p1.docx,/2016/11/excel
	 * @param fileExistOperMode
	 * @throws Exception
	 */
	public void writeFile(InputStream content, String targetFullFilePath, FileExistOperMode fileExistOperMode)
			throws Exception;

	/**
	 * 判断是否支持文件已存在的操作
	 * 
	 * @param fileExistOperMode
	 * @return
	 */
	public boolean isSupportFileExistOperMode(FileExistOperMode fileExistOperMode);

	/**
	 * 读取文件内容到out
	 * 
	 * @param filePath 全路径
	 * @param out
	 * @throws Exception
	 */
	public void readFile(String filePath, OutputStream out) throws Exception;

	public void readFile(String filePath, OutputStream out, long startPos) throws Exception;

	public void readFile(String filePath, OutputStream out, long startPos, long browseLen) throws Exception;

	public InputStream openInputStream(String filePath) throws Exception;

	/**
	 * 获取子文件列表
	 * 
	 * @param filePath 全路径
	 * @return
	 * @throws Exception
	 */
	public List<String> listChildFile(String filePath) throws Exception;

	/**
	 * @param filePath 全路径
	 * @return
	 * @throws Exception
	 */
	public boolean isDirectory(String filePath) throws Exception;

	/**
	 * @param filePath 全路径
	 * @return
	 * @throws Exception
	 */
	public boolean exists(String filePath) throws Exception;

	/**
	 * @param filePath 全路径
	 * @return
	 * @throws Exception
	 */
	public boolean mkDirs(String filePath) throws Exception;

	/**
	 * @param filePath 全路径
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFile(String filePath) throws Exception;

	/**
	 * @param fromFilePath 全路径
	 * @param toFilePath 全路径
	 * @return
	 * @throws Exception
	 */
	public boolean renameFile(String fromFilePath, String toFilePath) throws Exception;

	/**
	 * AbstractFileStoreView only stores this name and returns it from getUserDataSource.
	 */
	public void setUserDataSource(String dsName);

	public String getUserDataSource();
}
