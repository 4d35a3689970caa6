/*
 * Plain record of one participant's value for one attribute within one project, with getters and
 * setters for each field. recycle blanks the object so it can be filled again.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

/*
* @des: 存储结构，用户属性表
         某工程下某用户的一个属性及其内容，
         同一用户、同一工程的同一属性只有一条
*
* */
public class NameEntity {

    private Long id;

    //用户名
    private String name;

    //工程名字
    private String experiment_name;

    //属性名
    private String attribute_name;

    //属性内容
    private String content;

    /**
     * The values are stored as given. Nothing in this class enforces one row per participant,
     * project and attribute.
     */
    public NameEntity(Long id, String name, String experiment_name,
            String attribute_name, String content) {
        this.id = id;
        this.name = name;
        this.experiment_name = experiment_name;
        this.attribute_name = attribute_name;
        this.content = content;
    }

    public NameEntity() {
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

    public String getAttribute_name() {
        return this.attribute_name;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the id back to null and the strings to "" instead of null, so the getters return empty
     * strings after recycle, never null.
     */
    public void recycle(){
        id = null;
        name = "";
        experiment_name = "";
        attribute_name = "";
        content = "";
    }
}
