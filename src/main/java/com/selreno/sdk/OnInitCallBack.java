package com.selreno.sdk;

/**
 * Only one of the two methods is expected per initialization attempt.
 */
public interface OnInitCallBack {

    /**
     * This method will be called once the SDK is initialized successfully,
     */
    void onInitSuccess();

    /**
     *
     * @param errorCode error code of the failure
     */
    void onInitFailure(int errorCode);
}
