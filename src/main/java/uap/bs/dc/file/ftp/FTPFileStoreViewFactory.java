package uap.bs.dc.file.ftp;

import java.util.Map;

import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.file.core.IFileStoreViewFactory;

/**
 * Makes the views of the FTP store (parameters ftpfile.*).
 */
public class FTPFileStoreViewFactory implements IFileStoreViewFactory {

	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new FTPFileStoreView(params);
	}
}
