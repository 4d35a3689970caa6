/*
 * Holds one attribute name and its list of values. It has setters only, and the list is stored by
 * reference.
 */
package com.example.a7invensun.aseeglasses.bean;

import java.util.List;

/*
 * @des: 工程的一个属性及其全部可选内容，发给PC端
 * */
public class ProjectAttr {

    private String attr_name;

    private List<String> attr_value;

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }

    public void setAttr_value(List<String> attr_value) {
        this.attr_value = attr_value;
    }
}
