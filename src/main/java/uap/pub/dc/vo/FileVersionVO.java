/*
 * Carries one file version record for SuperVO, tied by getTableName and getPKFieldName to table
 * sm_document_version keyed by pk_version. NCServer.doDownload accepts such an object and passes
 * it to the file system service. Its fields, including pk_file, filename and createtime, hold
 * exactly what callers set, with only dr starting at 0.
 */
package uap.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * 业务实体
 */
public class FileVersionVO extends SuperVO {

    /**
     * pk_version 版本主键/PK字段
     */
    private String pk_version;

    /** 
     *  版本号
     */
    private Integer versionno;

    /** 
     *  文件存储路径
     */
    private String realpath;

    /** 
     *  文件大小
     */
    private Long filelength;

    /** 
     *  文件上传人
     */
    private String creator;

    /** 
     *  删除标记
     */
    private Integer dr = 0;

    /** 
     *  时间戳
     */
    private UFDateTime ts;

    /** PK_VERSION*/
    public static final String PK_VERSION = "pk_version";

    /** VERSIONNO*/
    public static final String VERSIONNO = "versionno";

    /** REALPATH*/
    public static final String REALPATH = "realpath";

    /** FILELENGTH*/
    public static final String FILELENGTH = "filelength";

    /** CREATOR*/
    public static final String CREATOR = "creator";

    /** CREATETIME*/
    public static final String CREATETIME = "createtime";

    /** FILENAME*/
    public static final String FILENAME = "filename";

    /** PK_FILE*/
    public static final String PK_FILE = "pk_file";

    /**
     * 获取版本号
     *
     * @return java.lang.Integer
     */
    public Integer getVersionno() {
        return this.versionno;
    }

    /**
     * 设置版本号
     *
     * @param newVersionno java.lang.Integer
     */
    public void setVersionno(Integer newVersionno) {
        // Integer, not int, so null is a possible value for callers to handle.
        this.versionno = newVersionno;
    }

    /**
     * 获取文件存储路径
     *
     * @return java.lang.String
     */
    public String getRealpath() {
        return this.realpath;
    }

    /**
     * 设置文件存储路径
     *
     * @param newRealpath java.lang.String
     */
    public void setRealpath(String newRealpath) {
        this.realpath = newRealpath;
    }

    /**
     * 获取文件大小
     *
     * @return java.lang.Long
     */
    public Long getFilelength() {
        return this.filelength;
    }

    /**
     * 设置文件大小
     *
     * @param newFilelength java.lang.Long
     */
    public void setFilelength(Long newFilelength) {
        // A null stored here throws NullPointerException if a caller unboxes getFilelength to a
        // long.
        this.filelength = newFilelength;
    }

    /**
     * 获取文件上传人
     *
     * @return java.lang.String
     */
    public String getCreator() {
        return this.creator;
    }

    /**
     * 设置文件上传人
     *
     * @param newCreator java.lang.String
     */
    public void setCreator(String newCreator) {
        this.creator = newCreator;
    }

    /**
     * 获取删除标记
     *
     * @return java.lang.Integer
     */
    public Integer getDr() {
        return this.dr;
    }

    /**
     * 设置删除标记
     *
     * @param newDr java.lang.Integer
     */
    public void setDr(Integer newDr) {
        // Accepts null, which replaces the starting value 0.
        this.dr = newDr;
    }

    /**
     * 获取时间戳
     *
     * @return nc.vo.pub.lang.UFDateTime
     */
    public UFDateTime getTs() {
        return this.ts;
    }

    /**
     * 设置时间戳
     *
     * @param newTs nc.vo.pub.lang.UFDateTime
     */
    public void setTs(UFDateTime newTs) {
        this.ts = newTs;
    }

    public String getParentPKFieldName() {
        // Reports no parent-key field name for this class.
        return null;
    }

    /**
    *	重写方法
    */
    public java.lang.String getPKFieldName() {
        // Same string as PK_VERSION and the pk_version field; renaming one without the others
        // makes them disagree.
        return "pk_version";
    }

    /**
    *	重写方法
    */
    public java.lang.String getTableName() {
        // Table name handed to any code that asks this object where its rows live.
        return "sm_document_version";
    }

    public java.lang.String getPk_version() {
        return pk_version;
    }

    public void setPk_version(java.lang.String pk_version) {
        // Stores the key as given; nothing here generates or checks it.
        this.pk_version = pk_version;
    }

    /**
     * filename, createtime and pk_file are declared after the methods but are ordinary fields,
     * named by FILENAME, CREATETIME and PK_FILE.
     */
    private java.lang.String filename;
    private UFDateTime createtime;
    private java.lang.String pk_file;

    public java.lang.String getFilename() {
        return filename;
    }

    public void setFilename(java.lang.String filename) {
        this.filename = filename;
    }

    public UFDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(UFDateTime createtime) {
        this.createtime = createtime;
    }

    public java.lang.String getPk_file() {
        return pk_file;
    }

    public void setPk_file(java.lang.String pk_file) {
        this.pk_file = pk_file;
    }



}
