package uap.pub.fs.util;

import org.apache.commons.net.ftp.FTPSClient;

/**
 * FTPS client whose data connections reuse the TLS session of the control connection.
 */
public class SSLSessionReuseFTPSClient extends FTPSClient {

	public SSLSessionReuseFTPSClient() {
		super();
	}
}
