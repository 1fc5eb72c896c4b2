/*
 * Permission-point codes for file-system actions; interface fields are implicitly public, static
 * and final constants.
 */
package nc.bs.pub.filesystem;

/**
 * 文件系统对应权限点编码常量
 * 
 */
public interface IFileSystemActionConst
{
	static String UPLOAD = "fs_upload";// 上传文件权限点编码
	static String DOWNLOAD = "fs_download";// 下载文件权限点编码
	static String DELETE = "fs_delete";// 删除文件权限点编码
	static String BROWSE = "fs_browse";// 浏览文件权限点编码
	static String RENAME = "fs_rename";// 重命名文件权限点编码
}
