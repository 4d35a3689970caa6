/*
 * Holds one parameter-content row: an id, the content text, and two string keys linking it to a
 * parameter and an experiment. It can be filled through the four-argument constructor or through
 * the setters.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

/*
* @des: 存储结构，需设置的参数内容表
         与参数表关联，绑定一个参数下有多个参数，
*
* */
public   class  ContentEntity  {

    private Long id;

    //参数内容
    private String content;

    //参数表外键
    private String key_attribut_id;

    private String key_experiment_id;

    public ContentEntity(Long id, String content, String key_attribut_id,
            String key_experiment_id) {
        this.id = id;
        this.content = content;
        this.key_attribut_id = key_attribut_id;
        this.key_experiment_id = key_experiment_id;
    }

    public ContentEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getKey_attribut_id() {
        return this.key_attribut_id;
    }
    public void setKey_attribut_id(String key_attribut_id) {
        this.key_attribut_id = key_attribut_id;
    }

    /**
     * Clears the object for reuse: the id becomes null but the three strings become empty rather
     * than null, so getters called after recycle return empty text.
     */
    public void recycle(){
        id = null;
        content = "";
        key_attribut_id = "";
        key_experiment_id = "";

    }

    public String getKey_experiment_id() {
        return key_experiment_id;
    }

    public void setKey_experiment_id(String key_experiment_id) {
        this.key_experiment_id = key_experiment_id;
    }

}
