/*
 * Plain record of one project: its name, its gaze sampling rate and a camera resolution code. All
 * fields are mutable and have no relations, and nothing here checks their values.
 */
package com.example.a7invensun.aseeglasses.bean.daobean;

/*
* @des: 存储结构，工程(实验)表
         一个工程一条记录，工程名唯一，
         记录该工程的采样频率与相机分辨率
*
* */
public class ExperimentAttr {

    //自增长id
    private Long id;

    //工程名字
    private String experiment_name;

    //采样频率 60/30
    private int gaze_ratio;

    //相机分辨率 1/2/3
    private int resolution_sign;

    /**
     * The values are stored as given. Nothing keeps gaze_ratio to 60 or 30, or resolution_sign to
     * the range 1 to 3.
     */
    public ExperimentAttr(Long id, String experiment_name, int gaze_ratio,
            int resolution_sign) {
        this.id = id;
        this.experiment_name = experiment_name;
        this.gaze_ratio = gaze_ratio;
        this.resolution_sign = resolution_sign;
    }

    /**
     * Leaves id null and both ints at 0. Zero is not one of the listed rate or resolution values.
     */
    public ExperimentAttr() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExperiment_name() {
        return this.experiment_name;
    }

    public void setExperiment_name(String experiment_name) {
        this.experiment_name = experiment_name;
    }

    public int getGaze_ratio() {
        return this.gaze_ratio;
    }

    public void setGaze_ratio(int gaze_ratio) {
        this.gaze_ratio = gaze_ratio;
    }

    public int getResolution_sign() {
        return this.resolution_sign;
    }

    public void setResolution_sign(int resolution_sign) {
        this.resolution_sign = resolution_sign;
    }
}
