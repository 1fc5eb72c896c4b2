package uap.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * One version of a stored file: its path and version number (1 is the first).
 */
public class FileVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filePath;

	private int version;

	public FileVersion(String filePath, int version) {
		this.filePath = filePath;
		this.version = version;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getVersion() {
		return version;
	}
}
