/*
 * Carries one document category record for SuperVO: plain getters and setters hold the values, and
 * getTableName and getPKFieldName tie the class to table sm_document_category keyed by
 * pk_category. No method here validates, derives or links values, so every field, pk_parent
 * included, holds exactly what callers last set. Only sysid and dr have starting values, "0" and
 * 0; all the others start null.
 */
package uap.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * 实体类
 */
public class FileCategoryVO extends SuperVO {
    /**
     * pk_category 分类主键/PK字段
     */
    private java.lang.String pk_category;

    /** 
     *  分类名称
     */
    private String categoryname;

    /** 
     *  父分类id
     */
    private String pk_parent;

    /** 
     *  创建人
     */
    private String creator;

    /** 
     *  修改时间
     */
    private UFDateTime modifytime;

    /**
     * pk_group,记录从哪个集团复制而来
     */
    private String pk_group;

    /**
     * pk_org,记录从哪个组织复制而来
     */
    private String pk_org;

    /** 
     *  系统id，记录是哪个系统上传，页面传入
     */
    private java.lang.String sysid = "0";

    /** 
     *  删除标志
     */
    private Integer dr = 0;

    /** 
     *  dr_ts
     */
    private UFDateTime ts;

    /** PK_CATEOGRY*/
    public static final String PK_CATEOGRY = "pk_category";

    /** CATEGORYNAME*/
    public static final String CATEGORYNAME = "categoryname";

    /** PK_PARENT*/
    public static final String PK_PARENT = "pk_parent";

    /** CREATOR*/
    public static final String CREATOR = "creator";

    /** MODIFYTIME*/
    public static final String MODIFYTIME = "modifytime";

    /** PK_GROUP*/
    public static final String PK_GROUP = "pk_group";

    /** PK_ORG*/
    public static final String PK_ORG = "pk_org";

    /** SYSID*/
    public static final String SYSID = "sysid";

    /**
     * 获取分类名称
     *
     * @return java.lang.String
     */
    public String getCategoryname() {
        return this.categoryname;
    }

    /**
     * 设置分类名称
     *
     * @param newCategoryname java.lang.String
     */
    public void setCategoryname(String newCategoryname) {
        this.categoryname = newCategoryname;
    }

    /**
     * 获取父分类id
     *
     * @return java.lang.String
     */
    public String getPk_parent() {
        return this.pk_parent;
    }

    /**
     * 设置父分类id
     *
     * @param newPk_parent java.lang.String
     */
    public void setPk_parent(String newPk_parent) {
        this.pk_parent = newPk_parent;
    }

    /**
     * 获取创建人
     *
     * @return java.lang.String
     */
    public String getCreator() {
        return this.creator;
    }

    /**
     * 设置创建人
     *
     * @param newCreator java.lang.String
     */
    public void setCreator(String newCreator) {
        this.creator = newCreator;
    }

    /**
     * 获取修改时间
     *
     * @return nc.vo.pub.lang.UFDateTime
     */
    public UFDateTime getModifytime() {
        return this.modifytime;
    }

    /**
     * 设置修改时间
     *
     * @param newModifytime nc.vo.pub.lang.UFDateTime
     */
    public void setModifytime(UFDateTime newModifytime) {
        // Nothing else in the class updates modifytime; it changes only through this call.
        this.modifytime = newModifytime;
    }

    /**
     * 获取pk_group，记录从哪个集团复制而来
     *
     * @return java.lang.String
     */
    public String getPk_group() {
        return this.pk_group;
    }

    /**
     * 设置pk_group，记录从哪个集团复制而来
     *
     * @param newPk_group java.lang.String
     */
    public void setPk_group(String newPk_group) {
        // pk_group and pk_org are independent fields; setting one leaves the other unchanged.
        this.pk_group = newPk_group;
    }

    /**
     * 获取pk_org,记录从哪个组织复制而来
     *
     * @return java.lang.String
     */
    public String getPk_org() {
        return this.pk_org;
    }

    /**
     * 设置pk_org,记录从哪个组织复制而来
     *
     * @param newPk_org java.lang.String
     */
    public void setPk_org(String newPk_org) {
        this.pk_org = newPk_org;
    }

    /**
     * 获取删除标志
     *
     * @return java.lang.Integer
     */
    public Integer getDr() {
        return this.dr;
    }

    /**
     * 设置删除标志
     *
     * @param newDr java.lang.Integer
     */
    public void setDr(Integer newDr) {
        // Accepts null, which replaces the starting value 0.
        this.dr = newDr;
    }

    /**
     * 获取dr_ts
     *
     * @return nc.vo.pub.lang.UFDateTime
     */
    public UFDateTime getTs() {
        return this.ts;
    }

    /**
     * 设置dr_ts
     *
     * @param newTs nc.vo.pub.lang.UFDateTime
     */
    public void setTs(UFDateTime newTs) {
        // ts is a plain field; nothing in this class stamps it.
        this.ts = newTs;
    }

    /**
     * Reports no parent-key field name; pk_parent is an ordinary field and is not named by this
     * method.
     */
    public String getParentPKFieldName() {
        return null;
    }

    /**
    *	重写方法
    */
    public java.lang.String getPKFieldName() {
        // Same string as PK_CATEOGRY and the pk_category field; renaming one without the others
        // makes them disagree.
        return "pk_category";
    }

    /**
    *	重写方法
    */
    public java.lang.String getTableName() {
        // Table name handed to any code that asks this object where its rows live.
        return "sm_document_category";
    }

    public java.lang.String getPk_category() {
        return pk_category;
    }

    /**
     * Stores the key as given; nothing here generates or checks it, so null or duplicate keys pass
     * through.
     */
    public void setPk_category(java.lang.String pk_category) {
        this.pk_category = pk_category;
    }

    public java.lang.String getSysid() {
        return sysid;
    }

    /**
     * Replaces the "0" default; a null argument is stored as null.
     */
    public void setSysid(java.lang.String sysid) {
        this.sysid = sysid;
    }

}
