/*
 * Persistent record of a stored file's body, mapped by its annotations to table bap_fs_body with
 * guid as primary key; headId links it to its header.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

import uap.pub.fs.annotation.DBPrimaryKey;
import uap.pub.fs.annotation.DBTableName;

/**
 * 文件主体信息
 *
 */
@DBTableName("bap_fs_body")
public class FileBody implements
		Serializable {

	/**
	 * Fixed serialVersionUID, so serialized copies stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 全局唯一标识
	 */
	@DBPrimaryKey
	private String guid;

	/**
	 * 关联的HeaderID 
	 */
	private String headId;

	/**
	 * 文件类型（后缀）
	 */
	private String filetype;

	/**
	 * 存储路径
	 */
	private String storePath;

	/**
	 * 加密标记
	 */
	private int cryptoFlag;

	/**
	 * 压缩标记
	 */
	private int compressFlag;

	/**
	 * 使用的密钥
	 */
	private byte[] secretKey;

	/**
	 * 文件大小
	 */
	private Long fileSize;

	/**
	 * 版本号
	 */
	private int version;

	/**
	 * 得到文件主体全局唯一标识
	 * @return	全局唯一标识
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * 设置文件主体全局唯一标识
	 * @param guid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * 得到关联文件头的ID
	 * @return	关联文件头的ID
	 */
	public String getHeadId() {
		return headId;
	}

	/**
	 * 设置关联文件头的ID
	 * @param headId
	 */
	public void setHeadId(String headId) {
		this.headId = headId;
	}

	/**
	 * 得到文件类型（后缀）
	 * @return	文件类型（后缀）
	 */
	public String getFiletype() {
		return filetype;
	}

	/**
	 * 设置文件类型（后缀）
	 * @param fileType
	 */
	public void setFiletype(String fileType) {
		this.filetype = fileType;
	}

	/**
	 * 获取文件存储路径
	 * @return	文件存储路径
	 */
	public String getStorePath() {
		return storePath;
	}
	
	/**
	 * 设置文件存储路径
	 * @param storePath
	 */
	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}


	public int getCryptoFlag() {
		return cryptoFlag;
	}

	public void setCryptoFlag(int cryptoFlag) {
		this.cryptoFlag = cryptoFlag;
	}

	public int getCompressFlag() {
		return compressFlag;
	}

	public void setCompressFlag(int compressFlag) {
		this.compressFlag = compressFlag;
	}

	/**
	 * Getter and setter pass the array reference itself, so a caller changing the returned array
	 * changes this body's key.
	 */
	public byte[] getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(byte[] secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * A boxed Long, so the size can be null when unset, unlike the int fields, which default to 0.
	 */
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long size) {
		this.fileSize = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
