package uap.pub.fs.util;

import uap.pub.fs.meta.service.IFileMetaQueryService;

/**
 * Database helpers of the file storage.
 */
public class FsDbUtils {

	public static IFileMetaQueryService getFileStorageService() {
		return FsServiceUtil.getMetaQueryService();
	}
}
