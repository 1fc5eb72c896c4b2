package uap.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * Conditions of a header query: the module and, optionally, file names or file paths.
 */
public class QueryParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String module;

	private String[] fileNames;

	private String[] filePaths;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public String[] getFilePaths() {
		return filePaths;
	}

	public void setFilePaths(String[] filePaths) {
		this.filePaths = filePaths;
	}
}
