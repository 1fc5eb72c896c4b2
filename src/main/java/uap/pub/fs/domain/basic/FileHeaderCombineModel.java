/*
 * Pairs a FileHeader with an array of IFileStorageExt values; the constructor sets only the
 * header, so getExtVos returns null until setExtVos is called.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

import uap.pub.fs.domain.ext.IFileStorageExt;

public class FileHeaderCombineModel implements Serializable {
	private static final long serialVersionUID = 5174400562530393094L;

	private FileHeader fileHeader;
	private IFileStorageExt[] extVos;

	public FileHeaderCombineModel(FileHeader fileHeader){
		this.fileHeader = fileHeader;
	}
	public FileHeader getFileHeader() {
		return fileHeader;
	}
	public void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}
	public IFileStorageExt[] getExtVos() {
		return extVos;
	}
	public void setExtVos(IFileStorageExt[] extVos) {
		this.extVos = extVos;
	}


}
