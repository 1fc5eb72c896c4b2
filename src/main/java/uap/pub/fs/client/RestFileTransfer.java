/*
 * Client side of a remote file store that reaches its server over HTTP and sends each request as a
 * Java-serialized map. Most operations follow one path. They get an HttpURLConnection from the
 * inherited helpers, set the method, connect, and write one HashMap whose operated number selects
 * the server action, with dsname and often curruser from InvocationInfoProxy. File bytes may
 * follow the map, and the reply is either a serialized object limited to an Exception or one
 * expected type, or only a status code. Downloads instead GET a URL and copy the body into the
 * caller's stream. Errors are logged and rethrown as FileStorageException, finally blocks close
 * the streams and the connection, and the inherited bucket is shared state that upload and
 * fendetorUploadFile replace and downloads and removals read.
 */
package uap.pub.fs.client;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.logging.Logger;
import nc.bs.uap.sec.tool.SecurityDataSerializer;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;

import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

/**
 * Final transfer implementation. Host and port are held here, and the bucket is held by the
 * superclass and set through its constructor or setBucket.
 */
public final class RestFileTransfer extends AbstractFileTranfer {

	/**
	 * Returned to the superclass through getHost. It is only assigned by the three-argument
	 * constructor and stays null otherwise.
	 */
	private String host;

	/**
	 * Returned through getPort. Like host, it is set only by the three-argument constructor.
	 */
	private String port;

	/**
	 * Leaves host and port null and passes no bucket to the superclass.
	 */
	public RestFileTransfer() {
	}

	public RestFileTransfer(String host, String port, String bucket) {
		super(bucket);
		this.host = host;
		this.port = port;
	}

	/**
	 * Only the bucket is given, so host and port stay null, as with the no-argument constructor.
	 */
	public RestFileTransfer(String bucket) {
		super(bucket);
	}

	/**
	 * Supplies the host field to the superclass, which declares this hook.
	 */
	@Override
	protected String getHost() {
		return this.host;
	}

	@Override
	protected String getPort() {
		return this.port;
	}

