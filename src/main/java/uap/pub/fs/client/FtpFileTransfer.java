package uap.pub.fs.client;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongFunction;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.jdbc.framework.exception.DbException;
import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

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
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

/**
 * The plain-FTP twin of FtpsFileTransfer: file content on an FTP server through the JDK's FTP client
 * (UfsHostURI.connectFTP), metadata on the file server through FtpsFileTransfer's metadata calls.
 * Store paths are taken relative to the login directory. Each job uses its own connection.
 */
public class FtpFileTransfer extends AbstractFileTranfer {

	/** sends the metadata requests, for the same bucket */
	private final FtpsFileTransfer meta;

	public FtpFileTransfer(String bucket) {
		super(bucket);
		meta = new FtpsFileTransfer(bucket);
	}

	@Override
	protected String getHost() {
		return null;
	}

	@Override
	protected String getPort() {
		return null;
	}

	/**
	 * uploadMode 1 sends only extension data, 2 replaces the content, any other value uploads a new
	 * file. inStream is closed in every mode.
	 */
	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode, IFileStorageExt... fileExt) {
		setBucket(bucket);
		meta.setBucket(bucket);
		try {
			switch (uploadMode) {
			case 1:
				return meta.updateExtVos(getBucket(), fileName, fileExt);
			case 2:
				checkPath(fileName);
				FileHeader fileHeader = new FileHeader();
				fileHeader.setModule(getBucket());
				fileHeader.setPath(fileName);
				fileHeader.setName("invalid.invalid");// only the body changes
				return replace(fileHeader, inStream);
			default:
				return uploadFile(FileStorageUtil.validateFileName(fileName), inStream, override, fileExt);
			}
		} finally {
			FileStorageUtil.closeInputStream(inStream);
		}
	}

	/**
	 * With override set, an existing file of the same name in the bucket takes the new content,
	 * and its old content file goes once the metadata points to the new one.
	 */
	private FileHeader uploadFile(final String fileName, InputStream inStream, final boolean override, final IFileStorageExt... fileExt) {
		FileHeader existHeader = null;
		String oldStorePath = null;
		if (override) {
			QueryParams param = new QueryParams();
			param.setModule(getBucket());
			param.setFileNames(new String[] { fileName });
			FileHeaderAndBody[] found = meta.queryHeaderAndBody(param);
			if (!ArrayUtils.isEmpty(found) && found[0].getFileHeader() != null) {
				existHeader = found[0].getFileHeader();
				oldStorePath = found[0].getFileBody() == null ? null : found[0].getFileBody().getStorePath();
			}
		}
		final String storePath = meta.getStoragePolicy().getFtpStorePath(getBucket(), fileName);
		final FileHeader exist = existHeader;
		FileHeader fileHeader = store(inStream, storePath,
				size -> meta.uploadMeta(getBucket(), fileName, override, storePath, size, exist, fileExt));
		deleteStored(oldStorePath);
		return fileHeader;
	}

	/**
	 * Adds a version to an existing file, its content under a new policy path.
	 */
	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		FileHeader[] fileHeaders = queryHeadersWithBucket(filePath);
		if (ArrayUtils.isEmpty(fileHeaders)) {
			FileStorageUtil.closeInputStream(inStream);
			throw new FileStorageException("the file (pk=" + filePath + ") does not exist!");
		}
		final FileHeader fileHeader = fileHeaders[0];
		final FileBody fileBody = new FileBody();
		if (StringUtils.isNotEmpty(fileHeader.getFileType())) {
			fileBody.setFiletype(fileHeader.getFileType().toUpperCase());
		}
		fileBody.setHeadId(fileHeader.getGuid());
		String userId = InvocationInfoProxy.getInstance().getUserId();
		fileHeader.setCreator(userId);
		fileHeader.setLastModifier(userId);
		String storePath = meta.getStoragePolicy().getFtpStorePath(fileHeader.getModule(), fileHeader.getName());
		fileBody.setStorePath(storePath);
		return store(inStream, storePath, size -> {
			fileHeader.setFileSize(size);
			fileBody.setFileSize(size);
			return meta.uploadVersionMeta(fileHeader, fileBody);
		});
	}

	/**
	 * A null or empty stream changes only the header and extension data; otherwise the content is
	 * replaced as well.
	 */
	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... extVos) {
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can not be null!");
		}
		try {
			in = in == null ? null : new BufferedInputStream(in);
			if (FileStorageUtil.isEmptyInputStream(in)) {
				fileHeader.setFileSize(-1);
				return meta.updateMeta(fileHeader, null, extVos);
			}
			return replace(fileHeader, in, extVos);
		} catch (IOException e) {
			FsLogger.error("update file on FTP server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			FileStorageUtil.closeInputStream(in);
		}
	}

	/**
	 * New content of the file's latest version. A stored file no other header shares gets a new
	 * name beside it and goes once the metadata points to the new one; a shared one stays, and the
	 * content goes to a new policy path.
	 */
	private FileHeader replace(final FileHeader fileHeader, InputStream in, final IFileStorageExt... extVos) {
		FileRelatedInfo relatedInfo = meta.queryRelatedInfo(fileHeader.getModule(), fileHeader.getPath(), 0);
		boolean single = relatedInfo.getRelatedNum() == 1;
		final String storePath = single ? meta.createBakFileName(relatedInfo.getStorepath())
				: meta.getStoragePolicy().getFtpStorePath(relatedInfo.getModule(), relatedInfo.getFileName());
		FileHeader header = store(in, storePath, size -> {
			fileHeader.setFileSize(size);
			FileBody fileBody = new FileBody();
			fileBody.setStorePath(storePath);
			return meta.updateMeta(fileHeader, fileBody, extVos);
		});
		if (single) {
			deleteStored(relatedInfo.getStorepath());
		}
		return header;
	}

	/**
	 * Writes the content to storePath, then records it; a failed record deletes the new file again.
	 */
	private FileHeader store(InputStream in, String storePath, LongFunction<FileHeader> record) {
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			long fileSize = writeFtpFile(in, storePath, ftpClient);
			try {
				return record.apply(fileSize);
			} catch (RuntimeException e) {
				deleteFtpFile(meta.splitDirAndFile(storePath)[0], ftpClient);
				throw e;
			}
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	@Override
	public void download(String filePath, OutputStream out) {
		downloadFile(filePath, 0, 0, 0, out);
	}

	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out) {
		downloadFile(fileVersion.getFilePath(), checkVersion(fileVersion), 0, 0, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out, long startPosition, long endPosition) {
		downloadFile(fileVersion.getFilePath(), checkVersion(fileVersion), startPosition, endPosition, out);
	}

	private int checkVersion(FileVersion fileVersion) {
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[] { String.valueOf(version) }));
		}
		return version;
	}

	/**
	 * Writes bytes startPosition..endPosition (inclusive) of the stored file to out, then closes
	 * out; an endPosition of 0 or less means up to the last byte.
	 */
	private void downloadFile(String filePath, int version, long startPosition, long endPosition, OutputStream out) {
		checkPath(filePath);
		if (startPosition > endPosition && endPosition > 0) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}
		FtpClient ftpClient = null;
		InputStream in = null;
		try {
			FileBody fileBody = meta.queryStoreInfo(getBucket(), filePath, version);
			ftpClient = UfsHostURI.connectFTP();
			in = ftpClient.setRestartOffset(startPosition).getFileStream(relative(fileBody.getStorePath()));
			IOUtils.copyLarge(in, out, 0, endPosition > 0 ? endPosition - startPosition + 1 : -1);
			out.flush();
			if (endPosition <= 0) {
				in.close();
				ftpClient.completePending();
			}
		} catch (Exception e) {
			FsLogger.error("download file from FTP server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017", null, new String[] { filePath }));
		} finally {
			closeInputStream(in);
			closeOutputStream(out);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Writes the files into one zip on outStream, each entry named by its stored file name.
	 */
	@Override
	public void downloadFiles(String[] filepaths, OutputStream outStream) {
		FileBody[] fileBodies = meta.queryStoreInfos(getBucket(), filepaths);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		ZipOutputStream zip = new ZipOutputStream(outStream);
		try {
			for (FileBody fileBody : fileBodies) {
				zip.putNextEntry(new ZipEntry(meta.splitDirAndFile(fileBody.getStorePath())[0]));
				ftpClient.getFile(relative(fileBody.getStorePath()), zip);
				zip.closeEntry();
			}
		} catch (Exception e) {
			FsLogger.error("read ftp file error.", e);
			throw new FileStorageException("read ftp file error.", e);
		} finally {
			closeOutputStream(zip);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Removes every version, the highest last through version 0.
	 */
	@Override
	public void remove(String filePath) {
		FileVersion[] fileVersions = queryVersions(filePath);
		if (ArrayUtils.isEmpty(fileVersions)) {
			return;
		}
		int maxVersion = Stream.of(fileVersions).mapToInt(FileVersion::getVersion).max().getAsInt();
		for (FileVersion fileVersion : fileVersions) {
			if (fileVersion.getVersion() != maxVersion) {
				remove(filePath, fileVersion.getVersion());
			}
		}
		remove(filePath, 0);
	}

	@Override
	public void remove(FileVersion fileVersion) {
		remove(fileVersion.getFilePath(), checkVersion(fileVersion));
	}

	/**
	 * Deletes the metadata, then the stored file when this was its only reference.
	 */
	private void remove(String filePath, int version) {
		FileRelatedInfo relatedInfo = meta.queryRelatedInfo(getBucket(), filePath, version);
		meta.deleteMeta(filePath, version);
		if (relatedInfo.getRelatedNum() == 1) {
			deleteStored(relatedInfo.getStorepath());
		}
	}

	/**
	 * Copies only the metadata: the copy shares the stored file.
	 */
	@Override
	public FileHeader copy(String filePath, String newFileName, IFileStorageExt... fileExts) {
		return meta.copy(filePath, newFileName, fileExts);
	}

	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts) {
		return meta.copy(filePath, newBucket, newFileName, fileExts);
	}

	/**
	 * True when the file server knows the file and its stored file is on the FTP server.
	 */
	@Override
	public boolean exist(String filePath) {
		checkPath(filePath);
		if (ArrayUtils.isEmpty(queryHeader(filePath))) {
			return false;
		}
		String storePath = meta.queryStoreInfo(getBucket(), filePath, 0).getStorePath();
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			return exitFtpFile(relative(storePath), ftpClient);
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	private boolean exitFtpFile(String path, FtpClient ftpClient) {
		try {
			ftpClient.getLastModified(path);
			return true;
		} catch (FtpProtocolException | IOException e) {
			return false;
		}
	}

	/**
	 * Thumbnails of the images among the files, kept beside their images on the FTP server and made
	 * there when missing. Files of other types are skipped.
	 */
	@Override
	public ImageThumbnail[] queryImageThumbnails(int width, int height, String... pkFiles) {
		List<ImageThumbnail> thumbnailList = new ArrayList<ImageThumbnail>();
		if (ArrayUtils.isEmpty(pkFiles)) {
			return new ImageThumbnail[0];
		}
		QueryParams params = new QueryParams();
		params.setFilePaths(pkFiles);
		FileHeaderAndBody[] fileHeaderAndBodys = meta.queryHeaderAndBody(params);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			for (FileHeaderAndBody fileHB : fileHeaderAndBodys) {
				FileBody fileBody = fileHB.getFileBody();
				if (!ThumbnailImageUtils.isSupportedType(fileHB.getFileHeader().getFileType())) {
					continue;
				}
				String thumbPath = relative(ThumbnailImageUtils.getThumbnailName(fileBody.getStorePath(), fileBody.getFiletype(), width, height));
				BufferedImage image;
				if (exitFtpFile(thumbPath, ftpClient)) {
					image = ImageIO.read(new ByteArrayInputStream(readFtpFile(thumbPath, ftpClient)));
				} else {
					BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(readFtpFile(relative(fileBody.getStorePath()), ftpClient)));
					image = ThumbnailImageUtils.getImageResizerAlogrithm().resize(srcImage, width, height);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ImageIO.write(image, fileBody.getFiletype().toLowerCase(), bytes);
					ftpClient.putFile(thumbPath, new ByteArrayInputStream(bytes.toByteArray()));
				}
				ImageThumbnail thumbnail = new ImageThumbnail();
				thumbnail.setFilePath(fileHB.getFileHeader().getPath());
				thumbnail.setThumbnail(new SerializableBufferedImage(image));
				thumbnailList.add(thumbnail);
			}
		} catch (Exception e) {
			FsLogger.error("get image thumbnail error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1024"));
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
		return thumbnailList.toArray(new ImageThumbnail[0]);
	}

	private byte[] readFtpFile(String path, FtpClient ftpClient) throws FtpProtocolException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ftpClient.getFile(path, out);
		return out.toByteArray();
	}

	/**
	 * Stores inStream at remotePath, making missing directories, and returns the byte count.
	 * inStream is closed on every path; after a good write the client stays connected, in the
	 * file's directory, and the caller disconnects it.
	 */
	public long writeFtpFile(InputStream inStream, String remotePath, FtpClient ftpClient) {
		String[] nameAndDir = meta.splitDirAndFile(remotePath);
		try {
			changeDirectory(relative(nameAndDir[1]), ftpClient);
			// a null stream stores an empty file
			BoundedInputStream in = BoundedInputStream.builder()
					.setInputStream(inStream == null ? new ByteArrayInputStream(new byte[0]) : inStream).get();
			ftpClient.putFile(nameAndDir[0], in);
			return in.getCount();
		} catch (Exception e) {
			FsLogger.error("write ftp file error. " + remotePath, e);
			UfsHostURI.disconnectFTP(ftpClient);
			throw new FileStorageException("write ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
		}
	}

	/**
	 * Deletes fileName as the server resolves it against the working directory.
	 */
	public void deleteFtpFile(String fileName, FtpClient ftpClient) {
		try {
			ftpClient.deleteFile(fileName);
		} catch (Exception e) {
			FsLogger.error("delete ftp file error. fileName=" + fileName, e);
			throw new FileStorageException("delete ftp file error.", e);
		}
	}

	/**
	 * Deletes a stored file over a connection of its own; null does nothing.
	 */
	private void deleteStored(String storePath) {
		if (StringUtils.isEmpty(storePath)) {
			return;
		}
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			deleteFtpFile(relative(storePath), ftpClient);
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Enters remoteDir, making the directories that are missing one level at a time.
	 */
	private void changeDirectory(String remoteDir, FtpClient ftpClient) throws FtpProtocolException, IOException {
		if (remoteDir.isEmpty()) {
			return;
		}
		try {
			ftpClient.changeDirectory(remoteDir);
		} catch (FtpProtocolException e) {
			for (String subDir : StringUtils.split(remoteDir, '/')) {
				try {
					ftpClient.changeDirectory(subDir);
				} catch (FtpProtocolException e1) {
					ftpClient.makeDirectory(subDir).changeDirectory(subDir);
				}
			}
		}
	}

	/**
	 * Store paths begin with "/", but are taken relative to the login directory.
	 */
	private String relative(String storePath) {
		return StringUtils.removeStart(storePath, "/");
	}

	@Override
	public boolean fendetorUploadFile(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode, String filePath) {
		meta.checkRelativeSegments(filePath, fileName);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		long fileSize;
		try {
			fileSize = writeFtpFile(inStream, bucket + filePath + "/" + fileName, ftpClient);
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
		// A zero-byte write returns false and records nothing.
		if (fileSize <= 0) {
			return false;
		}
		try {
			meta.getFileService().deleteFilebyPathAndName(filePath, fileName);
			NCCFsFileVo ftpFileVo = new NCCFsFileVo();
			ftpFileVo.setFilepath(filePath);
			ftpFileVo.setFilename(fileName);
			ftpFileVo.setCreator(InvocationInfoProxy.getInstance().getUserId());
			ftpFileVo.setCreatetime(new UFDateTime().toLocalString());
			ftpFileVo.setStoretype(StringUtils.defaultIfEmpty(FileStorageConfig.initConfig().getString("ufs.config.base.storetype"), "default"));
			ftpFileVo.setIsfolder("N");
			return meta.getFileService().insertFTPFile(ftpFileVo) != null;
		} catch (Exception e) {
			FsLogger.error("upload ftp file error", e);
			return false;
		}
	}

	/**
	 * Copies the file to outStream, then closes outStream.
	 */
	@Override
	public void fendetorDownload(String bucket, String filePath, OutputStream outStream, String fileName) {
		meta.checkRelativeSegments(filePath, fileName);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			ftpClient.getFile(bucket + filePath + "/" + fileName, outStream);
		} catch (Exception e) {
			FsLogger.error("read ftp file error. " + fileName, e);
			throw new FileStorageException("read ftp file error.", e);
		} finally {
			closeOutputStream(outStream);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	@Override
	public void fendetorRemove(String bucket, String filePath, String fileName) {
		meta.checkRelativeSegments(filePath, fileName);
		deleteStored(bucket + filePath + "/" + fileName);
		try {
			// the file is gone already, so a failed record delete is only logged
			meta.getFileService().deleteFilebyPathAndName(filePath, fileName);
		} catch (DbException e) {
			FsLogger.error("delete ftp file record error. " + filePath + "/" + fileName, e);
		}
	}

	/**
	 * Moves bucket/oldFilePath/fileName to bucket/newFilePath/fileName, making the target folders,
	 * and its record with it.
	 */
	@Override
	public void MoveFile(String bucket, String oldFilePath, String newFilePath, String fileName) {
		meta.checkRelativeSegments(oldFilePath, newFilePath, fileName);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			String homeDir = ftpClient.getWorkingDirectory();
			changeDirectory(relative(bucket + newFilePath), ftpClient);
			ftpClient.changeDirectory(homeDir);
			ftpClient.rename(bucket + oldFilePath + "/" + fileName, bucket + newFilePath + "/" + fileName);
		} catch (Exception e) {
			FsLogger.error("move ftp file error. " + oldFilePath + "/" + fileName, e);
			throw new FileStorageException("move ftp file error.", e);
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
		meta.moveRecords(oldFilePath, newFilePath, fileName);
	}
}
