/*
 * Stored attribute row of a project, with two transient fields that only the screens use and a
 * list of its ContentEntity values. getContentEntity loads that list from the content DAO on its
 * first call, keyed by attribute name and experiment name, and keeps it after that. Loading needs
 * a DaoSession, which must first be attached through __setDaoSession; an entity built with a
 * constructor has none, so loading throws. recycle blanks every field, the cached list included,
 * so the object can be filled again.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

import com.ivensun.greendaodemo.db.ContentEntityDao;
import com.ivensun.greendaodemo.db.DaoSession;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/*
* @des: 存储结构，参数(属性)表
         某工程下可设置的一个属性，工程内属性名唯一，
         与参数内容表关联，一个属性下有多个内容
*
* */
public class AttributeNameEntity {

    private Long id;

    //属性名
    private String attribute_name;

    //工程名字
    private String experiment_name;

    //界面勾选状态，不存库
    private transient boolean ischecked;

    //界面选中的内容，不存库
    private transient String defaultAttributeContent;

    //参数内容，按 属性名->key_attribut_id，工程名->key_experiment_id 关联
    private List<ContentEntity> contentEntity;

    /**
     * Transient and not stored. It stays null until __setDaoSession is called.
     */
    private transient DaoSession daoSession;

    public AttributeNameEntity(Long id, String attribute_name,
            String experiment_name) {
        this.id = id;
        this.attribute_name = attribute_name;
        this.experiment_name = experiment_name;
    }

    public AttributeNameEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAttribute_name() {
        return this.attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public String getExperiment_name() {
        return this.experiment_name;
    }

    public void setExperiment_name(String experiment_name) {
        this.experiment_name = experiment_name;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public String getDefaultAttributeContent() {
        return defaultAttributeContent;
    }

    public void setDefaultAttributeContent(String defaultAttributeContent) {
        this.defaultAttributeContent = defaultAttributeContent;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<ContentEntity> getContentEntity() {
        // The unlocked null check lets later calls return the cached list without taking the lock.
        // The second check, inside the lock, keeps the first list stored when two threads load at
        // once, so both callers then return the same list.
        if (contentEntity == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentEntityDao targetDao = daoSession.getContentEntityDao();
            // The query is keyed by the two names, not by id. If either name changes after the
            // first load, the cached list still holds the old attribute's values.
            List<ContentEntity> contentEntityNew = targetDao._queryAttributeNameEntity_ContentEntity(attribute_name, experiment_name);
            synchronized (this) {
                if (contentEntity == null) {
                    contentEntity = contentEntityNew;
                }
            }
        }
        return contentEntity;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Strings become "" rather than null, and the cached list is dropped, so the next
     * getContentEntity runs a new query with the blank names. The daoSession is left as it is.
     */
    public void recycle(){
        id = null;
        attribute_name = "";
        experiment_name = "";
        ischecked = false;
        defaultAttributeContent = "";
        contentEntity = null;
    }
}
