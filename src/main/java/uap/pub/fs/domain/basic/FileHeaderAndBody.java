/*
 * Read-only pair of a FileHeader and its FileBody, both set once in the constructor; there are no
 * setters.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

public class FileHeaderAndBody implements Serializable {

	private static final long serialVersionUID = 6950323857504390325L;
	
	private FileHeader fileHeader;
	private FileBody fileBody;
	
	public FileHeaderAndBody(FileHeader fileHeader, FileBody fileBody) {
		super();
		this.fileHeader = fileHeader;
		this.fileBody = fileBody;
	}
	
	public FileHeader getFileHeader() {
		return fileHeader;
	}
	
	public FileBody getFileBody() {
		return fileBody;
	}

}
