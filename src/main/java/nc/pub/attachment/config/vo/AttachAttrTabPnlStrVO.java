/*
 * Serializable bean pairing a tab panel's position with the class path that implements it, both as
 * strings; IAttachConfigReader.getAttachAttrTabPnlMap returns these keyed by string.
 */
package nc.pub.attachment.config.vo;

import java.io.Serializable;

/**
 * @描述: 扩展操作VO
 */
public class AttachAttrTabPnlStrVO implements Serializable {

	private static final long serialVersionUID = -1056343395156871534L;
	
	private String pnlorder;//位置
	private String pnlimpcls;//类路径
	public String getPnlorder() {
		return pnlorder;
	}
	public void setPnlorder(String pnlorder) {
		this.pnlorder = pnlorder;
	}
	public String getPnlimpcls() {
		return pnlimpcls;
	}
	public void setPnlimpcls(String pnlimpcls) {
		this.pnlimpcls = pnlimpcls;
	}

}
