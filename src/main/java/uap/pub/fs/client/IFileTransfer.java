package uap.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderCollection;
import uap.pub.fs.domain.basic.FileHeaderCombineModel;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.IFileStorageConst;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.IFileStorageExt;

/**
 * File storage operations a client calls; implementers also inherit the constants of
 * IFileStorageConst.
 */
public interface IFileTransfer extends IFileStorageConst {

	/**
	 * 
	 * 按id查询FileHeader
	 * 
	 * @param ids
	 */
	FileHeader[] queryHeader(String... ids);

	/**
	 * 
	 * 按设定条件查询FileHeader
	 * 
	 * @param exts
	 */
	FileHeader[] queryHeaders(IFileStorageExt... exts);
	
	/**
	 * 按id查询FileHeader组合模型
	 * 
	 * @param ids
	 */
	FileHeaderCombineModel[] queryHeaderCombModel(String... ids);
	
	/**
	 * Same result type as the id-based overload, but headers are chosen by extension conditions,
	 * as in queryHeaders(IFileStorageExt...).
	 */
	FileHeaderCombineModel[] queryHeaderCombModel(IFileStorageExt... exts);

	/**
	 * 
	 * 查询FileHeader属性
	 * 
	 * @return IFileStorageExt[]
	 */
	IFileStorageExt[] queryExtProps(FileHeader... fileheader);

	/**
	 * Overload that takes file ids instead of FileHeader objects.
	 */
	IFileStorageExt[] queryExtProps(String... fileid);

	/**
	 * 
	 * 上传文件--查询上传目录下已有文件
	 * 
	 * @param name
	 *            文件名
	 * @param filedata
	 *            文件内容
	 * @param isCover
	 *            1.文相同,内容不同覆盖, 2.文件名 ,内容相同,放弃上传,返回原有 3.新文件,上传

	 */
	@Deprecated
	FileHeader upload(String name, InputStream filedata, boolean isCover,
			int uploadMode, IFileStorageExt... exts);

	/**
	 * 
	 * 上传文件--指定目录上传下已有文件
	 * 
	 * @param bucket
	 *            目录
	 * @param filedata
	 *            文件内容
	 * @param isCover
	 *            1.文相同,内容不同覆盖, 2.文件名 ,内容相同,放弃上传,返回原有 3.新文件,上传
	 */
	FileHeader upload(String bucket, String name, InputStream filedata,
                      boolean isCover, int uploadMode, IFileStorageExt... exts);

	/**
	 * 上传文件新版本文件
	 * 
	 * @param name
	 * @param fileHeaderId
	 * @param filedata
	 */
	FileHeader uploadNewVersionFile(String name, String fileHeaderId,
			InputStream filedata);

	/**
	 * 保存文件到文件系统.
	 * 
	 * @param fileheader
	 * @param filedata
	 * @return 保存的文件信息.
	 */
	FileHeader update(FileHeader fileheader, InputStream filedata,
			IFileStorageExt... exts);

	/**
	 * 
	 * 下载文件--按id下载
	 * 
	 * @param fileid
	 * @param outStream
	 */
	void download(String fileid, OutputStream outStream);

	/**
	 * 下载文件--按id下载
	 * 
	 * @param fileid
	 * @param outStream
	 * @param start
	 * @param end
	 */
	void download(String fileid, OutputStream outStream, long start,
			long end);

	/**
	 * 
	 * 下载文件--按版本号下载
	 * 
	 * @param version
	 * @param outStream
	 */
	void download(FileVersion version, OutputStream outStream);

	/**
	 * 下载文件--按版本号下载 指定文件的范围
	 * 
	 * @param version
	 * @param outStream
	 * @param start
	 * @param end
	 */
	void download(FileVersion version, OutputStream outStream, long start,
			long end);

	/**
	 * 根据存储ID删除文件
	 * 
	 * @param fileid
	 */
	void remove(String fileid);

	/**
	 * 
	 * 删除文件
	 * 
	 * @param version
	 */
	void remove(FileVersion version);

	/**
	 * 复制文件
	 * 
	 * @param srcid
	 * @param newname
	 */
	FileHeader copy(String srcid, String newname, IFileStorageExt... exts);

	/**
	 * 复制文件
	 * 
	 * @param srcid
	 * @param destdir
	 * @param newname
	 */
	FileHeader copy(String srcid, String destdir, String newname,
			IFileStorageExt... exts);

	/**
	 * 
	 * 判断文件是否存在
	 * 
	 * @param common_path
	 */
	boolean exist(String common_path);

	/**
	 * 重命名文件
	 * 
	 * @param fileheaderid
	 * @param newName
	 */
	void rename(String fileheaderid, String newName);

	/**
	 * 分页查询文件信息
	 * 
	 * @param param
	 * @param pageindex
	 * @param pagesize
	 * @param sortcode
	 * @param desc
	 */
	FileHeaderCollection queryHeaders(QueryParams param, int pageindex,
			int pagesize, String sortcode, boolean desc);

	/**
	 * 当前文件下所有用版本
	 * 
	 * @param fileheaderid
	 */
	FileVersion[] queryVersions(String... fileheaderid);



	/**
	 * 查询图片文件缩略图
	 * 
	 * @param width
	 * @param height
	 * @param fileheaderid
	 */
	ImageThumbnail[] queryImageThumbnails(int width, int height,
			String... fileheaderid);

	boolean uploadFileForFipJl(String bucket, String fileName, InputStream filedata,
							   boolean isCover, int options, String filePath);

	/**
	 * The fendetor* methods address a file by bucket, folder path and file name, not by
	 * FileHeader id.
	 */
	boolean fendetorUploadFile(String bucket, String fileName,
			InputStream filedata, boolean isCover,
			int overwriteVersionOptions, String filePath);

	void fendetorDownload(String bucket, String filePath,
			OutputStream filedata, String fileName);

	void fendetorRemove(String bucket, String filePath,
			String fileName);

	NCCFsFileVo[] fendetorQueryNCCFsFileVosByClause(String condition);

	void MoveFile(String bucket, String oldFilePath,
			String newFilePath, String fileName);

	/**
	 * Every named remote file is written into the same single output stream.
	 */
	void downloadFiles(String[] remoteFileNames, OutputStream filedata);

	Map queryConfig(FileBaseVO param);

}
