/*
 * Writes a JSON description of a new project. A resolution code picks the preview dimensions and
 * frame rate, and a Size built from them is passed through FrontCameraWHUtil.getTransSize. That
 * Size's width and height, with the path, connection status and current time, form a
 * ProjectUnifiedInfo. Gson serializes it to info.json under SiB_project/ plus the project path.
 * Write failures are only logged, never thrown to the caller.
 */
package com.example.a7invensun.aseeglasses.utils.file;

import android.content.Context;
import android.util.Log;

import com.example.a7invensun.aseeglasses.ProjectUnifiedInfo;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.FrontCameraWHUtil;
import com.example.a7invensun.aseeglasses.utils.Size;
import com.google.gson.Gson;

import java.io.IOException;

public class ProjectInfoUtils {
    private static final String TAG="ProjectInfoUtils";
    static Gson gson=new Gson();

    public static void newProjectFileInfo(Context context, String projectPath, int pictureResolution, int connectStatus){
        // Width defaults to 720 and only codes 1 and 3 override it: 1 gives 1280 by 960 at 15 fps,
        // 2 gives 1280 by 720 at 30, 3 gives 800 by 600 at 30, and any other value gives 1280 by
        // 720 at 15.
        int previewWidth=720, previewHeight, previewFrameRate;
        if(pictureResolution==1){
            previewHeight=1280;
            previewWidth=960;
            previewFrameRate=15;
        }else if(pictureResolution==2){
            previewHeight=1280;
            previewFrameRate=30;
        }else if(pictureResolution==3){
            previewHeight=800;
            previewWidth=600;
            previewFrameRate=30;
        }else {
            previewHeight=1280;
            previewFrameRate=15;
        }
        try {
            long startTime=System.currentTimeMillis();
            // Height is passed as the first argument here.
            Size size=new Size(previewHeight, previewWidth);
            FrontCameraWHUtil.getTransSize(size);
            ProjectUnifiedInfo projectInfo = new ProjectUnifiedInfo(
                    projectPath, size.getWidth(), size.getHeight(), previewFrameRate, connectStatus, startTime);
            String json = gson.toJson(projectInfo);
            FileUtil.createFileWithContent(context.getApplicationContext(),
                    false, "SiB_project/" + projectPath, "info.json", 1L, json);
        } catch (FileUtil.NoExternalStoragePermissionException e) {
            Log.e(TAG, "newProjectFileInfo: "+e.getMessage(), e);
        } catch (FileUtil.NoExternalStorageMountedException e) {
            Log.e(TAG, "newProjectFileInfo: "+e.getMessage(), e);
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            Log.e(TAG, "newProjectFileInfo: "+e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "newProjectFileInfo: "+e.getMessage(), e);
        }
    }
}
