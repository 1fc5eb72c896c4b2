package uap.pub.fs.util;

/**
 * 定时清理超时的文件查看记录
 */
class CleanTimeOutThread implements Runnable {

	/**
	 * Flags the cleaner as started. The loop runs until the thread is interrupted.
	 */
	@Override
	public void run() {

		FileViewCheck.setCleanThreadRun();

		FileViewCheck fileViewCheck = null;
		while (true) {
			fileViewCheck = FileViewCheck.getInstance();
			fileViewCheck.deleteTimeOut();

			try {
				Thread.sleep(FileViewCheck.CLEAN_TIME_INTERVAL);
			} catch (InterruptedException e) {
				FileViewCheck.setCleanThreadStopped();
				return;
			}
		}

	}

}
