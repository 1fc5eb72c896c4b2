/*
 * Gives the file-server transfers their bucket and their metadata queries. Each query builds a map
 * with newInfoMap, which carries the data source, the current user and an operated code, then adds
 * its arguments and hands the map to post. post opens a POST through getWithOutConnect,
 * getConnectionWithOutConnect and connect, writes the map as a serialized Java object, and reads
 * back one reply object. The queries taking arrays return an empty array for empty input without
 * any request. Subclasses supply the host, the port and the content transfers; downloadAsZip
 * builds on their download.
 */
package uap.pub.fs.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.uap.sec.tool.SecurityDataSerializer;
import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderCollection;
import uap.pub.fs.domain.basic.FileHeaderCombineModel;
import uap.pub.fs.domain.basic.FileHeaderExtPackageModel;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.FileStorageMappingVO;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

/**
 * Base of the transfers that keep their metadata on the file server: the bucket, the checks and
 * messages they share, the HTTP helpers, and the queries, which all go to the file server as a
 * serialized request map whose "operated" entry selects the server action.
 */
public abstract class AbstractFileTranfer implements IFileTransfer {

	/**
	 * Sent as the Content-Type of every connection, matching the serialized map written by post.
	 */
	private static final String CONTENT_TYPE = "application/x-java-serialized-object";

	/**
	 * Stays null until a non-empty bucket is set; getBucket then falls back to "default".
	 */
	private String bucket;

	public AbstractFileTranfer() {
	}

	public AbstractFileTranfer(String bucket) {
		setBucket(bucket);
	}

	/**
	 * Host of the file server given to the transfer, or null to use the configured one.
	 */
	protected abstract String getHost();

	/**
	 * Parsed with Integer.parseInt whenever getHost is non-empty, so it must then return digits,
	 * or getConnectionWithOutConnect throws NumberFormatException.
	 */
	protected abstract String getPort();

	/**
	 * Empty input is ignored and the earlier bucket stays: setting "a" and then "" leaves "a".
	 */
	protected void setBucket(String bucket) {
		if (StringUtils.isNotEmpty(bucket)) {
			this.bucket = bucket;
		}
	}

	/**
	 * Fills in "default" lazily and keeps it, so later calls return the same value without
	 * checking again.
	 */
	protected String getBucket() {
		if (StringUtils.isEmpty(bucket)) {
			bucket = "default";
		}
		return bucket;
	}

	@Override
	public FileHeader upload(String fileName, InputStream inStream, boolean override, int uploadMode,
			IFileStorageExt... fileExt) {
		return upload(getBucket(), fileName, inStream, override, uploadMode, fileExt);
	}

	@Override
	public FileHeader[] queryHeader(String... filePath) {
		return queryHeadersWithBucket(filePath);
	}

	protected FileHeader[] queryHeadersWithBucket(String... filePath) {
		if (ArrayUtils.isEmpty(filePath)) {
			return new FileHeader[0];
		}
		// Operated code 3 tells the server which action to run; each query below uses its own
		// code.
		HashMap<String, Object> infoMap = newInfoMap(3);
		infoMap.put("filePath", filePath);
		return (FileHeader[]) post(infoMap, null, FileHeader[].class);
	}

