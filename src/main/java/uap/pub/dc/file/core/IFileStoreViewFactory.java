package uap.pub.dc.file.core;

import java.util.Map;

/**
 * 文档仓库操作接口工厂<br/>
 * 应用提供自己的实现类<br/>
 * 接口实现类可以使用无参数的构造方法<br/>
 */
public interface IFileStoreViewFactory {

	/**
	 * 创建文件仓库view对象
	 * 
	 * @param params
	 * @return
	 */
	public IFileStoreView createfileStoreView(Map<String, String> params);

}
