/*
 * Serializable bean pairing a button code with its command class name;
 * IAttachConfigReader.getAttachPnlExtBtnMap returns these keyed by string.
 */
package nc.pub.attachment.config.vo;

import java.io.Serializable;

public class AttachPnlExtBtnStrVO implements Serializable {

	private static final long serialVersionUID = -726594098050039130L;
	private String btncode;//按钮编码
	private String btnimpcls;//按钮命令
	public String getBtncode() {
		return btncode;
	}
	public void setBtncode(String btncode) {
		this.btncode = btncode;
	}
	public String getBtnimpcls() {
		return btnimpcls;
	}
	public void setBtnimpcls(String btnimpcls) {
		this.btnimpcls = btnimpcls;
	}
	
}
