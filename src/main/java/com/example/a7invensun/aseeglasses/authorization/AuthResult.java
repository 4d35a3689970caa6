/*
 * Holds the outcome of an authorization step as a success flag, an integer code, a message and an
 * optional data string. Instances come from the static factories, which set every field at once.
 * Only setData changes a result afterward, and toString prints just the code and message.
 */
package com.example.a7invensun.aseeglasses.authorization;

public class AuthResult {
    private boolean success;
    private int code;
    private String msg;
    private String data;

    /**
     * Plain success uses code 0 and an empty message; data stays null.
     */
    public static AuthResult success() {
        AuthResult result = new AuthResult();
        result.success = true;
        result.code = 0;
        result.msg = "";
        return result;
    }

    public static AuthResult success(int code, String msg) {
        AuthResult result = new AuthResult();
        result.success = true;
        result.code = code;
        result.msg = msg;
        return result;
    }

    public static AuthResult failure(int code, String msg) {
        AuthResult result = new AuthResult();
        result.success = false;
        result.code = code;
        result.msg = msg;
        return result;
    }

    /**
     * This is the only factory that fills data on creation; the other three leave it null until
     * setData.
     */
    public static AuthResult failure(int code, String msg, String data) {
        AuthResult result = new AuthResult();
        result.success = false;
        result.code = code;
        result.msg = msg;
        result.data = data;
        return result;
    }

    @Override
    public String toString() {
        return "code:" + code + ", message:" + msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
