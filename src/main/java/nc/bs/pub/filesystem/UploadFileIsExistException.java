/*
 * A BusinessException subtype, with constructors taking no message or one message.
 */
package nc.bs.pub.filesystem;

import nc.vo.pub.BusinessException;

/**
 * 当上传文件位置已经存在该文件时，抛出此异常
 */
public class UploadFileIsExistException extends BusinessException {
	private static final long serialVersionUID = 1L;
	public UploadFileIsExistException() {
		
	}
	public UploadFileIsExistException(String msg) {
		super(msg);
	}

}
