/*
 * Describes a server that supplies file persistence: its URL, name, data source, current user and
 * group, where persistence runs, and a download entry point.
 */
package uap.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

public interface IServer {

	/**
	 * Location codes returned by getPersistenceType: 0 client, 1 server, 2 file server.
	 */
	public static final int AT_NCCLIENT = 0;

	public static final int AT_NCSERVER = 1;

	public static final int AT_FILESERVER = 2;

	public abstract String getTargetServerURL();

	public abstract IPersistence getPersistence(String dcDsName_Meta);

	public abstract String getServerName();

	public abstract int getPersistenceType();

	public abstract String getDatasourceName();

	public abstract void setDatasourceName(String dsName);

	public abstract String getUserId();

	public abstract String getGroupId();

	public abstract void doDownload(Serializable fileVO, OutputStream out, String dcDsName_Meta, String dcDsName_Store) throws Exception;

}
