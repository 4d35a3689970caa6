/*
 * Describes one project as a tree: a name, a list of ProjectAttr entries and a list of
 * UserAttrTable users. It also has four string fields for record time, remote state, resolution
 * and score level. Fields use snake_case names, and their get and set methods match those names.
 */
package com.example.a7invensun.aseeglasses.bean;

import java.util.List;

public class ProjectInfoTree {
    private String record_time;
    private String remote_state;
    private String resolution;
    private String score_level;

    public String getScore_level() {
        return score_level;
    }

    public void setScore_level(String score_level) {
        this.score_level = score_level;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public String getRemote_state() {
        return remote_state;
    }

    public void setRemote_state(String remote_state) {
        this.remote_state = remote_state;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    private String project_name;
    private List<ProjectAttr> project_attrs;
    private List<UserAttrTable> users;

    /**
     * Sets only the name, attrs and users; the four string fields stay null until their setters
     * run. The lists are stored as passed, not copied.
     */
    public ProjectInfoTree(String project_name,List<ProjectAttr> project_attrs,List<UserAttrTable> users){
        this.project_name = project_name;
        this.project_attrs = project_attrs;
        this.users = users;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public ProjectInfoTree(){

    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    /**
     * Returns the stored list itself, so edits made by callers change this object.
     */
    public List<ProjectAttr> getProject_attrs() {
        return project_attrs;
    }

    public void setProject_attrs(List<ProjectAttr> project_attrs) {
        this.project_attrs = project_attrs;
    }

    public List<UserAttrTable> getUsers() {
        return users;
    }

    public void setUsers(List<UserAttrTable> users) {
        this.users = users;
    }
}
