/*
 * Mutable holder for the selected NCFileVO and an untyped extra object, the same pair that
 * IAttachmentOperation.deleteExtendAtrr accepts. Both start null. Serializing the context also
 * serializes the extra object, which must then be Serializable.
 */
package nc.pub.attachment.config.vo;

import java.io.Serializable;

import nc.vo.pub.filesystem.NCFileVO;

public class AttachMngmntContext implements Serializable {

	private static final long serialVersionUID = -7001825478228897629L;
	
	private NCFileVO selectedFileVO = null;				// 当前选中的文件对应的VO
	/* 额外的上下文数据。
	 * 该私有成员类型为Object，具体含义由特定操作决定。
	 */
	private Object userObj = null;						
	
	public NCFileVO getSelectedFileVO() {
		return selectedFileVO;
	}
	public void setSelectedFileVO(NCFileVO selectedFileVO) {
		this.selectedFileVO = selectedFileVO;
	}
	public Object getUserObj() {
		return userObj;
	}
	public void setUserObj(Object userObj) {
		this.userObj = userObj;
	}
	
	
}
