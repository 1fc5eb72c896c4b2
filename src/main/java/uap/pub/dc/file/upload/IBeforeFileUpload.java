package uap.pub.dc.file.upload;

import java.io.Serializable;
import java.util.Map;

/**
 * 文件上传前服务调用接口
 *
 */
public interface IBeforeFileUpload {
	/**
	 * 文件操作前验证
	 * @param filePath 文件路径
	 * @param opr 文件操作（上传、下载、删除、）
	 * @param params 参数设置
	 * @return true:验证通过，false:验证不通过
	 * @throws Exception
	 */
	boolean beforeFileUpload(String filePath, FileUploadOpr opr, Map<String,Serializable > params) throws Exception;
}
