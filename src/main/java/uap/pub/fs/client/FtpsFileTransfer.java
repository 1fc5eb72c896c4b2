/*
 * Implements the file-store operations by pairing FTPS transfers with calls to a metadata service.
 * Each public operation opens its own FTPS connection through UfsHostURI and disconnects it in a
 * finally block. Each metadata call posts one serialized HashMap with an "operated" code and reads
 * back a single object of an allowed type. Store paths are relative to the FTP login directory and
 * are split into a directory and a bare name; later deletes and reads rely on the client staying
 * in the directory that the last write or change left it in. The fendetor methods and MoveFile
 * keep their records through INCCFileService instead of the metadata service.
 */
package uap.pub.fs.client;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.uap.sec.tool.SecurityDataSerializer;
import nc.jdbc.framework.exception.DbException;
import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import fendetor.fs.fileservice.INCCFileService;
import fendetor.fs.fileservice.vo.NCCFsFileVo;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPSClient;

import uap.bs.fs.thumb.ThumbnailImageUtils;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderAndBody;
import uap.pub.fs.domain.basic.FileRelatedInfo;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.basic.SerializableBufferedImage;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.prop.service.FsPropertyReader;
import uap.pub.fs.storage.policy.IFileStoragePolicy;
import uap.pub.fs.util.FileSizeListener;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

/**
 * Stores file content on an FTPS server and keeps file metadata behind the HTTP metadata service.
 * Each operation keeps the two in step, writing content before metadata and deleting content only
 * after metadata. The package-private metadata calls also serve FtpFileTransfer, the plain-FTP store.
 */
public class FtpsFileTransfer extends AbstractFileTranfer {
	
	/**
	 * FTPS host returned by getHost; only the three-argument constructor sets it, so it is null
	 * otherwise.
	 */
	private String host;

	/**
	 * Port returned by getPort; like host, it is null unless the three-argument constructor was
	 * used.
	 */
	private String port;

	/**
	 * Storage policy resolved on the first getStoragePolicy call and reused by every later call on
	 * this instance.
	 */
	private IFileStoragePolicy storageStrategy;
	
	/**
	 * Constructors are package-private, so instances are only created from this package; the
	 * bucket is handed to the base class.
	 */
	FtpsFileTransfer() {
	}

	FtpsFileTransfer(String bucket) {
		super(bucket);
	}

