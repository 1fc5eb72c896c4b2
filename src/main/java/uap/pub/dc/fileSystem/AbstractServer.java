package uap.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.common.InvocationInfoProxy;

/**
 * What the servers of the document center share: the current user and group, and the download
 * through the persistence their getPersistenceType names (see PersistenceFactory).
 */
public abstract class AbstractServer implements IServer {

	@Override
	public String getUserId() {
		return InvocationInfoProxy.getInstance().getUserId();
	}

	@Override
	public String getGroupId() {
		return InvocationInfoProxy.getInstance().getGroupId();
	}

	/**
	 * The persistence that reads content from the store of this server's data source.
	 */
	@Override
	public IPersistence getPersistence(String dcDsName_Meta) {
		return getPersistence(dcDsName_Meta, getDatasourceName());
	}

	/**
	 * The persistence that reads content from the store of the given data source.
	 */
	public IPersistence getPersistence(String dcDsName_Meta, String dcDsName_Store) {
		IPersistence persistence = PersistenceFactory.generatePersistence(getPersistenceType(), getTargetServerURL(),
				dcDsName_Store);
		persistence.setMetaDsName(dcDsName_Meta);
		return persistence;
	}

	@Override
	public void doDownload(Serializable fileVO, OutputStream out, String dcDsName_Meta, String dcDsName_Store)
			throws Exception {
		getPersistence(dcDsName_Meta, dcDsName_Store).download(fileVO, out);
	}
}
