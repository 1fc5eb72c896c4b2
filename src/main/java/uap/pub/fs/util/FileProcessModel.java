/*
 * Carries one file through storage: its module id, name, optional key, content and the encrypt and
 * compress flags of its module. The constructor reads the given stream fully into memory and
 * closes it, so the model holds an in-memory copy of the content and records its size.
 */
package uap.pub.fs.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;

public class FileProcessModel {

	String moduleId;
	String fileName;
	InputStream inputStream;
	private Key secretKey;
	private long originalFileSize;
	private int encrypt;
	private int compress;

	public FileProcessModel(String moduleId, String fileName,
			InputStream inputStream, Key secretKey) {

		this.moduleId = moduleId;
		this.fileName = fileName;
		this.secretKey = secretKey;

		// Both flags come from the module's configuration, or the default module's when the id is
		// unknown; the setters can override them later.
		encrypt = FileStorageUtil.isCrypted(moduleId);
		compress = FileStorageUtil.isCompressed(moduleId);
		byte[] inputBytes = FileStorageUtil.stream2Bytes(inputStream);

		this.inputStream = new ByteArrayInputStream(inputBytes);
		originalFileSize = inputBytes.length;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public Key getSecretKey() {
		return secretKey;
	}

	public long getOriginalFileSize() {
		return originalFileSize;
	}

	public void setOriginalFileSize(long originalFileSize) {
		this.originalFileSize = originalFileSize;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public int getCompress() {
		return compress;
	}

	public void setCompress(int compress) {
		this.compress = compress;
	}

}
