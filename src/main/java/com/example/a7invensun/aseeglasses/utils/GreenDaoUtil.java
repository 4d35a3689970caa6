/*
 * Wraps the greenDAO DAOs for the name, attribute-name, content, record, experiment-attribute and
 * user tables with query, insert and delete calls. Every call goes through the single static
 * session. getInstance hands out a shared object that holds no state of its own. Several attribute
 * and content calls limit their rows to the current project, read from SetUtil under
 * "projectName". Deletes first query the matching rows and then remove them one at a time.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.a7invensun.aseeglasses.MyApplication;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;
import com.ivensun.greendaodemo.db.AttributeNameEntityDao;
import com.ivensun.greendaodemo.db.ContentEntityDao;
import com.ivensun.greendaodemo.db.DaoMaster;
import com.ivensun.greendaodemo.db.DaoSession;
import com.ivensun.greendaodemo.db.ExperimentAttrDao;
import com.ivensun.greendaodemo.db.NameEntityDao;
import com.ivensun.greendaodemo.db.RecordEntityDao;
import com.ivensun.greendaodemo.db.UserEntityDao;

import java.util.List;

/**
 * Static facade over one greenDAO session for the database "galdelio"; init must run before any
 * query or the session is null.
 */
public class GreenDaoUtil {
    /**
     * Created lazily by getInstance. It only forwards calls to the static session.
     */
    private static GreenDaoUtil greenDaoUtil;
    /**
     * Shared by every instance; null until init succeeds.
     */
    private static DaoSession daoSession;
    public GreenDaoUtil() {
    }

