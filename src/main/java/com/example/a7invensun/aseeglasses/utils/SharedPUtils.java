/*
 * Holds one calibration code string per eye in the "calibrationUserData" preferences file, under
 * "Default_left" and "Default_right". init stores the context, then seeds a built-in code for each
 * eye that has none. So init must run before getInstance, whose constructor reads that context.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPUtils {
    private final SharedPreferences sharedPref;
    private static SharedPUtils INSTANCE;
    /**
     * Set by init and read by the constructor, so it must be non-null before the first getInstance
     * call.
     */
    private static Context context;

    public static void init(Context _context){
        context= _context;
        saveDefaultEyeCodes();
    }

    /**
     * Writes a built-in code only for an eye whose stored value is missing or empty, so codes
     * saved earlier survive every init.
     */
    private static void saveDefaultEyeCodes() {
        SharedPUtils instance= getInstance();
        if (!instance.hasUserEyeCode("left")){
            instance.saveUserEyeCode("sQ0AAMGGAQAAAAAAbxhtwI55Im9kd3HAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADUnV8AF\n" +
                    "    UjRpQet0QAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZc3NwQAA\n" +
                    "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
                    "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACTQHSNIjmuvy2YOlWmKps/MzMzMzMzH0AAAAAA\n" +
                    "    AEAQQGZmZmZmZvU/zczMzMzMFEAAAAAAAADwPwAAAIB8/yNAAAAAAAAAhMAAAAAAAACEQAAAAAAA\n" +
                    "    gHbAAAAAAACAdkAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
                    "    AAAAAAAAAAAAADE5MTEyMUFHUDMAAAAAAAAAAAAAAAAAAAAAAAAAAAAA","left");
        }
        if (!instance.hasUserEyeCode("right")){
            instance.saveUserEyeCode("vQsAAMGGAQAAAAAAbxhtwLZNWBXx2nFAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADUnV8AL\n" +
                    "    WCg+D8R0QAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZc3NwQAA\n" +
                    "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
                    "    AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACUrqGbPwPRP3unmdChCma/MzMzMzMzH0AAAAAA\n" +
                    "    AEAQQGZmZmZmZvU/zczMzMzMFEAAAAAAAADwPwAAAGDs9iNAAAAAAAAAhMAAAAAAAACEQAAAAAAA\n" +
                    "    gHbAAAAAAACAdkAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" +
                    "    AAAAAAAAAAAAADE5MTEyMUFHUDMAAAAAAAAAAAAAAAAAAAAAAAAAAAAA","right");
        }
    }

    /**
     * Creates the instance on first use, without locking.
     */
    public static SharedPUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SharedPUtils();
        }

        return INSTANCE;
    }

    /**
     * Every instance opens the same named preferences file, so a value saved through one is read
     * through any other.
     */
    public SharedPUtils(){
        sharedPref = context.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE);
    }
    /**
     * Stores the code under "Default_" plus the eye name and returns commit's result, true when
     * the write reached storage.
     */
    public boolean saveUserEyeCode(String eyeCode,String eye){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Default_"+eye, eyeCode);
        return editor.commit();
    }
    /**
     * A missing key reads as the empty string, so a missing value and an empty one both count as
     * absent.
     */
    public boolean hasUserEyeCode(String eye){
        String userEyeCode = sharedPref.getString("Default_"+eye,"");
        if (userEyeCode.equals("")){
            return false;
        }else {
            return true;
        }
    }
}
