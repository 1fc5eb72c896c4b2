package uap.pub.dc.file.upload;

/**
 * 文件路径转换服务类接口
 *
 */
public interface IFilePathConverter {
	/**
	 * 文件路径转换服务方法
	 * @param filePath 源文件路径
	 * @return 转换后的路径
	 */
	String convertFilePath(String filePath);
}
