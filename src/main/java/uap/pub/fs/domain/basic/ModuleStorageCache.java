/*
 * Process-wide cache of ModuleVO records keyed by code, loaded from the module query service when
 * the single instance is built.
 */
package uap.pub.fs.domain.basic;

import java.util.HashMap;
import java.util.Map;

import uap.pub.fs.module.service.IModuleQueryService;
import uap.pub.fs.util.FsServiceUtil;

/**
 * 缓存各个子模块的相关配置信息
 * 
 *
 */
public class ModuleStorageCache {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built cache to other
	 * threads.
	 */
	private static volatile ModuleStorageCache moduleCache = null;

	private Map<String, ModuleVO> moduleMap = new HashMap<String, ModuleVO>();

	private IModuleQueryService moduleQueryService = null;

	/**
	 * Modules sharing a code overwrite each other, the last in the array winning; a null or empty
	 * result leaves the map empty.
	 */
	private ModuleStorageCache() {
		ModuleVO[] moduleVOs = getModuleQueryService().getAllModules();
		if (moduleVOs != null && moduleVOs.length > 0) {
			for (ModuleVO moduleVO : moduleVOs) {
				moduleMap.put(moduleVO.getCode(), moduleVO);
			}
		}
	}

	public static ModuleStorageCache getInstance() {
		if (moduleCache == null) {
			synchronized (ModuleStorageCache.class) {
				if (moduleCache == null) {
					moduleCache = new ModuleStorageCache();
				}
			}
		}
		return moduleCache;
	}

	private IModuleQueryService getModuleQueryService() {
		if (moduleQueryService == null) {
			moduleQueryService = FsServiceUtil.getModuleQueryService();
		}
		return moduleQueryService;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public ModuleVO getModuleByCode(String moduleId) {
		return this.moduleMap.get(moduleId);
	}

	/**
	 * Drops the instance only; the next getInstance call queries all modules again.
	 */
	public static void clear() {
		moduleCache = null;
	}
}
