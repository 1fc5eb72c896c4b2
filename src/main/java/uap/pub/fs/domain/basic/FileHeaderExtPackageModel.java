/*
 * Pairs a FileHeader with an array of FileStorageExtPackage; the constructor sets only the header,
 * so getExtPackage returns null until setExtPackage is called.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

import uap.pub.fs.domain.ext.FileStorageExtPackage;

public class FileHeaderExtPackageModel implements Serializable {
	private static final long serialVersionUID = 5174400562530393001L;

	private FileHeader fileHeader;
	private FileStorageExtPackage[] extPackage;

	public FileHeaderExtPackageModel(FileHeader fileHeader){
		this.fileHeader = fileHeader;
	}
	public FileHeader getFileHeader() {
		return fileHeader;
	}
	public void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}
	public FileStorageExtPackage[] getExtPackage() {
		return extPackage;
	}
	public void setExtPackage(FileStorageExtPackage[] extPackage) {
		this.extPackage = extPackage;
	}


}
