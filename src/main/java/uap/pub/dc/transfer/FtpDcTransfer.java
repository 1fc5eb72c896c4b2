/*
 * Stores an uploaded file on an FTP server and then records its metadata remotely. transferFile
 * builds a randomized path under /documentroot and writes the stream over a new FTP connection. It
 * then stores the path and byte count on the version record and sends both records through the
 * inherited transferVoList. If recording fails, the written file is deleted and a localized
 * FileStorageException is thrown. Once writing has returned, the input stream and FTP connection
 * are closed either way.
 */
package uap.pub.dc.transfer;

import java.io.InputStream;

import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.StringUtils;

import sun.net.ftp.FtpClient;

import uap.ae.pub.util.MD5Utils;
import uap.ae.pub.util.StringUtil;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.client.FtpFileTransfer;
import uap.pub.fs.client.UfsHostURI;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsServiceUtil;

public class FtpDcTransfer extends AbstractDcTransfer {
	
	private IFileMetaQueryService metaQueryService = null;
	
	@Override
	public void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo,
			InputStream in) {
		// the plain FTP store's writer, whatever transfer ufs.config.ftp.enableftps selects: the client below is plain FTP
		FtpFileTransfer fileTransfer = new FtpFileTransfer(FileStorageClient.getInstance().getbucket());
		String storePath = generateStorePath(ncFileVo.getFilename(), versionVo.getRealpath());
		// The generated path replaces the version's realpath before writing, so the recorded path
		// is where the bytes go.
		versionVo.setRealpath(storePath);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		long fileSize = fileTransfer.writeFtpFile(in, storePath, ftpClient);
		try{
			// The length recorded is the byte count returned by the FTP writer.
			versionVo.setFilelength(fileSize);
			this.transferVoList(new NCFileVO[]{ncFileVo}, new FileVersionVO[]{versionVo}, null);
		}catch(Exception e){
			// 文件已保存到FTP服务器
			// 此环节是将文件信息保存到关系数据库
			int index = storePath.lastIndexOf("/");// 截取存储路径中的文件名
			// Only the last path segment is passed to the delete, e.g. "t_h.pdf" from
			// "/documentroot/a_0/b_1/t_h.pdf".
			String fileName = storePath.substring(index + 1);
			fileTransfer.deleteFtpFile(fileName, ftpClient);
			// 文件信息保存失败，删除服务器文件
			String msg = "Upload Ftp Dao Error[Ftp]:";
			Logger.error(msg);
			Logger.error(e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0","00302001-0037"));
		} finally {
			// 关闭文件句柄
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}
	
	private IFileMetaQueryService getQueryService(){
		if(metaQueryService==null){
			metaQueryService = FsServiceUtil.getMetaQueryService();
		}
		return metaQueryService;
	}
	
	private String generateStorePath(String fileName, String filePath){
		// Brackets become parentheses before hashing, e.g. "a[1].txt" becomes "a(1).txt".
		fileName = fileName.replace("[", "(").replace("]", ")");
		String DC_MODULE = "documentroot";
		// Two random three-character directory levels, suffixed "_0" and "_1", spread files across
		// folders.
		String randomDir1 = new StringBuilder().append(StringUtil.randomStr(3)).append("_0").toString();
		String randomDir2 = new StringBuilder().append(StringUtil.randomStr(3)).append("_1").toString();
		StringBuilder sb = new StringBuilder();
		sb.append("/").append(DC_MODULE).append("/").append(randomDir1).append("/").append(randomDir2).append("/");
		//文件名加时间
		sb.append(this.generateRelativePath(fileName));
		return sb.toString();
	}
	
	private String generateRelativePath(String fileName){
		// Example: "r.v2.pdf" gives "<time>_<MD5 of r.v2>.pdf"; a name with no dot or ending in a
		// dot gets no extension.
		int index = fileName.lastIndexOf(".");
		String prefixName;
		String suffixName;
		if(index == -1){
			prefixName = fileName;
			suffixName = null;
		}else{
			prefixName = fileName.substring(0,index);
			suffixName = fileName.substring(index+1, fileName.length());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(FileStorageUtil.getCurrTime()).append("_").append(MD5Utils.encrypt(prefixName));
		if(StringUtils.isNotEmpty(suffixName)){
			sb.append(".").append(suffixName);
		}
		return sb.toString();
	}

}
