/*
 * Static lookups of the file storage's service interfaces through NCLocator. Each getter asks the
 * locator again on every call, and this class caches nothing, so callers receive whatever the
 * locator returns at that moment.
 */
package uap.pub.fs.util;

import nc.bs.framework.common.NCLocator;

import uap.pub.fs.log.service.ILogQueryService;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import uap.pub.fs.meta.service.IFileMetaStorageService;
import uap.pub.fs.module.service.IModuleQueryService;
import uap.pub.fs.prop.service.IReadPropService;
import uap.pub.fs.storage.service.IFileStorageService;

/**
 * Looks up the services of the file storage.
 */
public class FsServiceUtil {

	public static IFileStorageService getFsService() {
		return NCLocator.getInstance().lookup(IFileStorageService.class);
	}

	public static IFileMetaStorageService getMetaStorageService() {
		return NCLocator.getInstance().lookup(IFileMetaStorageService.class);
	}

	public static IFileMetaQueryService getMetaQueryService() {
		return NCLocator.getInstance().lookup(IFileMetaQueryService.class);
	}

	public static IModuleQueryService getModuleQueryService() {
		return NCLocator.getInstance().lookup(IModuleQueryService.class);
	}

	public static IReadPropService getReadPropService() {
		return NCLocator.getInstance().lookup(IReadPropService.class);
	}

	public static ILogQueryService getLogQueryService() {
		return NCLocator.getInstance().lookup(ILogQueryService.class);
	}
}
