package uap.bs.dc.file.db;

import java.util.Map;

import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.file.core.IFileStoreViewFactory;

/**
 * Makes the views of the DB store (parameter dbfile.dsname).
 */
public class DBFileStoreViewFactory implements IFileStoreViewFactory {

	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new DBFileStoreView(params);
	}
}
