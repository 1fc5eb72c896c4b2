/*
 * Creates the persistence for a type code: 0 gives a network persistence using the server URL, and
 * 1 gives a local one using only the store data source.
 */
package uap.pub.dc.fileSystem;

import nc.bs.logging.Logger;

public class PersistenceFactory {
	public static final int NETWORKPERSISTENCE = 0;

	public static final int LOCALFILEPERSISTENCE = 1;

	public static final int SHAREFILEPERSISTENCE = 2;

	public static final int DBPERSISTENCE = 3;

	public static IPersistence generatePersistence(int persistenceType, String serverURL, String dcDSName_Store) {
		switch (persistenceType) {
		case NETWORKPERSISTENCE:
			return new NetworkPeristence(serverURL, dcDSName_Store);
		case LOCALFILEPERSISTENCE:
			return new LocalFilePersistence(dcDSName_Store);
		// Types 2 and 3 give null, and so does any unknown code after an error is logged, so
		// callers must check the result.
		case DBPERSISTENCE:
			return null;
		case SHAREFILEPERSISTENCE:
			return null;
		default:
			Logger.error("错误的逻辑");
			return null;
		}
	}
}
