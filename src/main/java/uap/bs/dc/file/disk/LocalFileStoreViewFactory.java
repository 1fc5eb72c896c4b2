package uap.bs.dc.file.disk;

import java.util.Map;

import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.file.core.IFileStoreViewFactory;

/**
 * Makes the views of the disk store (parameter localfile.rootpath).
 */
public class LocalFileStoreViewFactory implements IFileStoreViewFactory {

	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new LocalFileStoreView(params);
	}
}
