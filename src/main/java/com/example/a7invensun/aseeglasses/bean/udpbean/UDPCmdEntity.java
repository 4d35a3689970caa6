/*
 * Mirrors the JSON of one UDP command between PC and glasses: a type, an id and an Arguments
 * object whose field names are the JSON keys. The getters cover the values read from requests: the
 * PC address and ports, the start settings, the calibration points, and the user and record names.
 * The setters cover the values written into replies: the state, the scores and the glasses' ports.
 * Because every argument is a string, ports, coordinates and counts must be parsed by whoever
 * reads them.
 */
package com.example.a7invensun.aseeglasses.bean.udpbean;

/**
 * PC与眼镜之间的UDP指令，json形如
 * {"msg_type":"cmd","msg_id":"req_query","arguments":{"pc_ip":"...","pc_port_eye_img":"5010",...}}
 * 字段名即json键名，参数值都是字符串。
 */
public class UDPCmdEntity {

    /**
     * msg_type has a setter only, so the type of an incoming command is never read through this
     * class.
     */
    private String msg_type;

    private String msg_id;

    private Arguments arguments;

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public Arguments getArguments() {
        return arguments;
    }

    public void setArguments(Arguments arguments) {
        this.arguments = arguments;
    }

    /**
     * One flat class serves every command. A given message fills only the fields of its own
     * command, and the rest stay null.
     */
    public static class Arguments {
        //回复的状态码
        private String state;
        //标定评分
        private String left_score;
        private String right_score;
        //req_query: PC端地址与接收端口
        private String pc_ip;
        private String pc_port_eye_img;
        private String pc_port_scene_img;
        private String pc_port_scene_audio;
        //rsp_query: 眼镜端端口
        private String mobile_port_eye_data;
        private String mobile_port_heartbeat;
        //req_start
        private String ctrl_mode;
        private String project_name;
        private String resolution;
        private String environment;
        private String user_id;
        //req_start_calib / req_set_single_point
        private String points;
        private String x;
        private String y;
        //req_set_user_info
        private String actor_name;
        //req_start_record
        private String record_name;
        private String actor;

        public void setState(String state) {
            this.state = state;
        }

        public void setLeft_score(String left_score) {
            this.left_score = left_score;
        }

        public void setRight_score(String right_score) {
            this.right_score = right_score;
        }

        public String getPc_ip() {
            return pc_ip;
        }

        public String getPc_port_eye_img() {
            return pc_port_eye_img;
        }

        public String getPc_port_scene_img() {
            return pc_port_scene_img;
        }

        public String getPc_port_scene_audio() {
            return pc_port_scene_audio;
        }

        public void setMobile_port_eye_data(String mobile_port_eye_data) {
            this.mobile_port_eye_data = mobile_port_eye_data;
        }

        public void setMobile_port_heartbeat(String mobile_port_heartbeat) {
            this.mobile_port_heartbeat = mobile_port_heartbeat;
        }

        public String getCtrl_mode() {
            return ctrl_mode;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getResolution() {
            return resolution;
        }

        public String getEnvironment() {
            return environment;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getPoints() {
            return points;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public String getActor_name() {
            return actor_name;
        }

        public String getRecord_name() {
            return record_name;
        }

        public String getActor() {
            return actor;
        }
    }
}
