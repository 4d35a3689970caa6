/*
 * Participant row of a project, with a transient checked flag for the screens and a list of that
 * participant's NameEntity attributes. getContentEntity queries the name DAO by participant name
 * and experiment name on its first call and keeps the result after that. The query needs a
 * DaoSession attached through __setDaoSession; without one the call throws a DaoException.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

import com.ivensun.greendaodemo.db.DaoSession;
import com.ivensun.greendaodemo.db.NameEntityDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/*
* @des: 存储结构，参试者表
         某工程下的一个用户，工程内用户名唯一，
         与用户属性表关联，一个用户有多个属性
*
* */
public class UserEntity {

    private Long id;

    //用户名
    private String name;

    //工程名字
    private String experiment_name;

    //界面勾选状态，不存库
    private transient boolean ischecked;

    //用户属性，按 用户名、工程名 关联
    private List<NameEntity> contentEntity;

    /**
     * Transient and not stored. It is null for an entity built with a constructor until a session
     * is attached.
     */
    private transient DaoSession daoSession;

    public UserEntity(Long id, String name, String experiment_name) {
        this.id = id;
        this.name = name;
        this.experiment_name = experiment_name;
    }

    public UserEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * To-many relationship, resolved on first access.
     */
    public List<NameEntity> getContentEntity() {
        // The first check skips the lock once the list is cached. The locked second check keeps
        // whichever list was stored first when two threads load at once, so both callers return
        // the same list.
        if (contentEntity == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NameEntityDao targetDao = daoSession.getNameEntityDao();
            // The query is keyed by name and experiment name. If either changes after the first
            // load, the cached list still belongs to the old participant.
            List<NameEntity> contentEntityNew = targetDao._queryUserEntity_ContentEntity(name, experiment_name);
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
}
