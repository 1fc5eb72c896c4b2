/*
 * Serializable bean describing one storage option by three strings: a unique code, the operation
 * access class and the download extension class. AttachUpDownConfigVO keeps these in a map keyed
 * by ID.
 */
package nc.pub.attachment.config.vo;

import java.io.Serializable;

/**
 * RIA附件初始化构造
 */
public class AttachStorageConfigVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String uniqcode;// ：只适用按钮的
	private String actionImp;// 操作类访问接口
	private String downloadImp;// 文件下载扩展接口

	public String getUniqcode() {
		return uniqcode;
	}

	public void setUniqcode(String uniqcode) {
		this.uniqcode = uniqcode;
	}

	public String getActionImp() {
		return actionImp;
	}

	public void setActionImp(String actionImp) {
		this.actionImp = actionImp;
	}

	public String getDownloadImp() {
		return downloadImp;
	}

	public void setDownloadImp(String downloadimp) {
		this.downloadImp = downloadimp;
	}



}
