/*
 * Sends document center records to a remote file service as Java-serialized data in an HTTP POST.
 * The request is a single HashMap holding the three VO arrays and an operation code. One object is
 * then read back from the response and rethrown if it is an Exception. The URL comes from host and
 * port in the rest transfer configuration, plus a fixed service path and module segment.
 * Subclasses supply transferFile and reuse the connection, closing and message helpers. Refused
 * connections, missing remote resources and other failures all surface as FileStorageException.
 */
package uap.pub.dc.transfer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import nc.bs.logging.Logger;
import nc.bs.uap.sec.tool.SecurityDataSerializer;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.prop.service.FsPropertyReader;

public abstract class AbstractDcTransfer implements IDcTransfer {

	public static final String SERVLET_POST = "POST";

	@Override
	public void transferVoList(NCFileVO[] fileVoList, FileVersionVO[] versionVoList,
			FileCategoryVO[] categoryVoList) {
		// The request is skipped only when all three arrays are null or empty; one non-empty array
		// is enough to send all three entries.
		if (isEmptyList(fileVoList) && isEmptyList(versionVoList)
				&& isEmptyList(categoryVoList)) {
			return;
		}

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getConnection();
			conn.setRequestMethod(SERVLET_POST);
			oos = new ObjectOutputStream(conn.getOutputStream());
			// 提交文件vo
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put(ATTRIBUTE_FILE_VO, fileVoList);
			infoMap.put(ATTRIBUTE_VERSION_VO, versionVoList);
			infoMap.put(ATTRIBUTE_CATEGORY_VO, categoryVoList);
			// TRANSFER_VO marks a records-only request; RestDcTransfer puts TRANSFER_FILE under
			// the same key when bytes follow.
			infoMap.put("operated", TRANSFER_VO);
			oos.writeObject(infoMap);
			oos.flush();

			// The reply is read only after the map is flushed; an Exception reply is rethrown and
			// then wrapped by the generic catch below.
			Object obj = SecurityDataSerializer.readObjectToClazz(conn.getInputStream(), Exception.class);
			if (obj instanceof Exception)
				throw (Exception) obj;
			
		}catch (ConnectException e2) {
			// Host and port are read again only to build the message, so either may be null there.
			HashMap<String,String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
			String host = confMap.get("ufs.config.base.host");
			String port = confMap.get("ufs.config.base.port");
			throw new FileStorageException(DealConnException(e2,host,port));
		}catch (FileNotFoundException e1){
			throw new FileStorageException("deploy error: can't find config file in hotwebs.",e1);
		} catch (Exception e) {
			Logger.error("transfer dc vo error. " + e.getMessage());
			throw new FileStorageException("transfer dc vo error. ", e);
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
		
	}

	protected URLConnection getConnection() throws Exception {
		return getConnection(getServiceUri());
	}

	/**
	 * 内部语义，附件管理服务的上传文件和上传VO均使用该URI
	 */
	protected String getServiceUri() {
		return new StringBuilder().append(this.getHostURI()).append("/")
				.append(adjustModuleId(null)).append("/").append("files")
				.toString();
	}
	
	protected String adjustModuleId(String moduleId) {
		String adjustModule = null;
		// Null, empty or any casing of "null" becomes "default"; other ids are URL-encoded, so "a
		// b" becomes "a+b".
		if (StringUtils.isEmpty(moduleId) || "null".equals(moduleId.toLowerCase())) {
			adjustModule = "default";
		} else {
			adjustModule = moduleId;
		}
		try {
			adjustModule = URLEncoder.encode(adjustModule, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
			throw new FileStorageException(e.getMessage());
		}
		return adjustModule;
	}

	protected URLConnection getConnection(String strUri) throws Exception {
		URL url = new URL(strUri);
		URLConnection conn = url.openConnection();
		conn.setDoInput(true); // 允许输入，默认是true
		conn.setDoOutput(true); // 允许输出，默认是false
		// Marks the body as a serialized Java object stream.
		conn.setRequestProperty("content-type","application/x-java-serialized-object,charset=utf-8");
		return conn;
	}

	public String getHostURI() {
		HashMap<String,String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
		String host = confMap.get("ufs.config.base.host");
		String port = confMap.get("ufs.config.base.port");
		// Host is required; a missing port defaults to 80.
		if (StringUtils.isEmpty(host)) {
			Logger.error("plese config ufs server address.");
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0","00302001-0035"));
		}
		if (StringUtils.isEmpty(port)) {
			port = "80";
		}
		return "http://" + host + ":" + port + "/fs/dcupdateService";
	}

	protected void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	protected void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	protected void closeConnection(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	protected String DealConnException(ConnectException e2, String host, String port) {
		// The localized text receives host and port as arguments, and the exception message is
		// appended to it.
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0034", null, new String[]{host, port}) + e2.getMessage();
	}
	
	protected boolean isEmptyList(Object[] list) {
		// True for both null and zero-length arrays.
		return  ArrayUtils.isEmpty(list);
	}
}
