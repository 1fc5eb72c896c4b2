/*
 * Serializable bean with a share count, a storage path, a module and a file name, each read and
 * written through plain accessors with no checks.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * Where a file version is stored and how many versions share that stored content.
 */
public class FileRelatedInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a fresh instance reports 0 until setRelatedNum is called.
	 */
	private int relatedNum;

	private String storepath;

	private String module;

	private String fileName;

	public int getRelatedNum() {
		return relatedNum;
	}

	public void setRelatedNum(int relatedNum) {
		this.relatedNum = relatedNum;
	}

	public String getStorepath() {
		return storepath;
	}

	public void setStorepath(String storepath) {
		this.storepath = storepath;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
