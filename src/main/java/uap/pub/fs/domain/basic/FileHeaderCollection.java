/*
 * Holds a count and an array of headers to display; size is set on its own and is not derived from
 * the array length.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

public class FileHeaderCollection implements Serializable {

	private static final long serialVersionUID = -1646903845195991050L;
	
	private int size;
	private FileHeader[] displayHeaders;
	
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public FileHeader[] getDisplayHeaders() {
		// A null array is replaced with an empty one, so callers never get null.
		if(displayHeaders == null) displayHeaders = new FileHeader[0];
		return displayHeaders;
	}
	public void setDisplayHeaders(FileHeader[] displayHeaders) {
		this.displayHeaders = displayHeaders;
	}

}
