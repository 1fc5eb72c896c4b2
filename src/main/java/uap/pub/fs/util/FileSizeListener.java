/*
 * Keeps the running byte total reported by a commons-net stream copy, so getFileSize afterward
 * gives the bytes copied; event callbacks are ignored.
 */
package uap.pub.fs.util;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FileSizeListener implements CopyStreamListener{
	
	private long size = 0;

	public long getFileSize() {
		return size;
	}

	@Override
	public void bytesTransferred(CopyStreamEvent event) {

	}

	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		
		size = totalBytesTransferred;
	}
	
}