    /**
     * 必须传入 Application 进行初始化
     */
    public static void init(Context context) {
        // Only the application object is accepted; any other Context throws IllegalStateException.
        if (context instanceof MyApplication) {
            // Double-checked creation: the outer test skips the lock on later calls, and the inner
            // test ensures that only one racing thread builds the session.
            if (daoSession == null) {
                synchronized (GreenDaoUtil.class) {
                    if (daoSession == null) {
                        // greenDAO's DevOpenHelper drops and recreates every table when the schema
                        // version increases, so an upgrade discards the stored rows.
                        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "galdelio", null);
                        // Opens or creates the database file synchronously on the calling thread.
                        SQLiteDatabase db = helper.getWritableDatabase();
                        daoSession = new DaoMaster(db).newSession();
                    }
                }
            }
        } else {
            throw new IllegalStateException("greendao init context must instanceof application");
        }
    }


    public static GreenDaoUtil getInstance(){
        if(greenDaoUtil == null){
            greenDaoUtil = new GreenDaoUtil();
        }
        return greenDaoUtil;
    }

    /**
     * 根据用户名查询需要返回的属性
     * @param name
     * @return
     */
    public List<NameEntity> queryFromNameTable(String name,String experimentName){
        // Rows must match both the user name and the experiment. They are ordered by ascending id,
        // and the list is empty when nothing matches.
        return daoSession.getNameEntityDao().queryBuilder().where(NameEntityDao.Properties.Name.eq(name)).where(NameEntityDao.Properties.Experiment_name.eq(experimentName)).orderAsc(NameEntityDao.Properties.Id).list();
    }

    /**
     * 获取所有可以选择的属性
     * @return
     */
    public List<AttributeNameEntity> queryFromAttrNameTable(){
        // The project setting limits the result to attributes of the current experiment.
        String projectName = SetUtil.getInstance().getOtherMessage("projectName");
        return daoSession.getAttributeNameEntityDao().queryBuilder().where(AttributeNameEntityDao.Properties.Experiment_name.eq(projectName)).orderAsc(AttributeNameEntityDao.Properties.Id).list();
    }

    /**
     * 根据属性名查询属性
     * @param attributeName
     * @return
     */
    public AttributeNameEntity queryFromAttrNameTable(String attributeName){
        String projectName = SetUtil.getInstance().getOtherMessage("projectName");
        // greenDAO's unique() returns null when no row matches and throws when more than one row
        // matches within the project.
        return daoSession.getAttributeNameEntityDao().queryBuilder().where(AttributeNameEntityDao.Properties.Attribute_name.eq(attributeName)).where(AttributeNameEntityDao.Properties.Experiment_name.eq(projectName)).unique();
    }

    /**
     * 从用户表格之中获取所有的用户名
     * @return
     */
    public List<NameEntity> queryFromNameTable(){
        return daoSession.getNameEntityDao().queryBuilder().orderAsc(NameEntityDao.Properties.Id).list();
    }

    /**
     * 从content表当中获取所有属性id对应的content值
     * @param attributeId
     * @return
     */
    public List<ContentEntity> queryFronContentTable(String attributeId){
        String projectName = SetUtil.getInstance().getOtherMessage("projectName");
        // The attribute id is matched together with the current project name, which is stored in
        // the experiment-id column.
        return daoSession.getContentEntityDao().queryBuilder().where(ContentEntityDao.Properties.Key_attribut_id.eq(attributeId)).where(ContentEntityDao.Properties.Key_experiment_id.eq(projectName)).list();
    }

    /**
     * 插入到用户名表当中
     * @param nameEntity
     */
    public void chooseInsertToNameTable(NameEntity nameEntity){
        // insertOrReplace overwrites any row that has the same primary key instead of failing.
        daoSession.getNameEntityDao().insertOrReplace(nameEntity);
    }

    /**
     * 插入到实验名+属性名表
     * @param attributeNameEntity
     */
    public void chooseInsertToAttrName(AttributeNameEntity attributeNameEntity){
        daoSession.getAttributeNameEntityDao().insertOrReplace(attributeNameEntity);
    }


    /**
     * 插入到内容表当中
     * @param contentEntity
     */
    public void chooseInsertToContent(ContentEntity contentEntity){
        daoSession.getContentEntityDao().insertOrReplace(contentEntity);
    }

    /**
     * 删除内容表
     * @param attributeId
     */
    public void deleteFromContentTable(String attributeId){
        // Reuses the content query, so only rows of the current project are removed.
        List<ContentEntity> list = queryFronContentTable(attributeId);
        for (int i=0;i<list.size();i++){
            daoSession.getContentEntityDao().delete(list.get(i));
        }
    }

    /**
     * 根据属性名删除attribute表
     * @param attributeName
     */
    public void deleteFromAttributeNameTable(String attributeName){
        // Looks up the single attribute row by name within the current project, then deletes that
        // entity.
        AttributeNameEntity attributeNameEntity = queryFromAttrNameTable(attributeName);
        daoSession.getAttributeNameEntityDao().delete(attributeNameEntity);
    }

    /**
     * 删除显示当中的用户名
     * @param attributeId
     */
    public void deleteFromNameTable(String attributeId,String experimentName){
        // The attributeId argument is compared with the attribute-name column. This removes that
        // attribute's rows for every user in the experiment.
        List<NameEntity> nameEntityList = daoSession.getNameEntityDao().queryBuilder().where(NameEntityDao.Properties.Attribute_name.eq(attributeId)).where(NameEntityDao.Properties.Experiment_name.eq(experimentName)).list();
        for(int i=0;i < nameEntityList.size();i++){
            daoSession.getNameEntityDao().delete(nameEntityList.get(i));
        }
    }

    /**
     * 删除某个用户需要显示的属性
     */
    public void deleteFromNameTable(String attributeId,String experimentName,String userName){
        // The added user filter restricts the delete to one user's row for that attribute and
        // experiment.
        List<NameEntity> nameEntityList = daoSession.getNameEntityDao().queryBuilder().where(NameEntityDao.Properties.Attribute_name.eq(attributeId)).where(NameEntityDao.Properties.Experiment_name.eq(experimentName)).where(NameEntityDao.Properties.Name.eq(userName)).list();
        for(int i=0;i < nameEntityList.size();i++){
            daoSession.getNameEntityDao().delete(nameEntityList.get(i));
        }
    }

    /**
     * 删除某个实验对应的某个用户的记录
     * @param experimentName
     * @param userName
     */
    public void deleteFromNameTableByUser(String experimentName,String userName){

        // Removes every attribute row that belongs to one user in one experiment.
        List<NameEntity> nameEntityList = daoSession.getNameEntityDao().queryBuilder().where(NameEntityDao.Properties.Experiment_name.eq(experimentName)).where(NameEntityDao.Properties.Name.eq(userName)).list();
        for(int i=0;i < nameEntityList.size();i++){
            daoSession.getNameEntityDao().delete(nameEntityList.get(i));
        }

    }

    /**
     * 删除RecordTable
     */
    public void deleteFromRecordTable(RecordEntity recordEntity){
        daoSession.getRecordEntityDao().delete(recordEntity);
    }

    /**
     * 查询实验记录
     * @return
     */
    public List<RecordEntity> queryFromRecordTable(){
        // Returns every record, oldest id first.
        return daoSession.getRecordEntityDao().queryBuilder().orderAsc(RecordEntityDao.Properties.Id).list();
    }

    /**
     * 查询实验记录
     * @param experimentId
     * @return
     */
    public List<RecordEntity> queryFromRecordTable(String experimentId){
        // The experimentId argument is matched against the record's experiment-name key column.
        return daoSession.getRecordEntityDao().queryBuilder().where(RecordEntityDao.Properties.Experiement_name_key.eq(experimentId)).orderAsc(RecordEntityDao.Properties.Id).list();
    }

    /**
     * 插入实验记录
     */
    public void insertToRecordTable(RecordEntity record){
        // This is a plain insert, unlike the other insert methods here, so a record whose primary
        // key already exists fails instead of replacing it.
        daoSession.getRecordEntityDao().insert(record);
    }

    /**
     * 查询实验属性
     * @param experimentName
     * @return
     */
    public ExperimentAttr queryFromExperimentAttrTable(String experimentName){
        // Uses unique(), so it returns null when no attribute row exists for the experiment and
        // throws when there are several.
        return daoSession.getExperimentAttrDao().queryBuilder().where(ExperimentAttrDao.Properties.Experiment_name.eq(experimentName)).orderAsc(ExperimentAttrDao.Properties.Id).unique();
    }

    /**
     * 查询全部的实验属性
     * @return
     */
    public List<ExperimentAttr> queryFromExperimentAttrTable(){
        return daoSession.getExperimentAttrDao().queryBuilder().orderAsc(ExperimentAttrDao.Properties.Id).list();
    }

    /**
     * 删除所有实验属性
     */
    public void deleteAllFromExperimentAttr(){
        // Empties the whole experiment-attribute table.
        daoSession.getExperimentAttrDao().deleteAll();
    }

    /**
     * 删除指定实验属性
     * @param experimentAttr
     */
    public void deleteFromExperimentAttr(ExperimentAttr experimentAttr ){
        daoSession.getExperimentAttrDao().delete(experimentAttr);
    }


    /**
     * 插入或替换实验属性
     */
    public void insertToExperimentAttrTable(ExperimentAttr experimentAttr){
        daoSession.getExperimentAttrDao().insertOrReplace(experimentAttr);
    }

    /**
     * 查询当前实验下的所有用户
     */
    public List<UserEntity> queryFromUserTable(String exerimentName){
        // Users of the experiment are returned newest first, by descending id.
        return daoSession.getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.Experiment_name.eq(exerimentName)).orderDesc(UserEntityDao.Properties.Id).list();
    }

    /**
     * 插入或替换用户
     * @param userEntity
     */
    public void insertToUserTable(UserEntity userEntity){
        daoSession.getUserEntityDao().insertOrReplace(userEntity);

    }
}
