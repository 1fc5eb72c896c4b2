package uap.pub.fs.client;

import java.io.InputStream;

import sun.net.ftp.FtpClient;

// PLACEHOLDER phase 2
public abstract class FtpFileTransfer extends AbstractFileTranfer {
	public long writeFtpFile(InputStream in, String storePath, FtpClient ftpClient) { throw new UnsupportedOperationException(); }
	public void deleteFtpFile(String fileName, FtpClient ftpClient) { throw new UnsupportedOperationException(); }
}