	@Override
	public FileHeader[] queryHeaders(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeader[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(4);
		// The extension objects travel wrapped one-to-one in FileStorageExtPackage, and replies
		// come back the same way.
		infoMap.put("extProps", warpStorageExt(fileExt));
		return (FileHeader[]) post(infoMap, null, FileHeader[].class);
	}

	@Override
	public IFileStorageExt[] queryExtProps(FileHeader... fileHeader) {
		if (ArrayUtils.isEmpty(fileHeader)) {
			return new IFileStorageExt[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(5);
		infoMap.put("fileheader", fileHeader);
		// A null reply becomes an empty array in transform2Ext rather than null.
		return transform2Ext((FileStorageExtPackage[]) post(infoMap, null, FileStorageExtPackage[].class));
	}

	@Override
	public IFileStorageExt[] queryExtProps(String... filePath) {
		if (ArrayUtils.isEmpty(filePath)) {
			return new IFileStorageExt[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(6);
		infoMap.put("filePath", filePath);
		return transform2Ext((FileStorageExtPackage[]) post(infoMap, null, FileStorageExtPackage[].class));
	}

	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileHeaderCombineModel[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(9);
		infoMap.put("filePath", filePaths);
		return transform2CombineModel((FileHeaderExtPackageModel[]) post(infoMap, null, FileHeaderExtPackageModel[].class));
	}

	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeaderCombineModel[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(10);
		infoMap.put("extProps", warpStorageExt(fileExt));
		return transform2CombineModel((FileHeaderExtPackageModel[]) post(infoMap, null, FileHeaderExtPackageModel[].class));
	}

	@Override
	public FileHeaderCollection queryHeaders(QueryParams queryParams, int pageNumber, int pageSize, String sortAttr,
			boolean desc) {
		// A null query is rejected before any request, unlike the array queries, which answer
		// empty input with an empty result.
		if (queryParams == null) {
			throw new FileStorageException("please set at least one item in QueryParams.");
		}
		HashMap<String, Object> infoMap = newInfoMap(15);
		infoMap.put("queryParams", queryParams);
		// Negative paging values are clamped to 0, so -3 is sent as 0; larger values pass
		// unchanged.
		infoMap.put("pageIndex", Math.max(pageNumber, 0));
		infoMap.put("pageSize", Math.max(pageSize, 0));
		infoMap.put("columnInHeader", sortAttr);
		infoMap.put("desc", desc);
		return (FileHeaderCollection) post(infoMap, null, FileHeaderCollection.class);
	}

	@Override
	public FileVersion[] queryVersions(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileVersion[0];
		}
		HashMap<String, Object> infoMap = newInfoMap(22);
		infoMap.put("filePath", filePaths);
		return (FileVersion[]) post(infoMap, null, FileVersion[].class);
	}

	/**
	 * The server tells a rename by "newfileName" without "operated" and answers status 200.
	 */
	@Override
	public void rename(String filePath, String newName) {
		checkPath(filePath);
		// null leaves "operated" out of the map entirely, which the server reads as a rename.
		HashMap<String, Object> infoMap = newInfoMap(null);
		infoMap.put("filePath", filePath);
		infoMap.put("newfileName", newName);
		// A null replyType makes post check only for status 200 and read no reply.
		post(infoMap, null, null);
	}

	@Override
	public boolean uploadFileForFipJl(String bucket, String fileName, InputStream inStream, boolean override,
			int options, String filePath) {
		// This changes the transfer's own bucket, so later calls without a bucket argument also
		// use it; an empty bucket keeps the earlier one.
		setBucket(bucket);
		HashMap<String, Object> infoMap = newInfoMap(25);
		infoMap.put("fileName", FileStorageUtil.validateFileName(fileName));
		infoMap.put("filePath", filePath);
		infoMap.put("override", String.valueOf(override));
		// The finally closes inStream even when post throws, so the caller never has to close it.
		try {
			return (Boolean) post(infoMap, inStream, Boolean.class);
		} finally {
			closeInputStream(inStream);
		}
	}

	@Override
	public NCCFsFileVo[] fendetorQueryNCCFsFileVosByClause(String condition) {
		HashMap<String, Object> infoMap = newInfoMap(26);
		infoMap.put("condition", condition);
		return (NCCFsFileVo[]) post(infoMap, null, NCCFsFileVo[].class);
	}

	@Override
	public Map queryConfig(FileBaseVO fileVO) {
		HashMap<String, Object> infoMap = newInfoMap(29);
		// A null fileVO leaves the key absent rather than mapping it to null.
		if (fileVO != null) {
			infoMap.put("fileVO", fileVO);
		}
		return (Map) post(infoMap, null, Map.class);
	}

	/**
	 * Downloads each file into one zip, its entry named by its path.
	 */
	protected void downloadAsZip(String[] filepaths, OutputStream outStream) {
		// Each download writes into a CloseShieldOutputStream, so a download that closes its
		// stream ends neither the zip nor outStream; the entry is closed here instead.
		ZipOutputStream zos = new ZipOutputStream(outStream);
		try {
			for (String filePath : filepaths) {
				// A path given twice makes putNextEntry throw ZipException, an IOException, which
				// the catch below turns into the localized download error.
				zos.putNextEntry(new ZipEntry(filePath));
				download(filePath, CloseShieldOutputStream.wrap(zos));
				zos.closeEntry();
			}
			// finish writes the zip's central directory; without it the archive could not be read.
			zos.finish();
		} catch (IOException e) {
			FsLogger.error("download files error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017",
					null, new String[] { String.join(",", filepaths) }));
		} finally {
			// Closing zos also closes outStream, on success and on failure alike.
			closeOutputStream(zos);
		}
	}

	private HashMap<String, Object> newInfoMap(Integer operated) {
		HashMap<String, Object> infoMap = new HashMap<String, Object>();
		// Both values come from the current invocation context, so each request carries the
		// calling user and data source.
		infoMap.put("dsname", InvocationInfoProxy.getInstance().getUserDataSource());
		infoMap.put("curruser", InvocationInfoProxy.getInstance().getUserId());
		if (operated != null) {
			infoMap.put("operated", operated);
		}
		return infoMap;
	}

	/**
	 * POSTs the map (and the content after it) to the bucket's files URL and reads back one
	 * object of replyType, or only checks status 200 when replyType is null.
	 */
	private Object post(HashMap<String, Object> infoMap, InputStream content, Class<?> replyType) {
		ObjectOutputStream oos = null;
		HttpURLConnection conn = null;
		try {
			// The connection is made before getOutputStream is called, and connect sets doOutput
			// first because the method is POST.
			conn = getWithOutConnect();
			connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			// The map goes first, and any content bytes follow on the same object stream, copied
			// 2048 bytes at a time until read returns -1.
			oos.writeObject(infoMap);
			if (content != null) {
				byte[] buf = new byte[2048];
				int len;
				while ((len = content.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			if (replyType == null) {
				if (conn.getResponseCode() != 200) {
					throw new FileStorageException("request error: responsecode=" + conn.getResponseCode());
				}
				return null;
			}
			// The reply may be either an Exception or replyType; an Exception is rethrown and
			// lands in the generic catch below, so callers see it wrapped in FileStorageException.
			Object obj = SecurityDataSerializer.readObjectForMoreClass(conn.getInputStream(),
					new Class[] { Exception.class, replyType });
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return obj;
		} catch (ConnectException e1) {
			FsLogger.error(DealConnException(e1));
			throw new FileStorageException(DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(getDeployErrorMsg(), e2);
			throw new FileStorageException(getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(getQueryErrorMsg(), e3);
			// Called before the finally disconnects, since reading the status needs the live
			// connection.
			printBadInfo(conn);
			throw new FileStorageException(getQueryErrorMsg() + " " + e3.getMessage(), e3);
		} finally {
			closeOutputStream(oos);
			closeConnection(conn);
		}
	}

	/**
	 * An unconnected POST to the files URL of this transfer's bucket.
	 */
	protected HttpURLConnection getWithOutConnect() throws IOException {
		// The URL comes from UfsHostURI for the current bucket; getConnectionWithOutConnect may
		// still swap its host and port.
		HttpURLConnection conn = getConnectionWithOutConnect(UfsHostURI.getRestfulURI(getBucket()));
		conn.setRequestMethod("POST");
		return conn;
	}

	/**
	 * An unconnected connection to url; a transfer made with a host and port sends it there.
	 */
	protected HttpURLConnection getConnectionWithOutConnect(String url) throws IOException {
		URL target = new URL(url);
		if (StringUtils.isNotEmpty(getHost())) {
			target = new URL(target.getProtocol(), getHost(), Integer.parseInt(getPort()), target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", CONTENT_TYPE);
		return conn;
	}

	protected void connect(HttpURLConnection conn) throws IOException {
		// doOutput must be set before connect; a non-POST connection is opened for input only.
		if ("POST".equals(conn.getRequestMethod())) {
			conn.setDoOutput(true);
		}
		conn.connect();
	}

	protected void connect(HttpURLConnection conn, String url) throws IOException {
		// The url is used only for the log line; the connection already holds its own target.
		FsLogger.debug("connect to " + url);
		connect(conn);
	}

	protected void closeConnection(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Logs the status and the error text of a failed request.
	 */
	protected void printBadInfo(HttpURLConnection conn) {
		// conn is null when post failed before getWithOutConnect returned, so there is nothing to
		// report.
		if (conn == null) {
			return;
		}
		try {
			// getResponseCode can itself throw IOException when the server sent no answer, which
			// the second log line covers.
			FsLogger.error("file server answered " + conn.getResponseCode() + " " + conn.getResponseMessage()
					+ " for " + conn.getURL());
		} catch (IOException e) {
			FsLogger.error("no answer from " + conn.getURL());
		}
	}

	protected void closeInputStream(InputStream inStream) {
		FileStorageUtil.closeInputStream(inStream);
	}

	protected void closeOutputStream(OutputStream outStream) {
		FileStorageUtil.closeOutputStream(outStream);
	}

	protected void checkPath(String filePath) {
		// Null and empty are both rejected, since isEmpty treats them alike.
		if (StringUtils.isEmpty(filePath)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1009"));
		}
	}

	protected String DealConnException(ConnectException conException) {
		// The localized prefix is followed by the exception's own text, which names the failing
		// connection.
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1010") + conException.getMessage();
	}

	protected String getDeployErrorMsg() {
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1011");
	}

	protected String getQueryErrorMsg() {
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1012");
	}

	protected FileStorageExtPackage[] warpStorageExt(IFileStorageExt... fileExts) {
		if (ArrayUtils.isEmpty(fileExts)) {
			return new FileStorageExtPackage[0];
		}
		// The output keeps the input order one-to-one, so package i wraps extension i.
		FileStorageExtPackage[] packages = new FileStorageExtPackage[fileExts.length];
		for (int i = 0; i < fileExts.length; i++) {
			packages[i] = new FileStorageExtPackage(fileExts[i]);
		}
		return packages;
	}

	private IFileStorageExt[] transform2Ext(FileStorageExtPackage[] extPackage) {
		// A null reply yields an empty array, and each package is converted by a fresh
		// FileStorageMappingVO.
		List<IFileStorageExt> extList = new ArrayList<IFileStorageExt>();
		if (extPackage != null) {
			for (FileStorageExtPackage ext : extPackage) {
				extList.add(new FileStorageMappingVO().transform2Ext(ext));
			}
		}
		return extList.toArray(new IFileStorageExt[0]);
	}

	private FileHeaderCombineModel[] transform2CombineModel(FileHeaderExtPackageModel[] headerExtModel) {
		// Null and empty replies both give an empty array; otherwise each model gets its header
		// and its converted extensions, so a model with no packages gets an empty extension array.
		if (ArrayUtils.isEmpty(headerExtModel)) {
			return new FileHeaderCombineModel[0];
		}
		FileHeaderCombineModel[] models = new FileHeaderCombineModel[headerExtModel.length];
		for (int i = 0; i < headerExtModel.length; i++) {
			models[i] = new FileHeaderCombineModel(headerExtModel[i].getFileHeader());
			models[i].setExtVos(transform2Ext(headerExtModel[i].getExtPackage()));
		}
		return models;
	}
}
