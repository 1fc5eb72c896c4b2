/*
 * Serializable carrier for one file's name, group key, real storage path, data source name and
 * content, passed as the fileVO argument to the persistence download methods.
 */
package uap.pub.dc.fileSystem;

import java.io.Serializable;

public class FileVO implements Serializable {

	private String fileName;
	private String pk_group;
	private String realpath;
	private String dsName;
	private String originalContent;
	private String signedContent;
	public static final String PK_FILE = "pk_file";
	public static final String PK_GROUP = "pk_group";
	public static final String REALPATH = "realpath";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPk_group() {
		return pk_group;
	}

	public void setPk_group(String pk_group) {
		this.pk_group = pk_group;
	}

	public String getRealpath() {
		return realpath;
	}

	public void setRealpath(String realpath) {
		this.realpath = realpath;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
		// signedContent is recomputed on every call, so it always matches the latest original
		// content; there is no separate setter for it.
		this.signedContent = doSign(originalContent);
	}

	/**
	 * Returns its argument as is, so for example "abc" yields a signed content of "abc".
	 */
	private String doSign(String originalContent) {
		return originalContent;
	}

	public String getSignedContent() {
		return signedContent;
	}
}
