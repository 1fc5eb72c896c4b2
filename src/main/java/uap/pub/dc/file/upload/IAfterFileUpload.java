package uap.pub.dc.file.upload;

import java.io.Serializable;
import java.util.Map;

/**
 * 文件操作完成后服务调用接口
 *
 */
public interface IAfterFileUpload {
	/**
	 * 文件操作完成后调用
	 * @param filePath 文件路径
	 * @param opr 文件操作（上传、下载、删除、）
	 * @param params 参数设置
	 * @throws Exception
	 */
	Serializable afterFileUpload(String filePath, FileUploadOpr opr, Map<String, Serializable> params) throws Exception;
}
