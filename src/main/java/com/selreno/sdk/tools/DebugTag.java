/*
 * Holds one package-private log tag string constant.
 */
package com.selreno.sdk.tools;

final class DebugTag {
    public static final String TAG = "Asapp_TrackerSDK";
}
