/*
 * Downloads a file from a remote server. It opens a connection to the server URL plus the download
 * servlet path, sends a serialized request, and copies the response body into the caller's stream.
 * Set the meta data source name first, or null is sent in its place.
 */
package uap.pub.dc.fileSystem;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

import nc.bs.framework.comn.NetStreamContext;
import nc.bs.framework.util.KeyUtil;
import nc.bs.logging.Logger;

public class NetworkPeristence implements IPersistence {

	private String	serverURL		= "localhost";
	private String	dcDSName_Store	= "design";
	private String	dcDsName_Meta;
	private final int		CLIENT_BUFSIZE	= 2048;
	private final int		SERVER_BUFSIZE	= 1024 * 1024;

	public static final int		UPLOADSERVLET	= 0;
	public static final int		DOWNLOADSERVLET	= 1;
	public static final int		DELETESERVLET	= 2;

	public NetworkPeristence(String serverURL, String dcDSName_Store) {
		this.serverURL = serverURL;
		this.dcDSName_Store = dcDSName_Store;
	}

	@Override
	public Object download(Serializable fileVO,OutputStream out) throws Exception {
		return download(fileVO, out, 0);
	}

	public Object download(Serializable fileVO, OutputStream out, long begin) throws Exception {
		ObjectOutputStream oos = null;
		InputStream input = null;
		StringBuilder sbUrl = new StringBuilder(serverURL).append(getServerletPath(DOWNLOADSERVLET));
		try {
			URL url = new URL(sbUrl.toString());
			
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			byte[] token = NetStreamContext.getToken();
			// The security token header is added only when the context holds a non-empty token.
			if ((token != null) && (token.length > 0))
			{
				conn.setRequestProperty("security_token", KeyUtil.encodeToken(token));
			}
			
			conn.setRequestProperty("content-type", "application/x-java-serialized-object,charset=utf-8"); // $NON-NLS-1$ // $NON-NLS-2$
			oos = new ObjectOutputStream(conn.getOutputStream());

			// The request body is four serialized objects in a fixed order: meta data source,
			// store data source, begin as a Long, then the file info. The receiving side must read
			// them in that same order.
			oos.writeObject(dcDsName_Meta);
			oos.writeObject(dcDSName_Store);
			oos.writeObject(begin);
			oos.writeObject(fileVO);
			oos.flush();
			
			input = conn.getInputStream();
			byte[] buf = new byte[CLIENT_BUFSIZE];
			// A FileVO request reads with a 1 MB buffer, anything else with 2048 bytes.
			if(fileVO instanceof FileVO){
				buf = new byte[SERVER_BUFSIZE];
			}
			int len = -1;
			while ((len = input.read(buf)) != -1) {
				out.write(buf, 0, len);
				out.flush();
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (oos != null)
					oos.close();
				if (input != null)
					input.close();
				// The caller's output stream is closed here too, so it cannot be written to after
				// this returns; errors while closing are only logged.
				if (out != null)
					out.close();
			} catch (Exception e2) {
				Logger.error(e2);
			}
		}
		return sbUrl;
	}

	/**
	 * Unknown operation codes fall back to the upload path.
	 */
	public String getServerletPath(int opertype) {
		switch (opertype) {
		case UPLOADSERVLET:
			return "service/UploadServlet";
		case DOWNLOADSERVLET:
			return "fs/update/DownloadServlet";
		case DELETESERVLET:
			return "service/DeleteServlet";

		}
		return "service/UploadServlet";
	}

	@Override
	public void setMetaDsName(String dcDsName_Meta) {
		this.dcDsName_Meta  = dcDsName_Meta;
	}

	@Override
	public String getMetaDsName() {
		return this.dcDsName_Meta;
	}
}
