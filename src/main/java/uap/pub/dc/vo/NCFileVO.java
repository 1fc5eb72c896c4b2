/*
 * Holds one document-center file record as a plain bean: each column is a private field with a
 * getter and setter and no checks, so any value, null included, is stored as given. The two
 * overrides at the end report the table and key column to the SuperVO base as fixed strings.
 */
package uap.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * One document-center file (table sm_document_file keyed by pk_file); its content lies in the
 * versions of sm_document_version.
 */
public class NCFileVO extends SuperVO {

    /**
     * Stays null until set, since no constructor fills it.
     */
    private String pk_file;

    private String filename;

    private String pk_category;

    private String description;

    private String subject;

    private String keyword;

    private String pk_billtype;

    private String pk_billitem;

    private String sysid;

    private String creator;

    private UFDateTime createtime;

    /**
     * Starts at 0 rather than null, so a new object that is never set still returns 0 from getDr.
     */
    private Integer dr = 0;

    private UFDateTime ts;

    public String getPk_file() {
        return pk_file;
    }

    public void setPk_file(String pk_file) {
        this.pk_file = pk_file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPk_billtype() {
        return pk_billtype;
    }

    public void setPk_billtype(String pk_billtype) {
        this.pk_billtype = pk_billtype;
    }

    public String getPk_billitem() {
        return pk_billitem;
    }

    public void setPk_billitem(String pk_billitem) {
        this.pk_billitem = pk_billitem;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public UFDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(UFDateTime createtime) {
        this.createtime = createtime;
    }

    public Integer getDr() {
        return dr;
    }

    public void setDr(Integer dr) {
        this.dr = dr;
    }

    public UFDateTime getTs() {
        return ts;
    }

    public void setTs(UFDateTime ts) {
        this.ts = ts;
    }

    /**
     * A literal, not derived from the field, so renaming pk_file means changing this string too,
     * or the key column named here no longer matches the field.
     */
    public String getPKFieldName() {
        return "pk_file";
    }

    /**
     * Also a literal; it must stay in step with the column names the fields mirror.
     */
    public String getTableName() {
        return "sm_document_file";
    }
}