	/**
	 * Uploads a new file and returns the FileHeader the server replies with. The caller's input
	 * stream is consumed and closed on every outcome.
	 */
	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode,
			IFileStorageExt... fileExt) {
		// Replaces the instance bucket, so later calls on this object that read getBucket, such as
		// downloads and removals, use this bucket too.
		this.setBucket(bucket);
		// The validated name replaces the argument before use, so the URL query and the map carry
		// the same value.
		fileName = FileStorageUtil.validateFileName(fileName);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// url
			String url = UfsHostURI.getRestfulURI(bucket, "", "upload=true&fileName=" + fileName);
			// The upload URL carries upload=true and the file name in its query, and the same name
			// is also sent in the map below.
			conn = this.getConnectionWithOutConnect(url);
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			FsLogger.error("###UFS FILE NAME:" + fileName);
			// The method is set before this.connect is called, because HttpURLConnection refuses a
			// method change once it is connected.
			conn.setRequestMethod("POST");
			// dsname and userId are read from InvocationInfoProxy at call time and sent with the
			// request, not taken from any field.
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			this.connect(conn, url);
			byte[] buf = new byte[2048];
			int len = -1;
			// Building the ObjectOutputStream writes the serialization header at once. The map
			// then goes first and the raw file bytes follow as block data in the same stream, so
			// the receiver must read them in that order.
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			FileStorageExtPackage[] fileExtPackage = this.warpStorageExt(fileExt);
			// The map is the request descriptor. operated here is the caller's uploadMode,
			// override is sent as the string true or false rather than a Boolean, and extProps
			// holds the wrapped extension array.
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("fileName", fileName);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("override", String.valueOf(override));
			infoMap.put("operated", uploadMode);
			oos.writeObject(infoMap);
			
			// upload module
			if (inStream != null) {
				// With a null stream only the map is sent. Otherwise bytes are copied in 2048-byte
				// chunks until read returns -1.
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			// Flushing pushes the last buffered block data out before the reply is requested
			// through getInputStream.
			oos.flush();
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, FileHeader.class });
			// The reply may only be an Exception or a FileHeader. A server-side Exception is
			// rethrown inside the try and caught below, so the caller gets a new
			// FileStorageException with a localized message, and the server's text appears only in
			// the log.
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			// ConnectException means the host could not be reached. The text built by
			// DealConnException is both logged and used as the thrown message.
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			// HttpURLConnection.getInputStream throws FileNotFoundException when the server
			// answers 404 or 410, so that case is reported with the deploy message instead of the
			// generic one.
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("upload new file error.", e);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {
			// The caller's stream is closed whether or not the upload succeeded, so callers cannot
			// reuse it afterwards.
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Sends operated 20 with filePath and the new content, through getWithOutConnect and the
	 * no-argument connect. The target is named only by filePath inside the map, and no file name
	 * appears in a URL.
	 */
	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			byte[] buf = new byte[2048];
			int len = -1;
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("operated", 20);
			oos.writeObject(infoMap);
			
			// upload module
			if (inStream != null) {
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("upload new version file error：", e);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1015"));
		} finally {
			// As in upload, the caller's content stream is closed on every outcome.
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}

	}

	/**
	 * A path-only download sends versionno=0, and like every download it closes out when it
	 * finishes.
	 */
	@Override
	public void download(String filePath, OutputStream out) {
		this.downloadFile(filePath, 0, out);
	}

	/**
	 * A range download with version 0. The range check lives in the five-argument downloadFile.
	 */
	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		this.downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// An explicit FileVersion must carry version 1 or more. A value of 0 or below fails before
		// any connection, with the value inserted into the localized message, even though the
		// path-only overloads send 0 themselves.
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",
					null, new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version, outStream);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream, long startPosition, long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// Same version check as the other FileVersion overload, applied before the range is looked
		// at.
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",
					null, new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version, startPosition, endPosition, outStream);
	}

	/**
	 * Uses the instance bucket, so the most recent setBucket value applies. The query is
	 * versionno=N, for example versionno=0 for path-only calls.
	 */
	private void downloadFile(String filePath, int version, OutputStream outStream) {
		checkPath(filePath);
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			String bucket = getBucket();
			
			// url
			String url = UfsHostURI.getRestfulURI(bucket, filePath, "versionno=" + version);
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("GET");
			this.connect(conn, url);
			
			// stream
			inStream = conn.getInputStream();
			// The body is copied to the caller's stream unchanged. Nothing is deserialized here,
			// unlike the map-based operations.
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017",
					null, new String[] { filePath }));
		} finally {
			this.closeInputStream(inStream);
			// The caller's output stream is closed on success and on failure, so it cannot be
			// written to after the call.
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	private void downloadFile(String filePath, int version, long startPosition, long endPosition,
			OutputStream outStream) {
		checkPath(filePath);
		// A range is rejected only when start exceeds end and end is positive. Start 100 with end
		// 50 fails, while start 100 with end 0 passes, so an end of 0 or below is sent unchecked.
		if (startPosition > endPosition && endPosition > 0L) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}

		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			
			// url
			String url = UfsHostURI.getRestfulURI(bucket, filePath,
					new StringBuilder().append("beginPos=").append(startPosition).append("&").append("endPos").append("=")
							.append(endPosition).append("&").append("versionno").append("=").append(version).toString());
			// The query becomes beginPos=S&endPos=E&versionno=V, for example
			// beginPos=0&endPos=1023&versionno=2.
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("GET");
			this.connect(conn, url);
			
			// stream
			inStream = conn.getInputStream();
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file by section error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1018",
					null, new String[] { filePath }));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	/**
	 * Removes with versionno 0, a value that the FileVersion overload does not accept from
	 * callers.
	 */
	@Override
	public void remove(String filePath) {
		this.remove(filePath, 0);
	}

	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",
					null, new String[] { String.valueOf(version) }));
		}
		// Reached only after the version check, so version is at least 1 here.
		this.remove(filePath, version);
	}

	/**
	 * 根据反馈的【200】判定是否删除
	 */
	private void remove(String filePath, int version) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			String bucket = getBucket();
			
			// url
			String url = UfsHostURI.getRestfulURI(bucket, filePath, "versionno=" + version);
			// The version goes into the URL query and into the map, where pk_doc carries the path
			// and operated is 24.
			conn = this.getConnectionWithOutConnect(url);
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			conn.setRequestMethod("POST");
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			this.connect(conn, url);
			byte[] buf = new byte[2048];
			int len = -1;
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("dsname", dsname);
			infoMap.put("versionno", version);
			infoMap.put("pk_doc", filePath);
			infoMap.put("operated", 24);
			
			// delete module
			oos.writeObject(infoMap);
			oos.flush();
			// A status other than 200 throws inside the try. The general catch then replaces that
			// exception with the localized delete message that names filePath.
			if (conn.getResponseCode() != 200) {
				FsLogger.error("delete file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019",
					null, new String[] { filePath }));
		} finally {
			// Only the object stream and the connection are released, because the reply body is
			// never opened here.
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				Logger.error(e);
			}
			this.closeConnection(conn);
		}
	}

	/**
	 * Copies a file with operated 17, sending the new name, the source path and the wrapped
	 * extension properties. The reply must be an Exception or a FileHeader.
	 */
	@Override
	public FileHeader copy(String filePath, String newName, IFileStorageExt... fileExts) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// getWithOutConnect takes no URL, so the copy is described entirely by the map.
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			FileStorageExtPackage[] fileExtPackage = this.warpStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 17);
			
			// copy module
			oos.writeObject(infoMap);
			oos.flush();
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("copy file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020",
					null, new String[] { filePath }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Same exchange as the other copy overload, but operated is 7, crossBucket carries newBucket,
	 * and failures use a different localized key.
	 */
	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			FileStorageExtPackage[] fileExtPackage = this.warpStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newFileName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("crossBucket", newBucket);
			infoMap.put("operated", 7);
			
			// copy module
			oos.writeObject(infoMap);
			oos.flush();
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("copy file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1021",
					null, new String[] { filePath }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Sends operated 11 with the path under the fileName key and expects an Exception or a Boolean
	 * in reply.
	 */
	@Override
	public boolean exist(String filePath) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("operated", 11);
			
			// post module
			oos.writeObject(infoMap);
			oos.flush();
			// response
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, Boolean.class });
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			// The Boolean reply is unboxed on return.
			return (Boolean) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("verify the file exists error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1022",
					null, new String[] { filePath }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... fileExts) {
		// The header is checked before any connection is opened, so a null argument never reaches
		// the server.
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can't be null!");
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			byte[] buf = new byte[2048];
			int len = -1;
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			FileStorageExtPackage[] fileExtPackage = this.warpStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			// The whole FileHeader object is serialized into the map, so writeObject fails unless
			// its class and fields are serializable.
			infoMap.put("fileheader", fileHeader);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 12);
			oos.writeObject(infoMap);
			
			// post module
			if (in != null) {
				// Content is optional. With in null, only the header and the extension properties
				// are sent.
				while ((len = in.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, FileHeader.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("update file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			// The caller's content stream is closed here as well.
			closeInputStream(in);
			this.closeConnection(conn);
		}
	}

	@Override
	public ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths) {
		// A null or empty path list returns an empty array without opening a connection, because
		// ArrayUtils.isEmpty treats null as empty.
		if (ArrayUtils.isEmpty(filePaths)) {
			return new ImageThumbnail[0];
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			// The whole path array travels under the single key filePath, with width and height
			// boxed as Integer values, and operated 23 selects this query.
			infoMap.put("filePath", filePaths);
			infoMap.put("width", width);
			infoMap.put("height", height);
			infoMap.put("operated", 23);
			
			// post module
			oos.writeObject(infoMap);
			oos.flush();
			// return handle
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, ImageThumbnail[].class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			// The reply is cast to ImageThumbnail[], one of the two types the serializer was
			// allowed to produce.
			return (ImageThumbnail[]) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(getQueryErrorMsg(), e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1024"));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Uploads with operated 80 and the target filePath in the map, and answers what the server
	 * answers. inStream is closed in finally.
	 */
	@Override
	public boolean fendetorUploadFile(String bucket, String fileName, InputStream inStream, boolean override,
			int uploadMode, String filePath) {
		// Like upload, this replaces the instance bucket before anything is sent.
		this.setBucket(bucket);
		fileName = FileStorageUtil.validateFileName(fileName);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// url
			String url = UfsHostURI.getFendetorRestfulURI(bucket, null, null);
			// The URL comes from getFendetorRestfulURI with no path and no query, so the target
			// path travels in the map under filePath.
			conn = this.getConnectionWithOutConnect(url);
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			FsLogger.error("###UFS FILE NAME:" + fileName);
			conn.setRequestMethod("POST");
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			this.connect(conn, url);
			byte[] buf = new byte[2048];
			int len = -1;
			oos = new ObjectOutputStream(conn.getOutputStream());

			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("filePath", filePath);
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("fileName", fileName);
			infoMap.put("operated", 80);
			infoMap.put("override", String.valueOf(override));
			oos.writeObject(infoMap);

			// upload module
			if (inStream != null) {
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			// return
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, Boolean.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			return (Boolean) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (EOFException e3) {
			// EOFException, thrown when a stream ends before the expected data, gets the same
			// localized message as the general branch but skips printBadInfo.
			FsLogger.error("EOFException", e3);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} catch (Exception e) {
			FsLogger.error("upload new file error.", e);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public void fendetorDownload(String bucket, String filePath, OutputStream outStream, String fileName) {
		// Delegates with version 0 and the caller's bucket.
		this.fendetorDownloadFile(bucket, filePath, 0, outStream, fileName);
	}

	@Override
	public void fendetorRemove(String bucket, String filePath, String fileName) {
		this.fendetorRemoveFile(bucket, filePath, fileName);
	}

	/**
	 * Unlike remove, path and name go into the URL query by concatenation, for example
	 * filePath=a/b&fileName=c.txt. The map carries only dsname and operated 24, and success again
	 * means status 200.
	 */
	private void fendetorRemoveFile(String bucket, String filePath, String fileName) {
		checkPath(filePath);
		HttpURLConnection conn = null;
		ObjectOutputStream oos = null;
		try {
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			// url
			String url = UfsHostURI.getFendetorRestfulURI(bucket, null, "filePath=" + filePath + "&fileName=" + fileName);
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("POST");
			this.connect(conn, url);
			oos = new ObjectOutputStream(conn.getOutputStream());

			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("dsname", dsname);
			infoMap.put("operated", 24);
			// delete module
			oos.writeObject(infoMap);
			oos.flush();
			// check response
			if (conn.getResponseCode() != 200) {
				FsLogger.error("delete file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019",
					null, new String[] { filePath }));
		} finally {
			// Only the object stream and the connection need closing, because no reply body is
			// read.
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				Logger.error(e);
			}
			this.closeConnection(conn);
		}
	}

	/**
	 * Uses the same copy loop as downloadFile, but the bucket is the argument rather than the
	 * instance field, and the target is named by the filePath and fileName query pair.
	 */
	private void fendetorDownloadFile(String bucket, String filePath, int version, OutputStream outStream,String filename) {
		checkPath(filePath);
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			// url
			String url = UfsHostURI.getFendetorRestfulURI(bucket, null, "filePath=" + filePath + "&fileName=" + filename);
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("GET");
			this.connect(conn, url);

			// stream
			inStream = conn.getInputStream();
			
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017",
					null, new String[] { filePath }));
		} finally {
			this.closeInputStream(inStream);
			// The caller's stream is closed on every outcome.
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	/**
	 * Writes each file into one zip, its entry named by its path.
	 */
	@Override
	public void downloadFiles(String[] filepaths, OutputStream outStream) {
		downloadAsZip(filepaths, outStream);
	}

	/**
	 * Sends operated 81 with both paths and the name in the map, to a URL with an empty query,
	 * after both paths pass checkPath. Success means status 200, and failures log and report with
	 * the removal texts and message key, naming oldFilePath.
	 */
	@Override
	public void MoveFile(String bucket, String oldFilePath, String newFilePath, String fileName) {
		checkPath(oldFilePath);
		checkPath(newFilePath);
		HttpURLConnection conn = null;
		ObjectOutputStream oos = null;
		try {
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			// url
			String url = UfsHostURI.getFendetorRestfulURI(bucket, null, "");
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("POST");
			this.connect(conn, url);
			oos = new ObjectOutputStream(conn.getOutputStream());

			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("dsname", dsname);
			infoMap.put("operated", 81);
			infoMap.put("oldFilePath", oldFilePath);
			infoMap.put("newFilePath", newFilePath);
			infoMap.put("fileName", fileName);

			// move module
			oos.writeObject(infoMap);
			oos.flush();
			// check response
			if (conn.getResponseCode() != 200) {
				FsLogger.error("delete file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019",
					null, new String[] { oldFilePath }));
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				Logger.error(e);
			}
			this.closeConnection(conn);
		}
	}

	/**
	 * Uses operated 29 with the file, if one is given, and the reply must be an Exception or a Map.
	 * Failures carry the same localized message as update.
	 */
	@Override
	public Map queryConfig(FileBaseVO fileVO) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			// fs-client
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
			infoMap.put("dsname", dsname);
			infoMap.put("curruser", userId);
			infoMap.put("operated", 29);
			// When fileVO is null, the map has no fileVO key at all rather than a key holding
			// null.
			if (fileVO != null) {
				infoMap.put("fileVO", fileVO);
			}
			// post module
			oos.writeObject(infoMap);
			oos.flush();
			// return handle
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, Map.class });
			if (obj instanceof Exception)
				throw (Exception) obj;
			// The Map is returned as received, with no check of its keys or value types.
			return (Map) obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("update file error.", e3);
			printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}
}
