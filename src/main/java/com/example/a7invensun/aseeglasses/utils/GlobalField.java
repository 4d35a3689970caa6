/*
 * Process-wide static settings: a remote-mode flag, the current user name (default "Guest"),
 * remote session parameters and test start timestamps.
 */
package com.example.a7invensun.aseeglasses.utils;

public class GlobalField {
    public static boolean isRemoteMode = false;
    public static String userName = "Guest";
    public static String remoteProjectName = "";
    public static int remoteFps ;
    public static int remoteHz ;
    public static String remoteResulotion = "";
    public static String remoteActor = "";
    public static String remoteTestStartTs;
    public static String localTestStartTs;
}
