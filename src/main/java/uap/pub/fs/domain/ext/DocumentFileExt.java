/*
 * Extension bean for document properties. Its class annotation names the table bap_fs_docext, and
 * each field annotation names one column. FileStorageExtPackage reads the annotated fields by
 * reflection into a column map, and FileStorageMappingVO writes them back by the same annotations.
 * So a field added without FileStorageExtProp does not travel.
 */
package uap.pub.fs.domain.ext;

/**
 * Document-center properties of a stored file (category, bill, subject...).
 */
@FileStorageExtName("bap_fs_docext")
public class DocumentFileExt implements IFileStorageExt {

	/**
	 * Fixed UID, since instances travel serialized as IFileStorageExt.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each column name here equals its field name, but it is the annotation value that binds the
	 * column, so renaming only the field keeps the column.
	 */
	@FileStorageExtProp("pk_category")
	private String pk_category;

	@FileStorageExtProp("description")
	private String description;

	@FileStorageExtProp("keyword")
	private String keyword;

	@FileStorageExtProp("pk_billitem")
	private String pk_billitem;

	@FileStorageExtProp("pk_billtype")
	private String pk_billtype;

	@FileStorageExtProp("subject")
	private String subject;

	@FileStorageExtProp("sysid")
	private String sysid;

	/**
	 * def1 to def5 follow the same pattern: free String columns named like their fields, null
	 * until set.
	 */
	@FileStorageExtProp("def1")
	private String def1;

	@FileStorageExtProp("def2")
	private String def2;

	@FileStorageExtProp("def3")
	private String def3;

	@FileStorageExtProp("def4")
	private String def4;

	@FileStorageExtProp("def5")
	private String def5;

	public String getPk_category() {
		return pk_category;
	}

	public void setPk_category(String pk_category) {
		this.pk_category = pk_category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPk_billitem() {
		return pk_billitem;
	}

	public void setPk_billitem(String pk_billitem) {
		this.pk_billitem = pk_billitem;
	}

	public String getPk_billtype() {
		return pk_billtype;
	}

	public void setPk_billtype(String pk_billtype) {
		this.pk_billtype = pk_billtype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getDef1() {
		return def1;
	}

	public void setDef1(String def1) {
		this.def1 = def1;
	}

	public String getDef2() {
		return def2;
	}

	public void setDef2(String def2) {
		this.def2 = def2;
	}

	public String getDef3() {
		return def3;
	}

	public void setDef3(String def3) {
		this.def3 = def3;
	}

	public String getDef4() {
		return def4;
	}

	public void setDef4(String def4) {
		this.def4 = def4;
	}

	public String getDef5() {
		return def5;
	}

	public void setDef5(String def5) {
		this.def5 = def5;
	}
}
