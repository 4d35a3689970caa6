/*
 * Copies the named asset files into an app-private directory, but only when the version stored in
 * SharedPreferences differs from configVersion. It then stores that version, so later calls skip
 * the copy and just return the directory. Each file is deleted and rewritten in 2048-byte chunks.
 */
package com.selreno.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作类
 */
public class FileUtil {
    private static final String TAG = "Asapp_TrackerSDK["
            + FileUtil.class.getSimpleName() + "]";
    private static final String configVersion = "20210601";
    private static final String SP_DB = "configVersion";

    /**
     * 加载配置文件从assets到私有目录
     */
    public static File writeAssetsFileToPrivateDir(Context context, String[] fileNames, String subPath)
            throws IOException {
        File configDir = context.getDir(subPath, Context.MODE_PRIVATE);
        String version = readConfigVersion(context);
        // On first run the empty default never equals configVersion, so the copy always happens.
        // The version is stored only after every file copies, so an IOException partway through
        // makes the next call copy again.
        if (!configVersion.equals(version)) {//第一次使用，或SDK文件升级
            for (String fileName : fileNames) {
                writePrivateFile(context, fileName, configDir);
            }
            Log.i(TAG, "update config file, configVersion=" + configVersion);
            writeConfigVersion(context);
        }
        return configDir;
    }

    private static void writePrivateFile(Context context, String fileName, File parentDir)
            throws IOException {
        File configFile = new File(parentDir, fileName);
        // Deleting first makes each copy start from an empty file; if the delete fails, the exists
        // check below skips that file.
        if (configFile.exists()) {
            configFile.delete();
        }
        if (!configFile.exists()) {
            configFile.createNewFile();
            InputStream in = context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            FileOutputStream out = new FileOutputStream(configFile);
            byte[] b = new byte[2048];
            int i;
            // read returns -1 at end of stream, and only the i bytes actually read are written.
            while ((i = in.read(b, 0, b.length)) != -1) {
                out.write(b, 0, i);
            }

            out.flush();
            out.close();
            in.close();
            Log.w(TAG, "Write config file：" + configFile.getAbsolutePath());
        }
    }

    private static void writeConfigVersion(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_DB, Context.MODE_PRIVATE).edit();
        edit.putString("version", configVersion);
        // apply stores the version asynchronously, unlike a commit.
        edit.apply();
    }

    private static String readConfigVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_DB, Context.MODE_PRIVATE);
        return sp.getString("version", "");
    }

}
