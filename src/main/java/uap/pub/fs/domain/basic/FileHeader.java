/*
 * Serializable bean carrying one stored file's header; each accessor just reads or writes its
 * field with no checks, so nulls, a zero size or any version number pass through unchanged.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

import nc.vo.pub.lang.UFDateTime;

/**
 * 文件头信息: one stored file of a module (bucket), addressed by its path; table bap_fs_header.
 */
public class FileHeader implements Serializable {

	/**
	 * A fixed serialVersionUID keeps old streams readable after compatible field changes: fields
	 * the class lacks are skipped, and new fields are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String guid;

	private String name;

	private String path;

	private String module;

	private String fileType;

	/**
	 * A long, so sizes beyond the int range fit; a header never given a size reports 0.
	 */
	private long fileSize;

	/**
	 * Stays 0 until setVersion is called.
	 */
	private int version;

	private String creator;

	/**
	 * createTime and lastModifytime are UFDateTime values stored as given, and are null until set.
	 */
	private UFDateTime createTime;

	private String lastModifier;

	private UFDateTime lastModifytime;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public UFDateTime getCreateTime() {
		return createTime;
	}

	public void setCreateTime(UFDateTime createTime) {
		this.createTime = createTime;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	public UFDateTime getLastModifytime() {
		return lastModifytime;
	}

	public void setLastModifytime(UFDateTime lastModifytime) {
		this.lastModifytime = lastModifytime;
	}
}
