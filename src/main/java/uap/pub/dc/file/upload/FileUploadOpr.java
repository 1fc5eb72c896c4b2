package uap.pub.dc.file.upload;

/**
 * 文件操作定义
 */
public enum FileUploadOpr {
	/**上传文件**/
	UPLOAD_FILE,
	/**下载文件**/
	DOWNLOAD_FILE,
	/**删除文件**/
	DELETE_FILE
}
