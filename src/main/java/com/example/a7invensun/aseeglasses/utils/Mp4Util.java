/*
 * Reads a video file's duration, width and height with MediaMetadataRetriever and shows them in a
 * short Toast.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;

public class Mp4Util {
    public static void getPlayTime(Context context,String srcpath) throws java.io.IOException {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
        try {
            File tFile = new File(srcpath);
            // Opening and closing a stream first makes a missing or unreadable file throw before
            // setDataSource is called. The catch below handles it.
            FileInputStream fs = new FileInputStream(tFile.getAbsolutePath());
            fs.close();
            retr.setDataSource(srcpath);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds, and the width and height are in pixels.
            Toast.makeText(context,"playtime:"+retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)+
                    "w="+retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)+
                    "h="+retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure is only logged; the caller gets no Toast and no exception from it.
            Log.e("TAG", "MediaMetadataRetriever exception " + e);
        }finally {

            // Releasing in finally frees the retriever on both the success and the failure path.
            retr.release();
        }


    }
}
