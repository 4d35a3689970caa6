/*
 * A mutable pair made of one participant attribute name and its value. Both fields stay null until
 * they are set.
 */
package com.example.a7invensun.aseeglasses.bean;

/*
 * @des: 参试者的一个属性：属性名(key)与属性内容(value)
 * */
public class UserAttr {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
