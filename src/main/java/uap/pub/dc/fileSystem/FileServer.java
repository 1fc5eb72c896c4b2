/*
 * Lazily created single instance describing the server side as the persistence location; its data
 * source is read from and written to the current invocation context through InvocationInfoProxy,
 * not kept in a field.
 */
package uap.pub.dc.fileSystem;

import nc.bs.framework.common.InvocationInfoProxy;

public class FileServer extends AbstractServer {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile FileServer instance;

	private FileServer() {
	}

	public static FileServer getInstance() {
		if (instance == null) {
			synchronized (FileServer.class) {
				if (instance == null) {
					instance = new FileServer();
				}
			}
		}

		return instance;
	}

	@Override
	public String getTargetServerURL() {
		return null;
	}

	@Override
	public String getServerName() {
		return "FileServer";
	}

	@Override
	public String getDatasourceName() {
		return InvocationInfoProxy.getInstance().getUserDataSource();
	}

	@Override
	public void setDatasourceName(String dsName) {
		InvocationInfoProxy.getInstance().setUserDataSource(dsName);
	}

	@Override
	public int getPersistenceType() {
		return IServer.AT_NCSERVER;
	}
}
