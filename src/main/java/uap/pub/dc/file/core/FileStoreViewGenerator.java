/*
 * Builds an IFileStoreView from configuration by loading a factory class and handing it the
 * parameters. The three overloads chain together: a FileUploadConf supplies the class name and
 * params, Class.forName loads that name, and the class is checked and then instantiated through
 * its no-argument constructor. Each overload logs an exception and rethrows it, so one failure is
 * logged once for every overload it passes through.
 */
package uap.pub.dc.file.core;

import java.util.Map;

import nc.bs.logging.Logger;

import uap.pub.dc.file.upload.FileUploadConf;

/**
 * 
 * 文档仓库View生成器
 */
public class FileStoreViewGenerator {
	/**
	 * 根据"文档仓库View"配置生成相应的"文档仓库View"
	 * 
	 * @param fileStoreConf
	 * @return
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(FileUploadConf fileStoreConf) throws Exception {
		IFileStoreView view = null;
		try {
			String factoryClsName = fileStoreConf.getFileStoreViewFactoryClsName();
			Map<String, String> params = fileStoreConf.getAllParams();
			view = generatorFileStoreView(factoryClsName, params);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			throw e;
		}
		return view;
	}

	/**
	 * 根据"View工厂名称","初始化参数"，生成相应的"IFileStoreView"
	 * 
	 * @param fileStoreViewFactoryClsName
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(String fileStoreViewFactoryClsName, Map<String, String> params)
			throws Exception {
		IFileStoreView view = null;
		try {
			Class<?> cls = Class.forName(fileStoreViewFactoryClsName);
			view = generatorFileStoreView(cls, params);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			throw e;
		}
		return view;
	}

	/**
	 * 根据"View工厂类型","初始化参数"，生成相应的"IFileStoreView"
	 * 
	 * @param fileStoreViewFactoryCls
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(Class<?> fileStoreViewFactoryCls, Map<String, String> params)
			throws Exception {
		IFileStoreView view = null;
		try {
			// Rejects any class that does not implement IFileStoreViewFactory before instantiating
			// it; the message names both the interface and the rejected class.
			if (!IFileStoreViewFactory.class.isAssignableFrom(fileStoreViewFactoryCls)) {
				String clsName = IFileStoreViewFactory.class.getName();
				throw new Exception("must implements " + clsName + ":" + fileStoreViewFactoryCls.getName());
			}
			IFileStoreViewFactory factory = (IFileStoreViewFactory) fileStoreViewFactoryCls.newInstance();
			// The factory receives the params map unchanged, and its view is returned with no
			// further calls made on it.
			view = factory.createfileStoreView(params);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			throw e;
		}
		return view;
	}
}
