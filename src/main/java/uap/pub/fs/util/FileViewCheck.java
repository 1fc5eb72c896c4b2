package uap.pub.fs.util;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the temporary signs handed out for viewing files; CleanTimeOutThread, started with the
 * first sign, drops the signs that timed out.
 */
public class FileViewCheck {

	/** milliseconds between two clean runs */
	public static final long CLEAN_TIME_INTERVAL = 60000L;

	/** milliseconds a sign lives */
	public static final long TIME_OUT = 300000L;

	private static final FileViewCheck instance = new FileViewCheck();

	private static volatile boolean cleanThreadRun = false;

	private final Map<String, Long> signs = new ConcurrentHashMap<String, Long>();

	public static FileViewCheck getInstance() {
		return instance;
	}

	static void setCleanThreadRun() {
		cleanThreadRun = true;
	}

	/** The cleaner stopped: the next sign starts a new one. */
	static void setCleanThreadStopped() {
		cleanThreadRun = false;
	}

	/**
	 * Hands out a new sign and starts the cleaner if it does not run yet.
	 */
	public String createSign() {
		String sign = UUID.randomUUID().toString().replace("-", "");
		signs.put(sign, System.currentTimeMillis());
		synchronized (FileViewCheck.class) {
			if (!cleanThreadRun) {
				setCleanThreadRun();
				Thread cleaner = new Thread(new CleanTimeOutThread(), "ufs-sign-cleaner");
				cleaner.setDaemon(true);
				cleaner.start();
			}
		}
		return sign;
	}

	public void deleteTimeOut() {
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = signs.values().iterator(); it.hasNext();) {
			if (now - it.next() > TIME_OUT) {
				it.remove();
			}
		}
	}
}