	FtpsFileTransfer(String host, String port, String bucket) {
		super(bucket);
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Overrides of the base-class accessors that expose the constructor values, or null when no
	 * host and port were given.
	 */
	@Override
	protected String getHost() {
		return host;
	}

	@Override
	protected String getPort() {
		return port;
	}
	
	/**
	 * Chooses a write by uploadMode: 1 sends only extension objects for the path given as
	 * fileName, 2 replaces the content of an existing path, and any other value does a full upload
	 * with optional override. Only uploadFile declares IOException, which becomes the localized
	 * upload error. The input stream is closed here in every mode, including mode 1, which never
	 * reads it.
	 */
	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode, IFileStorageExt... fileExt) {
		// The bucket is stored on the instance before dispatch, so getBucket in the chosen branch,
		// and in any later call on this instance, sees this value.
		setBucket(bucket);
		FileHeader fileHeader = null;
		try {
			switch (uploadMode) {
			case 1:// 仅修改附加信息
				fileHeader = updateExtVos(getBucket(), fileName, fileExt);
				break;
			case 2:// 仅修改文件内容
				fileHeader = updateFile(getBucket(), fileName, inStream);
				break;
			default:
				fileHeader = uploadFile(getBucket(), fileName, inStream, override, fileExt);
				break;
			}
		} catch (IOException e) {
			FsLogger.error("upload file to FTP server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1025"));
		} finally {
			FileStorageUtil.closeInputStream(inStream);
		}
		return fileHeader;
	}

	/**
	 * Adds a version to an existing file. The content is written to a fresh policy path, then the
	 * header and body are sent as version metadata. If the metadata call fails, the newly written
	 * FTP file is deleted and the caller gets a localized error.
	 */
	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		// 检索文件是否存在
		FileHeader[] fileHeaders = queryHeadersWithBucket(filePath);
		if (ArrayUtils.isEmpty(fileHeaders)) {
			// 不存在则报错
			throw new FileStorageException("the file (pk=" + filePath + ") does not exist!");
		}
		// 获取到FileHeader及其他
		// 存在文件
		FileHeader fileHeader = fileHeaders[0];
		// The body carries the header's type in upper case and the header guid as head id; the
		// size and store path are set once the content is written.
		FileBody fileBody = new FileBody();
		String fileType = fileHeader.getFileType();
		if (!StringUtils.isEmpty(fileType)) {
			fileBody.setFiletype(fileType.toUpperCase());
		}
		fileBody.setHeadId(fileHeader.getGuid());
		// Both creator and last modifier become the calling user, so the new version is recorded
		// under that user.
		String userId = InvocationInfoProxy.getInstance().getUserId();
		fileHeader.setCreator(userId);
		fileHeader.setLastModifier(userId);
		String fileName = fileHeader.getName();
		String storePath = getStoragePolicy().getFtpStorePath(fileHeader.getModule(), fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		// A failed write throws from here, before the try, and writeFtpFile has already closed the
		// stream and disconnected the client. After a good write the client sits in the new file's
		// directory.
		long fileSize = writeFtpFile(inStream, storePath, ftpsClient);
		fileHeader.setFileSize(fileSize);
		fileBody.setFileSize(fileSize);
		fileBody.setStorePath(storePath);

		try {
			// 封装FileBody头信息与Body
			return uploadVersionMeta(fileHeader, fileBody);

		} catch (Exception e) {
			// Index 0 is the bare file name; the client is still in that file's directory from the
			// write, so the rollback can delete by name.
			String[] nameAndDir = splitDirAndFile(storePath);
			deleteFtpFile(nameAndDir[0], ftpsClient);
			FsLogger.error("upload new version file to ftp server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1026"));
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	/**
	 * Replaces a file's header and extensions, and optionally its content. A null or empty stream
	 * means a metadata-only change. Otherwise the related-info count decides the path. With one
	 * header on the content, new content goes to a generated name and the old file is deleted
	 * after the metadata update. With more headers, the content goes to a new policy path and the
	 * old file stays for the other headers.
	 */
	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... extVos) {
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can not be null!");
		}
		FileHeader header;
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			// 如果in为null或者传进来的被读取完毕,视作修改文件头信息和附加信息,不执行文件的更新
			if (in != null) {
				if (!(in instanceof BufferedInputStream)) {
					in = new BufferedInputStream(in);
				}
			}
			if (FileStorageUtil.isEmptyInputStream(in)) {
				// No content is written on this path, so the size is sent as -1 and the body as
				// null.
				fileHeader.setFileSize(-1);
				fileHeader = this.updateMeta(fileHeader, null, extVos);
				return fileHeader;
			}
			// The header's module is passed as bucket, but queryRelatedInfo sends only the path
			// and version 0 to the service.
			FileRelatedInfo relatedInfo = this.queryRelatedInfo(fileHeader.getModule(), fileHeader.getPath(), 0);
			int relatedNum = relatedInfo.getRelatedNum();
			if (relatedNum == 1) {// 说明只有一个文件头关联这个文件,因此写入新文件后删除原有文件
				String storePath = relatedInfo.getStorepath();
				// createBakFileName keeps the stored directory and asks the policy for a new name
				// derived from the old one.
				String newStorePath = createBakFileName(storePath);
				long fileSize = writeFtpFile(in, newStorePath, ftpsClient);
				fileHeader.setFileSize(fileSize);
				FileBody fileBody = new FileBody();
				fileBody.setStorePath(newStorePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody, extVos);
				} catch (Exception e) {
					// On metadata failure only the newly written file is removed; the old content
					// and its metadata stay as they were.
					String[] nameAndDir = splitDirAndFile(newStorePath);
					deleteFtpFile(nameAndDir[0], ftpsClient);
					FsLogger.error("update file on FTP server error.", e);// 打印堆栈
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
				}
				// The old content is deleted only after the metadata points at the new file. The
				// delete uses the bare old name in the directory the write left the client in.
				String[] nameAndDir = splitDirAndFile(storePath);
				deleteFtpFile(nameAndDir[0], ftpsClient);
				return fileHeader;
			} else {// 否则,创建一个新文件名,并写入此文件
				// Other headers still reference the current content, so it is kept and this header
				// gets content at a fresh policy path built from its own name.
				String storePath = getStoragePolicy().getFtpStorePath(relatedInfo.getModule(), fileHeader.getName());
				long fileSize = writeFtpFile(in, storePath, ftpsClient);
				fileHeader.setFileSize(fileSize);
				FileBody fileBody = new FileBody();
				fileBody.setStorePath(storePath);
				try {
					header = this.updateMeta(fileHeader, fileBody, extVos);
				} catch (Exception e) {
					String[] nameAndDir = splitDirAndFile(storePath);
					deleteFtpFile(nameAndDir[0], ftpsClient);
					FsLogger.error("update file on FTP server error.", e);// 打印堆栈
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
				}
				return header;
			}
		} catch (Exception e) {
			// Catches everything raised above, including the inner FileStorageException, logs it,
			// and rethrows one localized update error.
			FsLogger.error("update file on FTP server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	@Override
	public void download(String filePath, OutputStream out) {
		// A path-only download reads version 0. The versioned overloads reject versions below 1,
		// so a FileVersion can never ask for 0.
		downloadFile(filePath, 0, out);

	}

	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		// Range download of the version-0 content; the bounds are checked and clamped in the
		// private overload.
		downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// Explicit versions start at 1; 0 and negative numbers get the localized error that names
		// the bad version.
		if (version < 1) {
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[] { String.valueOf(version) }));
		}
		downloadFile(filePath, version, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out, long startPosition, long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[] { String.valueOf(version) }));
		}
		downloadFile(filePath, version, startPosition, endPosition, out);
	}

	/**
	 * Looks up the store path through the metadata service, then streams the whole FTP file into
	 * out on a fresh connection.
	 */
	private void downloadFile(String filePath, int version, OutputStream out) {
		checkPath(filePath);
		FileBody fileBody = this.queryStoreInfo(getBucket(), filePath, version);
		String storePath = fileBody.getStorePath();
		downloadFile(out, storePath);
	}

	/**
	 * Streams bytes from startPosition to endPosition inclusive. An end of 0 or below, or at or
	 * past the size, is clamped to size - 1. For a 100-byte file, start 10 and end 0 give end 99
	 * and a limit of 90 bytes. Start 10 and end 5 is rejected before any connection is used.
	 */
	private void downloadFile(String filePath, int version, long startPosition, long endPosition, OutputStream out) {
		checkPath(filePath);
		// A non-positive end means read to the end of the file, so only a positive end below the
		// start is an error.
		if (startPosition > endPosition && endPosition > 0) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}
		InputStream in = null;
		InputStream skipIn = null;
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			FileBody fileBody = this.queryStoreInfo(getBucket(), filePath, version);
			String storePath = fileBody.getStorePath();
			// Example: size 100 with end 250 becomes end 99; end 50 stays 50.
			if (endPosition >= fileBody.getFileSize() || endPosition <= 0) {
				endPosition = fileBody.getFileSize() - 1;
			}
			String[] nameAndDir = splitDirAndFile(storePath);
			String fileName = nameAndDir[0];
			String storeDir = nameAndDir[1];
			// true means a missing directory throws instead of being created.
			changeDirectory(storeDir, ftpsClient, true);
			// The restart offset makes the next retrieve start at this byte, so nothing before
			// startPosition is transferred.
			ftpsClient.setRestartOffset(startPosition);
			in = ftpsClient.retrieveFileStream(fileName);
			// The bound is inclusive of both ends: start 0 and end 9 allow 10 bytes.
			skipIn = BoundedInputStream.builder().setInputStream(in).setMaxCount(endPosition - startPosition + 1).get();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = skipIn.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			FsLogger.error("download file from FTP server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017"));
		} finally {
			// out is closed here too, so callers cannot write more to it after the download.
			closeInputStream(in);
			closeOutputStream(out);
			closeInputStream(skipIn);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	/**
	 * Opens its own connection and always disconnects it; out is closed whether the read succeeds
	 * or fails.
	 */
	private void downloadFile(OutputStream out, String storePath) {
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			readFtpFile(storePath, ftpsClient, out);
		} catch (Exception e) {
			FsLogger.error("download file form FTP server error.", e);// 打印堆栈
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017", null, new String[] { storePath }));
		} finally {
			closeOutputStream(out);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}
	
	@Override
	public void remove(String filePath) {
		// A null or empty version list returns without doing anything.
		FileVersion[] fileVersions = this.queryVersions(filePath);
		if (ArrayUtils.isEmpty(fileVersions)) {
			return;
		}
		// Finds the highest version number, removes every other version by its number, then
		// removes with version 0 instead of that highest number.
		FileVersion maxVersion = fileVersions[0];
		// 找出最大版本的那个版本
		for (FileVersion fileVersion : fileVersions) {
			if (maxVersion.getVersion() < fileVersion.getVersion()) {
				maxVersion = fileVersion;
			}
		}
		// 先删除非最大版本的文件
		for (FileVersion fileVersion : fileVersions) {
			// Comparing by number skips every entry that shares the highest number, not only the
			// first one found.
			if (fileVersion.getVersion() != maxVersion.getVersion()) {
				int currVersion = fileVersion.getVersion();
				this.remove(filePath, currVersion);
			}
		}
		// 再删除最大版本
		this.remove(filePath, 0);
	}

	/**
	 * Only versions of 1 or more can be removed singly; remove(String) uses 0 for the last step.
	 */
	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();//获取要删除的版本
		if (version < 1) {
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[] { String.valueOf(version) }));
		}
		remove(filePath, version);
	}

	/**
	 * Deletes one version, metadata first and content second. A null related info counts as
	 * already removed. Content is deleted only when exactly one header references it; copies share
	 * a store path, so a larger count leaves the FTP file for the others.
	 */
	private void remove(String filePath, int version) {

		// The related info is read before the metadata delete, and its count decides whether the
		// content goes too.
		FileRelatedInfo relatedInfo = queryRelatedInfo(getBucket(), filePath, version);
		if (relatedInfo == null) {// 查询不到关联信息时视为文件已不存在
			return;
		}
		try {
			deleteMeta(filePath, version);
		} catch (Exception e) {
			FsLogger.error("delete ftp file metadata error. filePath=" + filePath + " and version=" + version, e);// 打印堆栈
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019", null, new String[] { filePath }));
		}
		int count = relatedInfo.getRelatedNum();
		if (count == 1) {
			// A fresh connection starts at the login directory, so the stored relative directory
			// can be entered directly; a missing directory throws instead of being created.
			FTPSClient ftpsClient = UfsHostURI.connectFTPs();
			String storePath = relatedInfo.getStorepath();
			String[] nameAndDir = splitDirAndFile(storePath);
			try {
				changeDirectory(nameAndDir[1], ftpsClient, true);
				deleteFtpFile(nameAndDir[0], ftpsClient);
			} finally {
				UfsHostURI.disconnectFTPs(ftpsClient);
			}
		}
	}

	@Override
	public FileHeader copy(String filePath, String newFileName, IFileStorageExt... fileExts) {
		// Copies into the source file's own bucket, taken from the module of the first header
		// found for the path.
		checkPath(filePath);
		FileHeader[] queryHeader = queryHeader(filePath);
		// An unknown path raises a localized error that names it.
		if (ArrayUtils.isEmpty(queryHeader)) {
			FsLogger.error("delete file form FTP server error.");// 打印堆栈
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1028", null, new String[] { filePath }));
		}
		String oldBucket = queryHeader[0].getModule();
		return copy(filePath, oldBucket, newFileName, fileExts);
	}

	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts) {
		checkPath(filePath);
		FileBody fileBody = this.queryStoreInfo(getBucket(), filePath, 0);
		String sourceStorePath = fileBody.getStorePath();
		if (StringUtils.isEmpty(newFileName)) {
			newFileName = verfiyEntryName(fileBody.getFiletype(), sourceStorePath);
		}
		// This is the same store path as the source, so no FTP transfer happens here.
		String copyStorePath = fileBody.getStorePath();
		try {
			return copyMeta(filePath, newBucket, newFileName, copyStorePath, fileExts);
		} catch (Exception e) {
			FsLogger.error("copy file on FTP server error.", e);// 打印堆栈
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020", null, new String[] { filePath }));
		}

	}

	/**
	 * Checks in two steps. The metadata service answers first, under code 11, and a false answer
	 * returns false without touching FTP. A true answer is confirmed by listing the stored name in
	 * its directory, so metadata without content also gives false. A missing directory throws from
	 * changeDirectory and surfaces as the localized check error.
	 */
	@Override
	public boolean exist(String filePath) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		FTPSClient ftpsClient = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("operated", 11);
			oos.writeObject(infoMap);
			oos.flush();

			// Only Exception and Boolean are accepted back; a returned Exception is rethrown and
			// lands in one of the catches below.
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, Boolean.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			// 解析返回对象
			boolean isExist = ((Boolean) obj).booleanValue();
			if (!isExist) {
				return false;
			}
			// The FTPS client is opened only once the metadata says the file exists.
			ftpsClient = UfsHostURI.connectFTPs();
			FileBody fileBody = this.queryStoreInfo(getBucket(), filePath, 0);
			String storePath = fileBody.getStorePath();
			String[] nameAndDir = splitDirAndFile(storePath);
			changeDirectory(nameAndDir[1], ftpsClient, true);
			return exitFtpFile(nameAndDir[0], ftpsClient);

		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("verify the file exists error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1022"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}
		
	/**
	 * Full upload. With override set, the first header and body recorded under this bucket and
	 * name are found, and the old store path is remembered. New content always goes to a fresh
	 * policy path. After the metadata call, the finally block deletes the old FTP file. If the
	 * metadata call fails, the new file is deleted instead and the old content stays referenced.
	 */
	private FileHeader uploadFile(String bucket, String fileName, InputStream inStream, boolean override, IFileStorageExt... fileExt) throws IOException {
		// The name is validated before the override lookup, so both the lookup and the store path
		// use the validated form.
		fileName = FileStorageUtil.validateFileName(fileName);
		FileHeader existHeader = null;
		String oldStorePath = null;
		if (override) {
			QueryParams param = new QueryParams();
			param.setModule(bucket);
			param.setFileNames(new String[] { fileName });
			// The query sends the bucket as module and this single name; only element 0 of the
			// result is used.
			FileHeaderAndBody[] fileHeaderAndBody = queryHeaderAndBody(param);
			if (!ArrayUtils.isEmpty(fileHeaderAndBody)) {
				existHeader = fileHeaderAndBody[0].getFileHeader();
				if (existHeader != null) {
					FileBody fileBody = fileHeaderAndBody[0].getFileBody();
					if (fileBody != null) {
						oldStorePath = fileBody.getStorePath();
					}

				}
			}
		}
		String storePath = getStoragePolicy().getFtpStorePath(bucket, fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		// The login directory is saved because the write leaves the client in the new file's
		// directory, and the old store path is relative to the login directory.
		String homeDir = ftpsClient.printWorkingDirectory();
		long fileSize = writeFtpFile(inStream, storePath, ftpsClient);
		try {
			return uploadMeta(bucket, fileName, override, storePath, fileSize, existHeader, fileExt);

		} catch (Exception e) {
			// Clearing this stops the finally block from deleting old content that the metadata
			// still references.
			oldStorePath = null;
			String[] nameAndDir = splitDirAndFile(storePath);
			deleteFtpFile(nameAndDir[0], ftpsClient);
			FsLogger.error("upload file to FTP server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			// Runs only when an old path was found and the metadata call succeeded. The client
			// returns home first because changeDirectory works relative to the current directory.
			if (StringUtils.isNotEmpty(oldStorePath)) {
				String[] nameAndDir = splitDirAndFile(oldStorePath);
				ftpsClient.changeWorkingDirectory(homeDir);
				changeDirectory(nameAndDir[1], ftpsClient, true);
				deleteFtpFile(nameAndDir[0], ftpsClient);
			}
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	/**
	 * Sends the new file's name, size, store path, override flag, extensions and any existing
	 * header to the service under code 14, and returns the FileHeader it sends back.
	 */
	FileHeader uploadMeta(String bucket, String fileName, boolean override, String storePath, long fileSize, FileHeader existHeader, IFileStorageExt... fileExt) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// Every metadata call in this class follows the same steps: build an unconnected
			// connection, set POST, connect, write one serialized HashMap, then read a single
			// object limited to the listed classes.
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExt);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);
			infoMap.put("fileName", fileName);
			infoMap.put("extProps", fileExtPackage);
			// override travels as the string true or false, not as a Boolean.
			infoMap.put("override", String.valueOf(override));
			infoMap.put("fileSize", Long.valueOf(fileSize));
			infoMap.put("storePath", storePath);
			// existHeader is null when override is off or nothing matched the name.
			infoMap.put("existHeader", existHeader);
			infoMap.put("operated", 14);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			// ConnectException and FileNotFoundException each get their own message. Every other
			// failure, including an Exception returned by the service, becomes the localized
			// metadata-write error.
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("write file meta data error when upload file to FTP server.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1029"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}

	/**
	 * Content-only replacement for mode 2, keyed by path. It uses the same two branches as update,
	 * chosen by the related-info count, but builds the header here from bucket, path and the new
	 * size instead of receiving one.
	 */
	private FileHeader updateFile(String bucket, String filePath, InputStream inStream) {
		checkPath(filePath);
		// Version 0 is queried, the same version a path-only download reads.
		FileRelatedInfo relatedInfo = this.queryRelatedInfo(bucket, filePath, 0);
		int refNum = relatedInfo.getRelatedNum();
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			if (refNum == 1) {
				String storePath = relatedInfo.getStorepath();
				String newStorePath = createBakFileName(storePath);
				// After the write the client is in the new file's directory, and both deletes
				// below run there by bare name.
				long fileSize = writeFtpFile(inStream, newStorePath, ftpsClient);
				FileHeader fileHeader = new FileHeader();
				fileHeader.setModule(bucket);
				fileHeader.setPath(filePath);
				fileHeader.setFileSize(fileSize);
				fileHeader.setName("invalid.invalid");// 随便写个
				FileBody fileBody = new FileBody();
				fileBody.setStorePath(newStorePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody);
				} catch (Exception e) {
					String[] nameAndDir = splitDirAndFile(newStorePath);
					deleteFtpFile(nameAndDir[0], ftpsClient);
					FsLogger.error("update file on FTP server error.", e);// 打印堆栈
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
				}

				String[] nameAndDir = splitDirAndFile(storePath);
				deleteFtpFile(nameAndDir[0], ftpsClient);
				return fileHeader;

			} else {
				// The fresh path comes from the related info's module and original file name,
				// whereas update uses the passed header's name.
				String storePath = getStoragePolicy().getFtpStorePath(relatedInfo.getModule(), relatedInfo.getFileName());
				long fileSize = writeFtpFile(inStream, storePath, ftpsClient);
				FileHeader fileHeader = new FileHeader();
				fileHeader.setModule(bucket);
				fileHeader.setPath(filePath);
				fileHeader.setFileSize(fileSize);
				fileHeader.setName("invalid.invalid");// 随便写个
				FileBody fileBody = new FileBody();
				fileBody.setStorePath(storePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody);
					return fileHeader;
				} catch (Exception e) {
					String[] nameAndDir = splitDirAndFile(storePath);
					deleteFtpFile(nameAndDir[0], ftpsClient);
					FsLogger.error("update file on FTP server error.", e);// 打印堆栈
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
				}
			}
		} catch (Exception e) {
			FsLogger.error("update file on FTP server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	/**
	 * Mode 1: sends only the wrapped extensions for the path under code 1. No FTP connection is
	 * opened and the content is untouched.
	 */
	FileHeader updateExtVos(String bucket, String filePath, IFileStorageExt... fileExts) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 1);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("updte file ext data error.", e);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}

	/**
	 * Both wrappers call the same private method. They differ only in the code sent (21 here, 19
	 * in updateMeta) and in whether extensions are passed.
	 */
	FileHeader uploadVersionMeta(FileHeader fileHeader, FileBody fileBody) {
		return updateMeta(fileHeader, fileBody, 21, new IFileStorageExt[0]);
	}

	FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, IFileStorageExt... exts) {
		return updateMeta(fileHeader, fileBody, 19, exts);
	}

	/**
	 * A null header is rejected before any connection is made. The header, the body (null for
	 * metadata-only updates) and the extensions travel in one map.
	 */
	private FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, int oper, IFileStorageExt... fileExts) {
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can not be null!");
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileheader", fileHeader);

			infoMap.put("filebody", fileBody);

			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", oper);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileHeader) obj;

		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("update file meta data error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}

	/**
	 * Rebuilds a display name from a stored name by dropping the first 13 characters before the
	 * last dot and adding the type in lower case. For example, 0123456789012report.bin with type
	 * PDF gives report.pdf; with an empty type the result is just report.
	 */
	private String verfiyEntryName(String fileType, String storePath) {
		int index = storePath.lastIndexOf("/");
		String storeFileName = storePath.substring(index + 1);
		int index1 = storeFileName.lastIndexOf(".");
		String prefixName = storeFileName.substring(0, index1);
		// Needs at least 13 characters before the last dot; a shorter name, or one without a dot,
		// makes substring throw.
		prefixName = prefixName.substring(13);// 去掉存储文件名前13位
		String entryName;
		if (!StringUtils.isEmpty(fileType)) {
			entryName = prefixName + "." + fileType.toLowerCase();
		} else {
			entryName = prefixName;
		}
		return entryName;
	}

	/**
	 * Sent under code 8; the target bucket goes under crossBucket even when it equals the source
	 * bucket.
	 */
	private FileHeader copyMeta(String filePath, String newBucket, String newFileName, String storePath, IFileStorageExt... fileExts) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newFileName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("crossBucket", newBucket);
			infoMap.put("storePath", storePath);
			infoMap.put("operated", 8);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("copy file meta data error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020", null, new String[] { filePath }));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}

	/**
	 * Returns the FileBody for a path and version. The bucket parameter is not put into the
	 * request, so the lookup rests on the path and version alone.
	 */
	FileBody queryStoreInfo(String bucket, String filePath, int versionno) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);

			infoMap.put("filePath", filePath);
			infoMap.put("versionno", Integer.valueOf(versionno));
			infoMap.put("operated", 13);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileBody.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileBody) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("query file body metadata on FTP server error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030", null, new String[] { filePath }));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}

	}

	/**
	 * Returns how many headers share a version's stored content, together with its store path,
	 * module and file name. As in queryStoreInfo, the bucket is not sent.
	 */
	FileRelatedInfo queryRelatedInfo(String bucket, String filePath, int version) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);

			infoMap.put("filePath", filePath);
			infoMap.put("versionno", Integer.valueOf(version));
			infoMap.put("operated", 18);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, FileRelatedInfo.class });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileRelatedInfo) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("query file related metadata error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}

	}

	/**
	 * Keeps the directory part, ending in a slash, and appends the policy's generateRelativePath
	 * result for the old bare name. For m/d/a.txt the result is m/d/ followed by that generated
	 * value.
	 */
	String createBakFileName(String storePath) {
		String[] nameAndDir = splitDirAndFile(storePath);
		String newFileName = getStoragePolicy().generateRelativePath(nameAndDir[0]);
		return nameAndDir[1] + newFileName;
	}

	/**
	 * Uses a REST DELETE with versionno as a query parameter instead of the serialized-map POST,
	 * and any status other than 200 fails. That FileStorageException is thrown inside the try, so
	 * the generic catch replaces it with the localized delete error that names the path.
	 */
	void deleteMeta(String filePath, int version) {
		HttpURLConnection conn = null;
		try {
			String bucket = getBucket();
			String url = UfsHostURI.getRestfulURI(bucket, filePath, "versionno=" + version);

			conn = getConnectionWithOutConnect(url);
			conn.setRequestMethod("DELETE"); // delete方法
			connect(conn, url);
			if (conn.getResponseCode() != 200) {
				FsLogger.error("delete file metadata error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file metadata error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file metadata error.", e3);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019", null, new String[] { filePath }));
		} finally {
			closeConnection(conn);
		}
	}


	/**
	 * Sent under code 16; the allowed reply types are Exception and FileHeaderAndBody[], the array
	 * class being taken from an empty array instance.
	 */
	FileHeaderAndBody[] queryHeaderAndBody(QueryParams params) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
		
			infoMap.put("curruser", userId);
			infoMap.put("queryParams", params);
			infoMap.put("operated", 16);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { Exception.class, (new FileHeaderAndBody[0]).getClass() });
			if (obj instanceof Exception)
				throw ((Exception) obj);
			return (FileHeaderAndBody[]) obj;

		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("get file version error[Ftp]：", e);// 打印堆栈
			printBadInfo(conn);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030", null, new String[] { "QueryParams" }));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}

	}

	/**
	 * The policy name is read from the ufs.config.disk.policy setting on first use. Later calls
	 * reuse the cached instance, so a changed setting is not seen by this object.
	 */
	IFileStoragePolicy getStoragePolicy() {// 存储策略
		if (storageStrategy == null) {
			String storeStrategy = FsPropertyReader.getInstance().readConf("ufs.config.disk.policy");
			storageStrategy = FileStorageUtil.getStoragePolicy(storeStrategy);
		}
		return storageStrategy;
	}

	/**
	 * Splits at the last slash: m/d/a.txt gives a.txt and m/d/. With no slash, the whole string is
	 * the name and the directory is empty. The directory keeps its trailing slash, which the
	 * segment walk in changeDirectory needs.
	 */
	String[] splitDirAndFile(String storePath) {
		int index = storePath.lastIndexOf("/");
		String fileName = storePath.substring(index + 1);
		String storeDir = storePath.substring(0, index + 1);
		return new String[] { fileName, storeDir };
	}

	@Override
	public ImageThumbnail[] queryImageThumbnails(int width, int height, String... pkFiles) {
		List<ImageThumbnail> thumbnailList = new ArrayList<ImageThumbnail>();
		if (ArrayUtils.isEmpty(pkFiles)) {
			return new ImageThumbnail[0];
		}
		QueryParams params = new QueryParams();
		params.setFilePaths(pkFiles);
		FileHeaderAndBody[] fileHeaderAndBodys = queryHeaderAndBody(params);
		for (FileHeaderAndBody fileHB : fileHeaderAndBodys) {
			FTPSClient ftpsClient = null;
			try {
				boolean supportedImage = ThumbnailImageUtils.isSupportedType(fileHB.getFileHeader().getFileType());
				if (supportedImage) {
					// Each file gets its own connection, closed in the finally block before the
					// next file.
					ftpsClient = UfsHostURI.connectFTPs();
					FileBody fileBody = fileHB.getFileBody();
					String[] nameAndDir = splitDirAndFile(fileBody.getStorePath());
					// From here the client is in the original's directory, so the thumbnail is
					// checked, read and written there by bare name only.
					changeDirectory(nameAndDir[1], ftpsClient, true);
					// 图片缩略图存在否
					if (isImageThumbExit(fileBody, width, height, ftpsClient)) {
						// 下载
						BufferedImage image = downloadImageThumb(fileBody, width, height, ftpsClient);
						ImageThumbnail tmpThumbnail = new ImageThumbnail();
						tmpThumbnail.setFilePath(fileHB.getFileHeader().getPath());
						tmpThumbnail.setThumbnail(new SerializableBufferedImage(image));
						thumbnailList.add(tmpThumbnail);

					} else { // 缩略图生成
						BufferedImage image = generateImageThumb(fileBody, width, height, ftpsClient);
						ImageThumbnail tmpThumbnail = new ImageThumbnail();
						tmpThumbnail.setFilePath(fileHB.getFileHeader().getPath());
						tmpThumbnail.setThumbnail(new SerializableBufferedImage(image));
						thumbnailList.add(tmpThumbnail);

					}
				}
			} catch (Exception e) {
				FsLogger.error("get image thumbnail error.", e);// 打印堆栈
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1024"));
			} finally {
				UfsHostURI.disconnectFTPs(ftpsClient);
			}
		}
		return thumbnailList.toArray(new ImageThumbnail[] {});
	}

	/**
	 * Looks for the thumbnail by bare name in the current directory; exitFtpFile also returns
	 * false when listing fails.
	 */
	private boolean isImageThumbExit(FileBody fileBody, int width, int height, FTPSClient ftpsClient) {
		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath, fileBody.getFiletype(), width, height);
		String[] nameAndDir = splitDirAndFile(thumbPathName);
		if (exitFtpFile(nameAndDir[0], ftpsClient)) {
			return true;
		} else {
			return false;
		}

	}
	

	/**
	 * Reads the original fully into memory, decodes it with ImageIO, resizes it with the
	 * configured algorithm, encodes it in the original's lower-cased type and stores it under the
	 * thumbnail's bare name in the current directory.
	 */
	private BufferedImage generateImageThumb(FileBody fileBody, int width, int height, FTPSClient ftpsClient) {
		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath, fileBody.getFiletype(), width, height);
		String fileType = fileBody.getFiletype().toLowerCase();
		InputStream inImage = null;
		OutputStream outImage = null;
		BufferedImage srcImage;
		try {
			outImage = new ByteArrayOutputStream();
			InputStream inStream = null;
			String fileName = splitDirAndFile(storePath)[0];
			inStream = ftpsClient.retrieveFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inStream.read(bytes)) != -1) {
				outImage.write(bytes, 0, len);
			}
			inStream.close();
			// completePendingCommand finishes the retrieve, which commons-net requires before the
			// storeFile below can run on the same connection.
			ftpsClient.completePendingCommand();
			inImage = new ByteArrayInputStream(((ByteArrayOutputStream) outImage).toByteArray());
			srcImage = ImageIO.read(inImage);

		} catch (Exception e) {
			FsLogger.error("read ftp image file error. " + storePath, e);
			throw new FileStorageException("read ftp image file error. ", e);
		} finally {
			closeInputStream(inImage);
			closeOutputStream(outImage);
		}
		InputStream is = null;
		try {
			BufferedImage smallImage = ThumbnailImageUtils.getImageResizerAlogrithm().resize(srcImage, width, height);
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			ImageOutputStream imOut = ImageIO.createImageOutputStream(bs);
			// The lower-cased file type is used as the ImageIO format name for the written
			// thumbnail.
			ImageIO.write(smallImage, fileType, imOut);
			is = new ByteArrayInputStream(bs.toByteArray());
			String fileName = splitDirAndFile(thumbPathName)[0];
			ftpsClient.storeFile(fileName, is);
			// Returns the resized image itself, not a re-read of the stored file.
			return smallImage;
		} catch (Exception e) {
			FsLogger.error("generate and save ftp image thumbnail error. " + thumbPathName, e);
			throw new FileStorageException("generate and save ftp image thumbnail error.", e);
		} finally {
			closeInputStream(is);
		}
	}

	/**
	 * Reads and decodes the cached thumbnail by bare name. This method also disconnects the passed
	 * client in its finally block, so the client cannot be used after it returns.
	 */
	private BufferedImage downloadImageThumb(FileBody fileBody, int width, int height, FTPSClient ftpsClient) {
		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath, fileBody.getFiletype(), width, height);
		BufferedImage srcImage = null;
		InputStream in = null;
		String thumbnailName = splitDirAndFile(thumbPathName)[0];
		try {
			in = ftpsClient.retrieveFileStream(thumbnailName);
			srcImage = ImageIO.read(in);
		} catch (IOException e) {
			FsLogger.error("download thumbnail image from ftp server error.", e);// 打印堆栈
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017"));
		} finally {
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTPs(ftpsClient);
		}

		return srcImage;
	}

	/**
	 * Stores inStream at remotePath, creates missing directories, and returns the byte count
	 * measured by the client's stream listener. inStream is closed on every path; after a good write
	 * the client stays connected, in the file's directory, and the caller disconnects it.
	 */
	public long writeFtpFile(InputStream inStream, String remotePath, FTPSClient ftpsClient) {
		long fileSize = 0;
		try {
			String[] nameAndDir = splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			// false lets changeDirectory create missing directories one level at a time.
			changeDirectory(remoteDir, ftpsClient, false);
			// A null stream stores a zero-byte file, and callers such as fendetorUploadFile then
			// see a size of 0.
			if (inStream == null) {
				// A null stream stores a zero-byte file under the given name.
				inStream = new ByteArrayInputStream("".getBytes());
			}

			// A false result from storeFile is turned into an exception, which the catch below
			// logs again and wraps.
			boolean upload = ftpsClient.storeFile(fileName, inStream);
			if (!upload) {
				FsLogger.error("write ftp file error. " + remotePath);
				throw new FileStorageException("write ftp file error.");
			}
		} catch (Exception e) {
			FsLogger.error("write ftp file error. " + remotePath, e);
			// On any failure the client is disconnected here before the exception leaves, and the
			// stream is closed by the finally block.
			UfsHostURI.disconnectFTPs(ftpsClient);
			throw new FileStorageException("write ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);

		}
		// 文件大小由客户端的流监听器统计
		FileSizeListener sizeListener = (FileSizeListener) ftpsClient.getCopyStreamListener();
		// The cast requires the client's copy stream listener to be a FileSizeListener; its count
		// becomes the returned size.
		fileSize = sizeListener.getFileSize();
		return fileSize;
	}

	/**
	 * Changes into the stored directory, where a missing directory is an error, copies the file to
	 * outStream in 1 KB chunks, and closes both streams whatever happens.
	 */
	private void readFtpFile(String remotePath, FTPSClient ftpsClient, OutputStream outStream) {
		InputStream inStream = null;
		try {
			String[] nameAndDir = splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			changeDirectory(remoteDir, ftpsClient, true);
			inStream = ftpsClient.retrieveFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
			}
			inStream.close();
			// The data stream is closed first, then completePendingCommand reads the server's
			// final reply for the transfer, as commons-net requires.
			ftpsClient.completePendingCommand();
		} catch (Exception e) {
			FsLogger.error("read ftp file error. " + remotePath, e);
			throw new FileStorageException("read ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			FileStorageUtil.closeOutputStream(outStream);
		}
	}

	/**
	 * Packs several stored files into one zip written to outStream. Entries are named by the bare
	 * file name only, so two store paths with the same name trigger ZipOutputStream's
	 * duplicate-entry error and stop the whole download. On any failure the zip is closed and a
	 * FileStorageException is thrown.
	 */
	private void readFtpFiles(String[] remotePaths, FTPSClient ftpsClient, OutputStream outStream) {
		InputStream inStream = null;
		outStream = new ZipOutputStream(outStream);
		// store paths are relative to the login directory, so each file starts from there
		String homeDir = null;
		for (String remotePath : remotePaths) {
			try {
				String[] nameAndDir = splitDirAndFile(remotePath);
				String fileName = nameAndDir[0];
				String remoteDir = nameAndDir[1];
				((ZipOutputStream) outStream).putNextEntry(new ZipEntry(fileName));
				if (homeDir == null) {
					// The first file records the directory the connection starts in; each later
					// file returns there before descending.
					homeDir = ftpsClient.printWorkingDirectory();
				} else {
					ftpsClient.changeWorkingDirectory(homeDir);
				}
				changeDirectory(remoteDir, ftpsClient, true);
				inStream = ftpsClient.retrieveFileStream(fileName);
				byte[] bytes = new byte[1024];
				int len;
				while ((len = inStream.read(bytes)) != -1) {
					outStream.write(bytes, 0, len);
				}
				inStream.close();
				ftpsClient.completePendingCommand();
				((ZipOutputStream) outStream).closeEntry();
			} catch (Exception e) {
				FsLogger.error("read ftp file error. " + remotePath, e);
				FileStorageUtil.closeOutputStream(outStream);
				throw new FileStorageException("read ftp file error.", e);
			} finally {
				FileStorageUtil.closeInputStream(inStream);
			}
		}
		// Closing the ZipOutputStream writes the zip's central directory and also closes the
		// caller's stream.
		FileStorageUtil.closeOutputStream(outStream);
	}

	/**
	 * Deletes by bare name in the current directory. Only exceptions count as failure; a false
	 * result from deleteFile is not checked.
	 */
	public void deleteFtpFile(String fileName, FTPSClient ftpsClient) {
		try {
			ftpsClient.deleteFile(fileName);
		} catch (Exception e) {
			String workingDirectory = null;
			try {
				workingDirectory = ftpsClient.printWorkingDirectory();
			} catch (IOException e1) {
				FsLogger.error("get ftp working directory error.", e1);
				throw new FileStorageException("get ftp working directory error.", e1);
			}
			FsLogger.error("delete ftp file error. " + "workingDirectory=" + workingDirectory + "fileName=" + fileName, e);
			throw new FileStorageException("delete ftp file error.", e);
		}
	}
	
	/**
	 * True when listNames returns at least one entry. ArrayUtils.getLength counts a null array as
	 * 0, and any exception also gives false.
	 */
	private boolean exitFtpFile(String fileName, FTPSClient ftpsClient) {
		try {
			int nameLength = ArrayUtils.getLength(ftpsClient.listNames(fileName));
			if (nameLength != 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Moves relative to the current working directory after dropping one leading slash. Downloads
	 * need the full path to exist; uploads create missing levels. For a/b/c/ the walk visits a,
	 * then b, then c, making each one the client cannot enter. It reads each segment up to the
	 * next slash, so remoteDir must end with a slash, as splitDirAndFile returns it.
	 */
	private void changeDirectory(String remoteDir, FTPSClient ftpsClient, boolean isDownload) {
		try {
			if (remoteDir.startsWith("/")) {
				remoteDir = remoteDir.substring(1);
			}
			// If the full change fails, the walk starts from the same current directory, so each
			// level is resolved relative to where the client already is.
			boolean changeSucess = ftpsClient.changeWorkingDirectory(remoteDir);
			if (!changeSucess) {
				if (isDownload) {
					FsLogger.error("create directory " + remoteDir + " error!");
					throw new FileStorageException(
							NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-2001", null, new String[] { remoteDir }));
				}
				// 表示路径不存在,则需要创建相对应的diretory
				int start = 0;
				int end = 0;
				if (remoteDir.startsWith("/")) {
					start = 1;
				}
				// The second leading-slash check always sees a path already stripped, so the walk
				// always starts at index 0.
				end = remoteDir.indexOf("/", start);
				while (true) {
					String subDir = remoteDir.substring(start, end);
					if (!ftpsClient.changeWorkingDirectory(subDir)) {
						if (!ftpsClient.makeDirectory(subDir)) {
							FsLogger.error("create directory " + subDir + " error!");
							throw new FileStorageException(
									NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-2001", null, new String[] { subDir }));
						}

						ftpsClient.changeWorkingDirectory(subDir);
					}
					// Trace for a/b/: start 0 and end 1 give a; start 2 and end 3 give b; then end
					// becomes -1 and the loop stops.
					start = end + 1;
					end = remoteDir.indexOf("/", start);

					// 检查所有目录是否创建完毕
					if (end <= start) {
						break;
					}
				}
			}
		} catch (Exception e1) {
			FsLogger.error("create directory " + remoteDir + " error!", e1);
			// Any error during the walk, including a failed make, is reported once with the whole
			// directory in the localized message.
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-2001", null, new String[] { remoteDir }));
		}
	}

	/**
	 * 1.插入数据
	 */
	@Override
	public boolean fendetorUploadFile(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode, String filePath) {
		// Rejects any .. segment in the folder path or name before they are joined into a remote
		// path.
		checkRelativeSegments(filePath, fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		// Bucket b, filePath /docs and name a.txt give b/docs/a.txt, so filePath is expected to
		// start with a slash.
		String remotePath = bucket + filePath + "/" + fileName;
		long fileSize;
		try {
			// The content is written and the connection closed before any record is touched; a
			// write failure propagates as FileStorageException.
			fileSize = writeFtpFile(inStream, remotePath, ftpsClient);
		} finally {
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
		// Only a positive size leads to a record; a size of 0 returns false without touching the
		// records.
		if (fileSize > 0) {
			try {
				NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(filePath, fileName);
				// Existing records for this path and name are deleted first, so a re-upload
				// replaces its record instead of adding a second one.
				if (filevos != null && filevos.length > 0) {
					getFileService().deleteFilebyPathAndName(filePath, fileName);
				}
				String storeType = FileStorageConfig.initConfig().getString("ufs.config.base.storetype");
				String currUser = InvocationInfoProxy.getInstance().getUserId();
				if (StringUtils.isEmpty(storeType)) {
					// The store type falls back to default when the setting is empty.
					storeType = "default";
				}
				NCCFsFileVo ftpFileVo = new NCCFsFileVo();
				ftpFileVo.setFilepath(filePath);
				ftpFileVo.setFilename(fileName);
				ftpFileVo.setCreator(currUser);
				// 当前时间戳
				ftpFileVo.setCreatetime(new UFDateTime().toLocalString());
				ftpFileVo.setStoretype(storeType);
				// 设置文件夹为否
				ftpFileVo.setIsfolder("N");
				// 文件
				String pk = getFileService().insertFTPFile(ftpFileVo);
				// A null key from the insert, or any exception in this block, returns false after
				// logging, and the FTP file stays where it was written.
				if (pk == null) {
					return false;
				}
			} catch (Exception e) {
				FsLogger.error(
						"上传ftp文件出错",
						e);
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * 2.下载
	 */
	@Override
	public void fendetorDownload(String bucket, String filePath, OutputStream outStream, String fileName) {
		// Streams the file at bucket + filePath + / + fileName to outStream. readFtpFile closes
		// outStream, and the connection is closed here.
		checkRelativeSegments(filePath, fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		String remotePath = bucket + filePath + "/" + fileName;
		try {
			readFtpFile(remotePath, ftpsClient, outStream);
		} finally {
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}

	/**
	 * 3.移除
	 */
	@Override
	public void fendetorRemove(String bucket, String filePath, String fileName) {
		// The FTP file is deleted before its record. A missing directory throws before anything is
		// removed. A DbException from the record delete is only logged, so the call returns
		// normally with the file gone.
		checkRelativeSegments(filePath, fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		String remotePath = bucket + filePath + "/" + fileName;
		try {
			changeDirectory(bucket + filePath + "/", ftpsClient, true);
			deleteFtpFile(fileName, ftpsClient);
		} finally {
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
		try {
			getFileService().deleteFilebyPathAndName(filePath, fileName);
		} catch (DbException e) {
			FsLogger.error(
					"删除数据出错" + remotePath,
					e);
		}
	}

	/**
	 * Looks the service up through NCLocator on every call instead of caching it.
	 */
	INCCFileService getFileService() {
		return NCLocator.getInstance().lookup(INCCFileService.class);
	}

	/**
	 * Splits each non-null part on slash and backslash and rejects any part that has a segment
	 * exactly equal to two dots. For example, a/../b and ..\x fail, while a..b and .hidden pass.
	 * Null parts are skipped.
	 */
	void checkRelativeSegments(String... parts) {
		for (String part : parts) {
			if (part == null) {
				continue;
			}
			for (String segment : part.split("[/\\\\]")) {
				if ("..".equals(segment)) {
					throw new FileStorageException("illegal path: " + part);
				}
			}
		}
	}

	/**
	 * Moves bucket/oldFilePath/fileName to bucket/newFilePath/fileName, making the target folders,
	 * and its record with it.
	 */
	@Override
	public void MoveFile(String bucket, String oldFilePath, String newFilePath, String fileName) {
		// All three parts are checked for .. segments before any FTP work.
		checkRelativeSegments(oldFilePath, newFilePath, fileName);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			String homeDir = ftpsClient.printWorkingDirectory();
			// Creates the target directories by walking from the login directory, then returns
			// there, because rename resolves both paths relative to it.
			changeDirectory(bucket + newFilePath + "/", ftpsClient, false);
			ftpsClient.changeWorkingDirectory(homeDir);
			// A refused rename becomes an IOException carrying the server's reply text, and then
			// the FileStorageException below.
			if (!ftpsClient.rename(bucket + oldFilePath + "/" + fileName, bucket + newFilePath + "/" + fileName)) {
				throw new IOException(ftpsClient.getReplyString());
			}
		} catch (IOException e) {
			FsLogger.error("move ftp file error. " + oldFilePath + "/" + fileName, e);
			throw new FileStorageException("move ftp file error.", e);
		} finally {
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
		// Records move only after the rename has succeeded and the connection is closed; a record
		// failure leaves the file already moved.
		moveRecords(oldFilePath, newFilePath, fileName);
	}

	/**
	 * Points the records of oldFilePath/fileName at newFilePath.
	 */
	void moveRecords(String oldFilePath, String newFilePath, String fileName) {
		try {
			for (NCCFsFileVo fileVo : getFileService().queryFtpFileVo(oldFilePath, fileName)) {
				fileVo.setFilepath(newFilePath);
				getFileService().updateFTPFile(fileVo);
			}
		} catch (DbException e) {
			throw new FileStorageException(e.getMessage(), e);
		}
	}

	@Override
	public void downloadFiles(String[] filepaths, OutputStream outStream) {
		// Resolves all store paths in one metadata call, then zips them over a single connection
		// in the order the bodies come back.
		FileBody[] fileBody = queryStoreInfos(getBucket(), filepaths);
		String[] storePath = Stream.of(fileBody).map(t -> t.getStorePath()).collect(Collectors.toList()).toArray(new String[0]);
		FTPSClient ftpsClient = UfsHostURI.connectFTPs();
		try {
			readFtpFiles(storePath, ftpsClient, outStream);
		} finally {
			UfsHostURI.disconnectFTPs(ftpsClient);
		}
	}
	
	/**
	 * Sent under code 27 with the whole path array. Unlike the other queries, only FileBody[] is
	 * listed as an allowed reply class, and there is no check for a returned Exception.
	 */
	FileBody[] queryStoreInfos(String bucket, String[] filePath) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod("POST");
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			
			infoMap.put("curruser", userId);

			infoMap.put("filePath", filePath);
			infoMap.put("operated", 27);
			oos.writeObject(infoMap);
			oos.flush();
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(), new Class<?>[] { (new FileBody[0]).getClass() });
			return (FileBody[]) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) { // 找不到文件管理的错误
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("query file body metadata on FTP server error.", e3);// 打印堆栈
			printBadInfo(conn);
			// The whole path array is passed as the arguments of the localized message.
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030", null, filePath));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}
}
