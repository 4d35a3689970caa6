/*
 * Holds one DAO per entity type for a single session. The constructor clones each shared DaoConfig
 * from the master, sets the clone's identity scope, builds the DAO on it and registers the DAO
 * under its entity class. Because the configs are clones, each session keeps its own entity cache.
 * The getters return these same DAO instances for the whole life of the session, and the
 * registration lets the generic AbstractDaoSession methods find the right DAO from an entity's
 * class.
 */
package com.ivensun.greendaodemo.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig attributeNameEntityDaoConfig;
    private final DaoConfig contentEntityDaoConfig;
    private final DaoConfig experimentAttrDaoConfig;
    private final DaoConfig nameEntityDaoConfig;
    private final DaoConfig recordEntityDaoConfig;
    private final DaoConfig userEntityDaoConfig;

    private final AttributeNameEntityDao attributeNameEntityDao;
    private final ContentEntityDao contentEntityDao;
    private final ExperimentAttrDao experimentAttrDao;
    private final NameEntityDao nameEntityDao;
    private final RecordEntityDao recordEntityDao;
    private final UserEntityDao userEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's config; get returns null for
        // a DAO class not registered in DaoMaster, and the clone call then throws.
        attributeNameEntityDaoConfig = daoConfigMap.get(AttributeNameEntityDao.class).clone();
        // Each config must be fully set before a DAO is created on it below.
        attributeNameEntityDaoConfig.initIdentityScope(type);

        contentEntityDaoConfig = daoConfigMap.get(ContentEntityDao.class).clone();
        contentEntityDaoConfig.initIdentityScope(type);

        experimentAttrDaoConfig = daoConfigMap.get(ExperimentAttrDao.class).clone();
        experimentAttrDaoConfig.initIdentityScope(type);

        nameEntityDaoConfig = daoConfigMap.get(NameEntityDao.class).clone();
        nameEntityDaoConfig.initIdentityScope(type);

        recordEntityDaoConfig = daoConfigMap.get(RecordEntityDao.class).clone();
        recordEntityDaoConfig.initIdentityScope(type);

        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        // Each DAO receives this session; AttributeNameEntityDao stores it and attaches it to its
        // entities.
        attributeNameEntityDao = new AttributeNameEntityDao(attributeNameEntityDaoConfig, this);
        contentEntityDao = new ContentEntityDao(contentEntityDaoConfig, this);
        experimentAttrDao = new ExperimentAttrDao(experimentAttrDaoConfig, this);
        nameEntityDao = new NameEntityDao(nameEntityDaoConfig, this);
        recordEntityDao = new RecordEntityDao(recordEntityDaoConfig, this);
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);

        // Maps entity classes to DAOs so session calls that take a plain entity object reach the
        // right DAO.
        registerDao(AttributeNameEntity.class, attributeNameEntityDao);
        registerDao(ContentEntity.class, contentEntityDao);
        registerDao(ExperimentAttr.class, experimentAttrDao);
        registerDao(NameEntity.class, nameEntityDao);
        registerDao(RecordEntity.class, recordEntityDao);
        registerDao(UserEntity.class, userEntityDao);
    }

    /**
     * Returns the same instance on every call for this session.
     */
    public AttributeNameEntityDao getAttributeNameEntityDao() {
        return attributeNameEntityDao;
    }

    public ContentEntityDao getContentEntityDao() {
        return contentEntityDao;
    }

    public ExperimentAttrDao getExperimentAttrDao() {
        return experimentAttrDao;
    }

    public NameEntityDao getNameEntityDao() {
        return nameEntityDao;
    }

    public RecordEntityDao getRecordEntityDao() {
        return recordEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

}
