package uap.pub.fs.util;

import nc.bs.logging.Logger;

/**
 * Log of the file storage, written through the platform logger.
 */
public class FsLogger {

	public static void error(String msg) {
		Logger.error(msg);
	}

	public static void error(String msg, Throwable e) {
		Logger.error(msg, e);
	}

	public static void debug(String msg) {
		Logger.debug(msg);
	}

	public static void debug(String msg, Throwable e) {
		Logger.debug(msg, e);
	}
}
