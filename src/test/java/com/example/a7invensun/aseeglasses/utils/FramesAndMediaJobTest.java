/*
 * Exercises the eye, tracker and scene views, the NV21 colour conversion and Mp4Util under
 * Robolectric. The display is replaced by a hand-built Canvas and a SurfaceHolder proxy, and the
 * media framework by ShadowMediaMetadataRetriever entries. Work done on the views' own threads is
 * awaited with latches or by polling.
 */
package com.example.a7invensun.aseeglasses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;

import com.example.a7invensun.aseeglasses.AppProcess;
import com.example.a7invensun.aseeglasses.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Frames shown by the eye, scene and tracker views, the scene colour conversion, and the play time
 * read from a recorded video. Where a test stands in for the display or the media framework it
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FramesAndMediaJobTest {

    @After
    public void endProcess() {
        // Runs after every test.
        AppProcess.end();
    }

    @Test
    public void eyeFrameBeingDrawnWhenTheScreenClosesIsDrawnWhole() throws Exception {
        EyeImgSurfaceView eye = new EyeImgSurfaceView(RuntimeEnvironment.getApplication());
        // Counted down once the drawing thread reaches lockCanvas; close is started only after
        // that.
        CountDownLatch locked = new CountDownLatch(1);
        // Holds the drawing thread inside lockCanvas until close has had its chance to run.
        CountDownLatch shown = new CountDownLatch(1);
        // Synchronized because drawBitmap runs on the view's drawing thread while the test thread
        // reads the list.
        List<Boolean> drawn = Collections.synchronizedList(new ArrayList<>());
        // The display's part: its canvas reads the frame's pixels when the bitmap is drawn, and
        // the surface is slow to hand out that canvas.
        Canvas screen = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Records whether the bitmap was still usable when drawn; a bitmap recycled by
                // close would record false.
                drawn.add(!bitmap.isRecycled());
            }
        };
        // lockCanvas blocks here until the test releases it, and then returns the recording
        // canvas; every other holder call gets null.
        SurfaceHolder display = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        locked.countDown();
                        while (shown.getCount() > 0) Thread.yield();
                        return screen;
                    }
                    return null;
                });
        // Replaces the view's own holder so that its drawing goes through the proxy.
        ReflectionHelpers.setField(eye, "mHolder", display);

        // A 640 by 480 frame with one byte per pixel.
        eye.onImage(new byte[640 * 480], 640, 480);
        assertTrue(locked.await(5, TimeUnit.SECONDS));
        // close runs on its own thread and gets 200 ms while the draw is held; the draw is then
        // let go, and close is waited on for up to 5 s.
        Thread closing = new Thread(eye::close);
        closing.start();
        closing.join(200);
        shown.countDown();
        closing.join(5000);
        // Polls for up to 2 s, 100 times 20 ms, for the draw to happen.
        for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Exactly one draw, made with a bitmap that was not yet recycled.
        assertEquals(Collections.singletonList(true), drawn);
    }

    @Test
    public void trackerViewDrawsGreyFramesOnItsSurface() throws Exception {
        ASeeTrackerView view = new ASeeTrackerView(RuntimeEnvironment.getApplication());
        // The display's part: the texture becomes available before the first frame.
        SurfaceTexture texture = new SurfaceTexture(0);
        // Sets the texture field before the availability callback, as the display would.
        ReflectionHelpers.setField(view, "mSurface", texture);
        view.onSurfaceTextureAvailable(texture, 640, 480);

        view.onImage(new byte[640 * 480], 640, 480);
        // Polls for up to 2 s until the view's drawing thread has made its bitmap.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(view, "bitmap") == null; i++) {
            Thread.sleep(20);
        }
        Bitmap drawn = ReflectionHelpers.getField(view, "bitmap");
        assertEquals(640, drawn.getWidth());
    }

    @Test
    public void sceneJpegBeforeTheSurfaceExistsIsSkipped() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // No surface has been created; the test passes if the frame is skipped without throwing.
        new MySurfaceView(RuntimeEnvironment.getApplication()).onFrontImageMJPG(jpeg.toByteArray(), 640, 480, 0);
    }

    @Test
    public void redNv21FrameComesOutRed() {
        // 2x2 pure red: Y 76, then the NV21 chroma pair V 255, U 85
        byte[] nv21 = {76, 76, 76, 76, (byte) 255, 85};
        // Three bytes for each of the 2 by 2 pixels.
        byte[] rgb = new byte[2 * 2 * 3];
        RGBTraslateYUVUtils.NV212RGBorBGR(nv21, 2, 2, rgb, true);
        // Loose bounds allow for rounding; the first three bytes are read as red, green and blue.
        assertTrue((rgb[0] & 0xff) > 240 && (rgb[1] & 0xff) < 10 && (rgb[2] & 0xff) < 10);
    }

    @Test
    public void playTimeOfTheChosenVideoIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 16 bytes exist only so the file is present; its duration and size come from the
        // shadow entries below.
        File video = new File(app.getFilesDir(), "Guest_240101100000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        // The media framework's part: what it reads from that file.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        // getPlayTime reports duration, width and height in a toast.
        Mp4Util.getPlayTime(app, video.getPath());
        assertEquals("playtime:3000w=1280h=720", ShadowToast.getTextOfLatestToast());
    }
}
