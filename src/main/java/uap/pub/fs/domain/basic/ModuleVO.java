/*
 * SuperVO bean for one storage module; getTableName and getPKFieldName give the table
 * bap_fs_module and the primary key pk_module.
 */
package uap.pub.fs.domain.basic;

import nc.vo.pub.SuperVO;

/**
 * A storage module (bucket) and its storage flags; table bap_fs_module.
 */
public class ModuleVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String pk_module;

	private String code;

	private String name;

	/** 1: content stored encrypted */
	private int cryptoFlag;

	/** 1: content stored zipped */
	private int compressFlag;

	private String privateKey;

	public String getPk_module() {
		return pk_module;
	}

	public void setPk_module(String pk_module) {
		this.pk_module = pk_module;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCryptoFlag() {
		return cryptoFlag;
	}

	/**
	 * The flags are plain ints: the setters accept any value, not only 0 and 1.
	 */
	public void setCryptoFlag(int cryptoFlag) {
		this.cryptoFlag = cryptoFlag;
	}

	public int getCompressFlag() {
		return compressFlag;
	}

	public void setCompressFlag(int compressFlag) {
		this.compressFlag = compressFlag;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	@Override
	public String getPKFieldName() {
		// Matches the pk_module field and its accessors by name, so renaming one of them means
		// renaming the other.
		return "pk_module";
	}

	@Override
	public String getTableName() {
		return "bap_fs_module";
	}
}
