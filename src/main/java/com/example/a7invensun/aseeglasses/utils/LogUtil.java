/*
 * A thin wrapper over android.util.Log. Its five level methods pass a level letter to one
 * dispatcher, which returns early when DEBUG is false.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.util.Log;

public final class LogUtil {
    /**
     * Private and never changed in this class, so as written every call reaches Log.
     */
    private static boolean DEBUG = true;
    
    public static void v(String tag, String msg) {
        logger("v", tag, msg);
    }
    
    public static void d(String tag, String msg) {
        logger("d", tag, msg);
    }
    
    public static void i(String tag, String msg) {
        logger("i", tag, msg);
    }
    
    public static void w(String tag, String msg) {
        logger("w", tag, msg);
    }
    
    public static void e(String tag, String msg) {
        logger("e", tag, msg);
    }
    
    /**
     * Routes the level letter to the matching Log method.
     */
    private static void logger(String type, String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        switch(type){
            case "v":
                Log.v(tag, msg);
                break;
            case "d":
                Log.d(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            // Any letter other than v, d, i or w falls through to the error level.
            default:
                Log.e(tag, msg);
                break;
                
        }
        
    }
}
