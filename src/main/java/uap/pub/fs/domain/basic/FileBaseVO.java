/*
 * Serializable carrier for one file operation, holding its header, version, module id, path, view
 * flag and an output stream.
 */
package uap.pub.fs.domain.basic;

import java.io.OutputStream;
import java.io.Serializable;

public class FileBaseVO implements Serializable {
	FileHeader fileHeader;
	int version;
	/**
	 * Transient, so the stream is not serialized and a deserialized copy has out set to null.
	 */
	transient OutputStream out;
	String moduleId;
	String filePath;
	boolean isView;
	
	
	public boolean getIsView() {
		return isView;
	}

	public void setIsView(boolean isView) {
		this.isView = isView;
	}

	public FileHeader getFileHeader() {
		return fileHeader;
	}

	public void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public OutputStream getOut() {
		return out;
	}

	public void setOut(OutputStream out) {
		this.out = out;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Nothing is set here: version starts at 0, isView at false, and the references at null.
	 */
	public FileBaseVO() {

	}

}
