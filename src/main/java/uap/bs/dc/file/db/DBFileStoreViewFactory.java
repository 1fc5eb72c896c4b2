package uap.bs.dc.file.db;

import java.util.Map;

import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.file.core.IFileStoreViewFactory;

// PLACEHOLDER phase 2
public class DBFileStoreViewFactory implements IFileStoreViewFactory {
	public IFileStoreView createfileStoreView(Map<String, String> params) { throw new UnsupportedOperationException(); }
}
