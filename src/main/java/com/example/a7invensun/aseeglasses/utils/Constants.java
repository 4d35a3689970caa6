/*
 * Shared fixed values for the app: directory and file names for recordings, result codes, message
 * strings for studio control, keys for stored settings, header tags and two fixed text blocks. As
 * interface fields they are implicitly public, static and final. Only the arrays can be changed at
 * run time, through their elements.
 */
package com.example.a7invensun.aseeglasses.utils;

public interface Constants {
    /**
     * Holds a key name, not a time; startTime further down is a different key.
     */
    String LauncherTime = "starttime";
    /************************
     * Record Dir
     ***********************/
    String DEFAULT_PROJECT = "Project";
    String PROJECT_INFO_FILENAME = "info.json";
    /**
     * Default root directory for the recording JSON files written by DatabaseFiletoJsonUtil, which
     * adds project and recording subdirectories below it.
     */
    String RECORD_ROOT_PATH = "SiB_project";
    String REMOTE_ROOT_PATH = "remote_record";
    String RECORD_ROOT_FAST_PATH = "SiB_quick_start";
    String REMOTE_PROJECT_NAME = "remote_project_name";

    int CAMERA_TYPE = 1;
    boolean DEBUG = true;


    /***********************
     * SDK UserID
     **********************/
    String SDKUSERID = "123456";

    // start control
    int ACTIVE_CONTROL = 401;
    /**
     * MONITOR_CONTROL and REMOTE_MODE_CONTROL share 402, and ACTIVE_CONTROL and
     * REMOTE_MODE_DECTION share 401, so a comparison by value cannot tell the two groups apart.
     */
    int MONITOR_CONTROL = 402;
    // remote connected mode
    int REMOTE_MODE_CONTROL = 402;
    int REMOTE_MODE_DECTION = 401;

    /************************
     * Recv Code
     ***********************/
    int CAMERA_FAILED_OPEN = 1002;
    /**
     * Result codes are grouped by thousands: 1xxx for device and camera, 2xxx for calibration
     * start, 3xxx for calibration point progress and 4xxx for remote and mode. REMOTE_REPEAT_START
     * and POWER_LEVER fall outside these ranges.
     */
    int NO_FOUNT_DEVICE = 1001;
    int ENCRYPTION_EXCEPTION = 1003;

    int START_CALIBRATION_REPEAT = 2001;
    int START_CALIBRATION_NOT_ALLOW = 2002;

    int POWER_LEVER = 5;
    int Calib_POINT_ING = 3001;
    int Calib_POINT_COMPUTE_ING = 3002;
    int Calib_POINT_NONE_INIT = 3003;//未初始化
    int Calib_POINT_GROUP_COMPLETED = 3004;

    int REMOTE_NO_ALLOW_SAVE = 4002;


    int REMOTE_NO_SAVEING = 4003;

    int REMOTE_REPEAT_START = 500;

    int ILLEGAL_MODE = 4001;

    // studio control information
    String msg_type = "cmd";

    /**
     * Command names come in req_/rsp_ pairs for each action, while the asyn_ names are sent with
     * msg_type_notify instead of msg_type.
     */
    String req_start_calib = "req_start_calib";//校准相关
    String req_set_single_point = "req_set_single_point";//校准相关
    String rsp_start_calib = "rsp_start_calib";//校准开始
    // controll
    String req_start = "req_start";
    String req_stop = "req_stop";
    String rsp_start = "rsp_start";
    String rsp_stop = "rsp_stop";

    String rsp_set_single_point = "rsp_set_single_point";

    String req_set_parameter = "req_set_parameter";
    String rsp_set_parameter = "rsp_set_parameter";

    // record
    String req_start_record = "req_start_record";
    String req_stop_record = "req_stop_record";
    String rsp_start_record = "rsp_start_record";
    String rsp_stop_record = "rsp_stop_record";
    //calibration control
    String req_cancel_calib = "req_cancel_calib";    //取消校准
    String rsp_cancel_calib = "rsp_cancel_calib";    //取消校准
    String req_query = "req_query";
    String rsp_query = "rsp_query";
    String msg_type_notify = "notify";
    String asyn_single_point = "asyn_single_point";
    String asyn_calib_completed = "asyn_calib_completed";

    //user information
    String req_set_user_info = "req_set_user_info";
    String rsp_set_user_info = "rsp_set_user_info";

    String USERNAME_GUEST = "Guest";
    /***************************
     * config file
     **************************/
    String projectName = "projectName";
    String resulotion = "resulotion";
    String darkMode = "darkMode";
    String hzMode = "hzMode";

    String isFirst = "isF";

    String updateUser = "update_user";
    String startTime = "start_time";


    /**
     * getBytes() uses the platform default charset. The arrays are shared and mutable, so writing
     * into one changes the tag for every reader.
     */
    byte[] eye_info_tag = "eye_info".getBytes();
    byte[] project_info_tag = "project_info".getBytes();

    float ipd = 64;

    String userId = "1234567";
    String username = "username";

    /**
     * Fixed multi-line text. The line breaks and four-space indents inside the literal are part of
     * the value, so reformatting it changes the value.
     */
    String leftCore = "sQ0AAMGGAQAAAAAAbxhtwI55Im9kd3HAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADUnV8AF\n" +
            "    UjRpQet0QAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZc3NwQAA\n" +
            "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
            "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACTQHSNIjmuvy2YOlWmKps/MzMzMzMzH0AAAAAA\n" +
            "    AEAQQGZmZmZmZvU/zczMzMzMFEAAAAAAAADwPwAAAIB8/yNAAAAAAAAAhMAAAAAAAACEQAAAAAAA\n" +
            "    gHbAAAAAAACAdkAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
            "    AAAAAAAAAAAAADE5MTEyMUFHUDMAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";

    String rightCore ="vQsAAMGGAQAAAAAAbxhtwLZNWBXx2nFAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADUnV8AL\n" +
            "    WCg+D8R0QAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZc3NwQAA\n" +
            "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
            "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACUrqGbPwPRP3unmdChCma/MzMzMzMzH0AAAAAA\n" +
            "    AEAQQGZmZmZmZvU/zczMzMzMFEAAAAAAAADwPwAAAGDs9iNAAAAAAAAAhMAAAAAAAACEQAAAAAAA\n" +
            "    gHbAAAAAAACAdkAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
            "    AAAAAAAAAAAAADE5MTEyMUFHUDMAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";

    String UNDERLINE = "_";

    /**
     * Reserved device names, listed in upper case only.
     */
    String[] sysReservedFileName = { "CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6",
            "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"};
    /**
     * One-character strings; the set includes the period.
     */
    String[] illegalchars = {"/", "?", ":", "&", "\\", "*", "\"", "<", ">", "|", "#", "%", ";", "."};
}
