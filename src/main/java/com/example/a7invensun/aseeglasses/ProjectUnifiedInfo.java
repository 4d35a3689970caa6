/*
 * Holds one project's name, an f_ image width and height, f_ and b_ frame counts, and a timestamp.
 * The constructor sets all six together, and each has its own getter and setter. No value is
 * checked or derived.
 */
package com.example.a7invensun.aseeglasses;

public class ProjectUnifiedInfo {
    private String projectName;
    private int f_image_width;
    private int f_image_height;
    private int f_frames;
    private int b_frames;
    private long timeStamps;

    /**
     * Stores the arguments as given, with no range or null checks, so callers must pass the name
     * and numbers in this order; swapping width and height or the two frame counts compiles
     * without error.
     */
    public ProjectUnifiedInfo(String projectName, int f_image_width, int f_image_height, int f_frames, int b_frames, long timeStamps) {
        this.projectName = projectName;
        this.f_image_width = f_image_width;
        this.f_image_height = f_image_height;
        this.f_frames = f_frames;
        this.b_frames = b_frames;
        this.timeStamps = timeStamps;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getF_image_width() {
        return f_image_width;
    }

    public void setF_image_width(int f_image_width) {
        this.f_image_width = f_image_width;
    }

    public int getF_image_height() {
        return f_image_height;
    }

    public void setF_image_height(int f_image_height) {
        this.f_image_height = f_image_height;
    }

    public int getF_frames() {
        return f_frames;
    }

    public void setF_frames(int f_frames) {
        this.f_frames = f_frames;
    }

    public int getB_frames() {
        return b_frames;
    }

    public void setB_frames(int b_frames) {
        this.b_frames = b_frames;
    }

    public long getTimeStamps() {
        return timeStamps;
    }

    public void setTimeStamps(long timeStamps) {
        this.timeStamps = timeStamps;
    }
}
