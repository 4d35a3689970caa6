/*
 * Holds one recording session: an auto-increment id plus the user name, test time, video time,
 * save path and experiment key, all kept as strings. It is a plain holder. Values go in through
 * the six-argument constructor or the setters and come out unchanged through the getters, with no
 * checks or conversion.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

/*
* @des:   记录表的实体
         当前这次记录信息的数据结构
*
* */

public class RecordEntity {

    //自增长id
    private Long id;

    //此次记录的用户
    private String userName;

    //此次记录的测试时间
    private String testTime;

    //此次记录的视频时间
    private String videoTime;

    //此次记录的存储路径
    private String savePath;

    /**
     * 此次记录对应的
     * 实验名字
     */
    private String experiement_name_key;

    /**
     * Arguments follow the field order; since the id is a boxed Long, null is accepted and stored
     * as is.
     */
    public RecordEntity(Long id, String userName, String testTime,
            String videoTime, String savePath, String experiement_name_key) {
        this.id = id;
        this.userName = userName;
        this.testTime = testTime;
        this.videoTime = videoTime;
        this.savePath = savePath;
        this.experiement_name_key = experiement_name_key;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public RecordEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTestTime() {
        return this.testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getVideoTime() {
        return this.videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getExperiement_name_key() {
        return this.experiement_name_key;
    }

    public void setExperiement_name_key(String experiement_name_key) {
        this.experiement_name_key = experiement_name_key;
    }
}
