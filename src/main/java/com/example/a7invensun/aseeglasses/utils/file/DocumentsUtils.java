package com.example.a7invensun.aseeglasses.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;

import java.io.File;

/**
 * 外置存储(SD卡)的写权限：根目录不能直接写时，让用户用系统的目录选择器授权该存储的目录树，
 * 授权得到的 tree Uri 按根目录路径保存并持久化。
 */
public class DocumentsUtils {
    /**
     * ProjectActivity.onActivityResult waits for this request code.
     */
    public static final int OPEN_DOCUMENT_TREE_CODE = 8000;
    private static final String PREF_NAME = "DocumentsUtils";

    /**
     * True when rootPath cannot be written directly and no granted tree Uri is kept for it, i.e.
     * the user still has to grant it.
     */
    public static boolean checkWritableRootPath(Context context, String rootPath) {
        if (rootPath == null || new File(rootPath).canWrite()) {
            return false;
        }
        String treeUri = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(rootPath, null);
        if (treeUri == null) {
            return true;
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(treeUri) && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    public static void showOpenDocumentTree(Activity activity, String rootPath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, OPEN_DOCUMENT_TREE_CODE);
    }

    /**
     * Keeps the grant across restarts and remembers the tree Uri under rootPath.
     */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(rootPath, uri.toString()).apply();
    }
}
