/*
 * Bean for one row of bap_fs_nccfile, with one String field per column and the table and key names
 * that SuperVO asks for; NCCFileServiceImpl reads and writes it through BaseDAO.
 */
package fendetor.fs.fileservice.vo;

import nc.vo.pub.SuperVO;

/**
 * Record of a path-addressed file (table bap_fs_nccfile): where it lies, who stored it, when and
 * in which store.
 */
public class NCCFsFileVo extends SuperVO {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the primary key; queryFtpFileVoPK looks records up by it.
	 */
	private String pk_nccfile;

	private String filepath;

	private String filename;

	private String creator;

	private String createtime;

	private String storetype;

	/**
	 * The folder flag is kept as a string, not a boolean.
	 */
	private String isfolder;

	public String getPk_nccfile() {
		return pk_nccfile;
	}

	public void setPk_nccfile(String pk_nccfile) {
		this.pk_nccfile = pk_nccfile;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getStoretype() {
		return storetype;
	}

	public void setStoretype(String storetype) {
		this.storetype = storetype;
	}

	public String getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(String isfolder) {
		this.isfolder = isfolder;
	}

	@Override
	public String getPKFieldName() {
		// The key column and table name here must match the names in NCCFileServiceImpl's SQL,
		// which addresses the same table directly.
		return "pk_nccfile";
	}

	@Override
	public String getTableName() {
		return "bap_fs_nccfile";
	}
}
