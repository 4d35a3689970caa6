/*
 * Collects the summary values of a record through setters. Of these, only the video rate and the
 * resolution list have getters; the gaze rate, the hint and the first-frame timestamp are only
 * ever written here.
 */
package com.example.a7invensun.aseeglasses.bean;

import java.util.List;

/*
 * @des: json文件末尾的 "Data" 对象
 *       记录视线帧率、视频帧率、分辨率、提示(录制时长)与首帧时间戳
 * */
public class Data {

    private int gaze_fps;

    private int video_fps;

    /**
     * Stays null until setPixelList is called; the list is stored by reference.
     */
    private List<Pixel> pixelList;

    private String hint;

    private long first_frame_tsp;

    public int getVideo_fps() {
        return video_fps;
    }

    public void setVideo_fps(int video_fps) {
        this.video_fps = video_fps;
    }

    public void setGaze_fps(int gaze_fps) {
        this.gaze_fps = gaze_fps;
    }

    public List<Pixel> getPixelList() {
        return pixelList;
    }

    public void setPixelList(List<Pixel> pixelList) {
        this.pixelList = pixelList;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setFirst_frame_tsp(long first_frame_tsp) {
        this.first_frame_tsp = first_frame_tsp;
    }

    //分辨率
    public static class Pixel {
        private int width;
        private int height;

        /**
         * A mutable width and height pair. Nothing checks that either value is positive.
         */
        public Pixel(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
