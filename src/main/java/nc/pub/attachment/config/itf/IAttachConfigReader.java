/*
 * Supplies attachment configuration: the default upload/download setup with its ID-keyed storage
 * map, plus two string-keyed maps of panel entries, one for plain buttons and one for extension
 * tab panels.
 */
package nc.pub.attachment.config.itf;

import java.util.Map;

import nc.pub.attachment.config.vo.AttachAttrTabPnlStrVO;
import nc.pub.attachment.config.vo.AttachPnlExtBtnStrVO;
import nc.pub.attachment.config.vo.AttachUpDownConfigVO;

public interface IAttachConfigReader {
	
	/**
	 * descrption:RIA附件默认构造
	 * return: AttachUpDownConfigVO
	 */
	AttachUpDownConfigVO getAttachUpDownConfigVO();
	
	/**
	 * 描述:普通按钮加载
	 * @return Map<String,AttachPnlExtBtnStrVO>
	 */
	Map<String,AttachPnlExtBtnStrVO>  getAttachPnlExtBtnMap();
	
	/**
	 * 描述:扩展按钮及加载
	 * @return Map<String,AttachAttrTabPnlStrVO>
	 */
	Map<String,AttachAttrTabPnlStrVO>  getAttachAttrTabPnlMap();
	

}
