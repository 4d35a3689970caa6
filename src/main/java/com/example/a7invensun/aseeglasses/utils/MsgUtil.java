/*
 * A lazily created singleton that holds three mutable values, next to public static frame rates, a
 * remote size and save flags that are read and written globally.
 */
package com.example.a7invensun.aseeglasses.utils;

public class MsgUtil {
    private static MsgUtil msgUtils;
    private int updateMsg;
    private int transmitId;
    private String attributeContent;
    public static int FRAME = 15;
    public static int REMOTE_FRAME = 30;
    public static int REMOTE_GAZT_FRAME = 60;
    /**
     * Stays null until some caller assigns it.
     */
    public static android.util.Size REMOTE_SIZE;
    public static boolean IS_REOTE_SAVE_RECORD = false;
    public static boolean IS_SAVE_EYE_IMAGE = false;


    /**
     * Created on the first call; later calls return the same object, so a value set by one caller
     * is seen by all callers.
     */
    public static MsgUtil getInstance(){
        if(msgUtils == null){
            msgUtils = new MsgUtil();
        }
        return msgUtils;
    }

    public int getUpdateMsg(){
        return updateMsg;
    }

    public void setUpdateMsg(int updateMsg){
        this.updateMsg = updateMsg;
    }
    public int getTransmitId(){
        return transmitId;
    }

    public void setTransmitId(int transmitId){
        this.transmitId = transmitId;
    }

    public String getAttributeContent(){
        return attributeContent;
    }

    public void setAttributeContent(String attributeContent){
        this.attributeContent = attributeContent;
    }

}
