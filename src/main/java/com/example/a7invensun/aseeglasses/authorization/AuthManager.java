package com.example.a7invensun.aseeglasses.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * SN 激活: keeps the SN and the activation state (SharedPreferences "auth"), gives the Android ID,
 * and asks the licence server to activate an SN for this device. Only a success from the server
 * marks the app activated.
 */
public class AuthManager {
    /**
     * No SN has been refused yet: the activation pop-up shows neither a hint nor a prefilled SN.
     */
    private static final int CODE_NOT_ACTIVE = 704;
    private static final int CODE_ACTIVE = 0;
    private static AuthManager instance;
    private final Context mContext;
    private final SharedPreferences sp;

    private AuthManager(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 读取本地授权状态. Until the server accepts an SN this is a failure with the code of its last
     * refusal (704 before any) and the stored SN as data.
     */
    public AuthResult checkState() {
        int code = sp.getInt("state", CODE_NOT_ACTIVE);
        if (code == CODE_ACTIVE) {
            return AuthResult.success();
        }
        return AuthResult.failure(code, sp.getString("msg", "not activated"), getSn());
    }

    public String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSn() {
        return sp.getString("sn", "");
    }

    public void setSn(String sn) {
        sp.edit().putString("sn", sn).commit();
    }

    /**
     * Asks the licence server on a worker thread, stores its answer and hands it to the callback
     * on that thread. A refusal carries the SN as data, for the pop-up to show it again.
     */
    public void active(final String sn, final ActiveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthResult result = LicenceServer.activate(sn, getAndroidId());
                if (result.isSuccess()) {
                    sp.edit().putInt("state", CODE_ACTIVE).commit();
                } else {
                    result.setData(sn);
                    sp.edit().putInt("state", result.getCode()).putString("msg", result.getMsg()).commit();
                }
                callback.onResult(result);
            }
        }).start();
    }

    public interface ActiveCallback {
        void onResult(AuthResult authResult);
    }
}
