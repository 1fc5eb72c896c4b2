/*
 * Uploads a file and its records to the file service in one HTTP POST. The body is a serialized
 * map of the file record, the version record and TRANSFER_FILE, followed by the raw bytes written
 * into the same object stream. Reply handling and exception mapping match transferVoList.
 */
package uap.pub.dc.transfer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import nc.bs.logging.Logger;
import nc.bs.uap.sec.tool.SecurityDataSerializer;

import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.prop.service.FsPropertyReader;

public class RestDcTransfer extends AbstractDcTransfer {

	@Override
	public void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, InputStream in) {
		// Both records are required; a null input stream still sends the map with no bytes.
		if(ncFileVo == null || versionVo == null){
			return;
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getConnection();
			conn.setRequestMethod(SERVLET_POST);
			oos = new ObjectOutputStream(conn.getOutputStream());
			
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			// Single records are sent here, not the arrays transferVoList sends.
			infoMap.put(ATTRIBUTE_FILE_VO, ncFileVo);
			infoMap.put(ATTRIBUTE_VERSION_VO, versionVo);
			infoMap.put("operated", TRANSFER_FILE);
			oos.writeObject(infoMap);
			
			// The input is copied in 2048-byte chunks and is not closed here, so the caller keeps
			// ownership of it, unlike FtpDcTransfer, which closes it.
			byte[] buf = new byte[2048];
			int len = -1;
			if(in!=null){
				while ((len = in.read(buf)) != -1) {
					// The bytes go into the object stream as block data after the map, so a reader
					// must take the map first and then the data.
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			
			// The reply is read only after every byte has been flushed.
			Object obj = SecurityDataSerializer.readObjectToClazz(conn.getInputStream(), Exception.class);
			if(obj instanceof Exception)
				throw (Exception)obj;
			
		}catch (ConnectException e2) {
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

}
