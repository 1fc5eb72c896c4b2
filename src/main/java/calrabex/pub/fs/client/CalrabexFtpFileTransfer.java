package calrabex.pub.fs.client;

import uap.pub.fs.client.FtpFileTransfer;

/**
 * The nccnativeftp store: file content on the FTP server through the JDK's own FTP client, metadata
 * on the file server, kept as the plain ftp store keeps them.
 */
public class CalrabexFtpFileTransfer extends FtpFileTransfer {

	public CalrabexFtpFileTransfer(String bucket) {
		super(bucket);
	}
}
