/*
 * Serializable result of IAttachConfigReader.getAttachUpDownConfigVO: a flag for whether the
 * default action is on, and a map from ID to AttachStorageConfigVO. The setter stores the given
 * map itself, and the field stays null until it is set.
 */
package nc.pub.attachment.config.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * 上传下载的返回
 */
public class AttachUpDownConfigVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private boolean isOpenDedafaultAction;//是否打开默认
	private Map<String, AttachStorageConfigVO> map;// 将对应的扩展参数放入MAP中根据ID去查找不同的存储逻辑，比如：V65 还有其它的
	
	public boolean isOpenDedafaultAction() {
		return isOpenDedafaultAction;
	}

	public void setOpenDedafaultAction(boolean isOpenDedafaultAction) {
		this.isOpenDedafaultAction = isOpenDedafaultAction;
	}

	public Map<String, AttachStorageConfigVO> getMap() {
		return map;
	}

	public void setMap(Map<String, AttachStorageConfigVO> map) {
		this.map = map;
	}

}
