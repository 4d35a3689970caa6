/*
 * Holds a user name, an is_current int and that user's list of UserAttr entries, with plain
 * getters and setters.
 */
package com.example.a7invensun.aseeglasses.bean;

import java.util.List;

public class UserAttrTable {

    public UserAttrTable(){}

    /**
     * is_current is not a parameter and stays 0 until setIs_current runs. user_attrs is declared
     * at the end of the class but is the same field.
     */
    public UserAttrTable(String username, List<UserAttr> user_attrs){
        this.username = username;
        this.user_attrs = user_attrs;
    }
    private String username;
    private int is_current;

    public String getUsername() {
        return username;
    }

    public int getIs_current() {
        return is_current;
    }

    public void setIs_current(int is_current) {
        this.is_current = is_current;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<UserAttr> getUser_attrs() {
        return user_attrs;
    }

    public void setUser_attrs(List<UserAttr> user_attrs) {
        this.user_attrs = user_attrs;
    }

    private List<UserAttr> user_attrs;
}
