/*
 * Resolves storage roots and creates, overwrites or deletes files under them. createFile checks,
 * in order, the write permission, the mounted state of the primary storage, the chosen root, the
 * directory and the free space. It throws a nested exception or an IOException at the first
 * failure. createFileWithContent builds on createFile to write text, and deletefile removes a path
 * under the primary root recursively through delete.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 外部存储上的文件操作。工程、记录的路径(如 SiB_project/工程名)都是相对 getExternalPath 的。
 */
public class FileUtil {

    /**
     * 外部存储根目录
     */
    public static String getExternalPath(Context context) {
        // The context parameter is not read, so the result depends only on Environment.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 存储卷根目录：is_removable 为 true 时取可移除的(SD卡)，否则取内置的；找不到返回 null
     */
    public static String getStoragePath(Context context, boolean is_removable) {
        // Returns the first volume whose removable flag matches, in the order getExternalFilesDirs
        // lists them, and skips null entries.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir) == is_removable) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // Strips the app-specific tail, so /storage/sdcard1/Android/data/<package>/files
                // becomes /storage/sdcard1. An index of 0 or -1 keeps the whole path.
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    /**
     * 在存储根目录下的 dirPath 中建文件(目录不存在就建)，已存在则直接返回它
     * @param isRemovable 是否建在可移除存储(SD卡)上
     * @param needSpaceMB 目录所在存储至少要剩余的空间(MB)
     */
    public static File createFile(Context context, boolean isRemovable, String dirPath, String fileName, long needSpaceMB)
            throws NoExternalStoragePermissionException, NoExternalStorageMountedException, DirHasNoFreeSpaceException, IOException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new NoExternalStoragePermissionException();
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new NoExternalStorageMountedException();
        }
        // A null root means no removable volume was found, and that case is reported as not
        // mounted.
        String root = isRemovable ? getStoragePath(context, true) : getExternalPath(context);
        if (root == null) {
            throw new NoExternalStorageMountedException();
        }
        File dir = new File(root, dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir " + dir);
        }
        // The directory is created first because getUsableSpace reports 0 for a path that does not
        // exist. A needSpaceMB of 100 requires 104,857,600 usable bytes.
        if (dir.getUsableSpace() < needSpaceMB * 1024 * 1024) {
            throw new DirHasNoFreeSpaceException();
        }
        File file = new File(dir, fileName);
        // An existing file is returned unchanged, with its content kept.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 同 createFile，并用 content 覆盖文件内容
     */
    public static void createFileWithContent(Context context, boolean isRemovable, String dirPath, String fileName,
                                             long needSpaceMB, String content)
            throws NoExternalStoragePermissionException, NoExternalStorageMountedException, DirHasNoFreeSpaceException, IOException {
        File file = createFile(context, isRemovable, dirPath, fileName, needSpaceMB);
        // Passing false opens the file in overwrite mode, replacing any earlier content.
        FileWriter writer = new FileWriter(file, false);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }

    /**
     * 删除存储根目录下的 path(文件或整个目录)，删掉了(或本就不存在)返回 true
     */
    public static boolean deletefile(Context context, String path) {
        File file = new File(getExternalPath(context), path);
        delete(file);
        // Only the top path is checked, so a child that failed to delete shows up only through its
        // parent still existing.
        return !file.exists();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are removed before their directory because a non-empty directory cannot be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static class NoExternalStoragePermissionException extends Exception {
    }

    public static class NoExternalStorageMountedException extends Exception {
    }

    public static class DirHasNoFreeSpaceException extends Exception {
    }
}
