/*
 * Runs the glasses as a remote device driven by a PC. JSON commands arrive over UDP and are
 * handled one by one on the UI thread, and each reply carries a numeric state. The handlers
 * initialise the eye tracker, run calibration, set parameters and start or stop recording. Gaze
 * frames from the tracker go over TCP to the connected client and, while recording, to a JSON
 * file. Scene frames go to the video encoder manager, which holds RTP encoders once front video
 * opens and MP4 encoders while recording. Flags such as isRecord, isConnected, search_success and
 * scoreValid are shared across callback threads, the handler and the command path. Stop,
 * calibration and parameter commands are refused with 2002 until a req_start has been accepted.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.EyeExDataPc;
import com.example.a7invensun.aseeglasses.bean.EyeToJson;
import com.example.a7invensun.aseeglasses.bean.udpbean.UDPCmdEntity;
import com.example.a7invensun.aseeglasses.codec.MediaMuxerWrapper;
import com.example.a7invensun.aseeglasses.codec.audio.AioToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.audio.AioToRTPEncoder;
import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.video.AvcToRTPEncoder;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;
import com.example.a7invensun.aseeglasses.socket.HeartCallback;
import com.example.a7invensun.aseeglasses.socket.HeartService;
import com.example.a7invensun.aseeglasses.socket.SocketCallback;
import com.example.a7invensun.aseeglasses.socket.SocketManage;
import com.example.a7invensun.aseeglasses.socket.TCPServer;
import com.example.a7invensun.aseeglasses.utils.BatteryMonitor;
import com.example.a7invensun.aseeglasses.utils.BmpUtil;
import com.example.a7invensun.aseeglasses.utils.DatabaseFiletoJsonUtil;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GlobalField;
import com.example.a7invensun.aseeglasses.utils.LogUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.utils.TimeUtil;
import com.google.gson.Gson;
import com.selreno.sdk.EyeData;
import com.selreno.sdk.EyeDataCallback;
import com.selreno.sdk.EyeExData;
import com.selreno.sdk.ImageCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements three listener roles: SocketCallback delivers UDP command strings to onListen, the
 * checkbox listener toggles eye-image saving, and HeartCallback reports heartbeat results to
 * heartRecv.
 */
public class RemoteControlActivity extends RemoteBaseActivity implements SocketCallback, CompoundButton.OnCheckedChangeListener, HeartCallback {

    private static final String TAG = "Asapp_RemoteControl";
    /**
     * Both modes are read from SetUtil in initMethod; hzMode later picks the eye preview interval
     * in openFrontVideo.
     */
    private int darkMode;
    private int hzMode;
    private Unbinder bind;
    @BindView(R.id.tv_ip_address)
    TextView tvIpAddress;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.cl_top)
    ConstraintLayout clTop;
    @BindView(R.id.cl_bottom)
    ConstraintLayout clBottom;
    @BindView(R.id.cb_save_eye_image)
    AppCompatCheckBox cbBox;
    @BindView(R.id.tv_show_username)
    TextView tvShowUsername;
    @BindView(R.id.tv_show_resolution)
    TextView tvShowResolution;
    @BindView(R.id.tv_show_hz)
    TextView tvShowHz;
    @BindView(R.id.iv_wait_conn)
    ImageView ivWaitConn;
    @BindView(R.id.tv_wait_conn)
    TextView tvWaitConn;
    @BindView(R.id.group_wait_conn)
    Group groupWaitConn;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.group_project_info)
    Group groupProjectInfo;
    @BindView(R.id.group_state)
    Group groupState;
    @BindView(R.id.tv_project_name_hint)
    TextView tvProjectNameHint;
    @BindView(R.id.tv_state_hint)
    TextView tvStateHint;

    private Size size;
    private List<Data.Pixel> pixelList;
    private int headerLenght = 24;
    /**
     * Gamma pushed to the tracker by setGamma. It starts at 100 and is changed only by
     * translateEnviroment.
     */
    private int gamma = 100;
    private AvcEncoderManager videoManager;
    AioEncoderManager audioManager;
    /**
     * True from onActCreate until onDestroy, and readable from other classes because it is static.
     */
    public static boolean isLifeCycle;
    int eyePreviewInterval;//眼图预览间隔
    private String points;
    private String pointX;
    private String pointY;
    private int startCalibrationCode;
    private String resolution;
    private int initCode;

    private String ctrl_mode;
    /**
     * The isRecord value that the image and gaze callbacks saw on their previous frame. Comparing
     * it with the current isRecord finds the first frame after recording starts.
     */
    private boolean lastImgFramIsRecord, lastGazeFramIsRecord;
    private boolean isRecord = false;
    private String record_name;

    private DatabaseFiletoJsonUtil filetoJsonUtil;
    private String actor;
    private boolean isConnected = false;

    /**
     * The dimensions come from left-eye frames only and are used when saving both eyes.
     */
    private int eyeWidth, eyeHeight;
    /**
     * Hold the latest eye frame captured on request. The matching update flag is raised by the
     * save timer and cleared by the image callback once it has stored one frame.
     */
    private byte[] lEyeImages;
    private byte[] rEyeImages;
    private boolean updateLEyeImage;
    private boolean updateREyeImage;
    private boolean isSaveEyeImage;//是否保存眼图
    /**
     * One reusable parameter object per eye, refilled on each save tick and recycled in onDestroy.
     */
    RxEyeSaveParams leftRxLocal,rightRxLocal;//数据暂存
    private Disposable subscribe;//保存启动
    /**
     * A timestamp name shared by the left and right images of one save tick, so the pair gets the
     * same file name.
     */
    private String currentTsName;//当前的时间格式

    float leftScore;
    float rightScore;
    /**
     * Stops the gaze callback from sending the calibration-completed notification more than once.
     * It is cleared on req_stop, req_start_calib and disconnect.
     */
    private boolean scoreValid = false;

    private AvcToMP4Encoder avcToMP4Encoder;//存储MP4编码器实例
    private AioToMP4Encoder aioToMP4Encoder;
    Gson gson = new Gson();
    private String environment;
    /**
     * completedCalibrationCode starts at -1 so that the gaze callback's check for 0 fails until
     * completeCalibration has actually returned 0. currentPoint counts the single points sent in
     * the current calibration.
     */
    private int currentPoint, completedCalibrationCode = -1;

    private AvcToRTPEncoder avcToRTPEncoder;//网络传输编码器
    private AioToRTPEncoder aioToRTPEncoder;
    //相机连接成功
    private boolean search_success = false;
    private TimeUtil timeUtil;
    /**
     * MP4 file of the latest recording. It is kept after stopRecord so the file can be handed to
     * the media scanner.
     */
    File file = null;
    private String filePathHint;
    /**
     * Per-second timer started by startRecord. It writes the JSON end once recording has stopped,
     * then disposes itself.
     */
    private Disposable disposable;
    private BatteryMonitor batteryMonitor;
    /**
     * Recording metadata for the JSON end: first-frame timestamp, duration hint, frame rates and
     * resolution.
     */
    private Data data;

    @Override
    public int getLayout() {
        return R.layout.activity_remote_control;
    }

    @Override
    public void onActCreate(Bundle savedInstanceState) {
        // View binding must come before initView, and initMethod must run before the gaze callback
        // uses pixelList. The servers start last, so every field they can touch is already set.
        mContext = this;
        bind = ButterKnife.bind(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initMethod();
        initView();
        initServer();
        isLifeCycle = true;
    }

    private void initServer() {
        // The TCP listener is set before the TCP server starts, so the first client connection
        // reaches onConnectListener.
        SocketManage.getInstance().setTcpListener(onConnectListener);
        SocketManage.getInstance().startUDPServer(this);//开启UDP通讯，用于命令与数据交接
        SocketManage.getInstance().startTCPServer();//开启TCP通讯，用于传输视线数据
        batteryMonitor = new BatteryMonitor(this);
        // Battery callback: when remote saving is enabled, a recording is running, status is -1
        // and the level is 5 or lower, the recording is stopped and the state text is updated.
        batteryMonitor.start((status, level) -> {
            if (MsgUtil.IS_REOTE_SAVE_RECORD){
                if (isRecord && status == -1) {
                    if (level <= 5) {
                        stopRecord();
                        updateState(getResources().getString(R.string.stop_record));
                    }
                }
            }
        }, 5);
    }


    private void initMethod() {
        darkMode = SetUtil.getInstance().getSetType("darkMode");
        // pixelList.get(0) requires the saved settings to hold at least one pixel entry. Its width
        // and height size the gaze callback.
        Data pixel = SetUtil.getInstance().getPixel();
        pixelList = pixel.getPixelList();
        Log.e(TAG, "pixewidth:" + pixelList.get(0).getWidth() + "   height:" + pixelList.get(0).getHeight()
                + "   ,videoFps:" + pixel.getVideo_fps());
        hzMode = SetUtil.getInstance().getSetType("hzMode");
        filetoJsonUtil = new DatabaseFiletoJsonUtil(this);
        filetoJsonUtil.setEnvironment(true);
        data = new Data();
        timeUtil = new TimeUtil();
    }
    private void initView() {
        cbBox.setOnCheckedChangeListener(this);
        tvIpAddress.setText(NetworkUtil.getInstance(this).getIpAddress());
        videoManager = AvcEncoderManager.getInstance();
        audioManager = AioEncoderManager.getInstance();

    }

    @Override
    public void registerGazeCallback() {
        Log.e(TAG, "registerGazeCallBack");
        tracker.setEyeGazeCallback(pixelList.get(0).getWidth(), pixelList.get(0).getHeight(), new EyeDataCallback() {
            EyeToJson eyeToJson = new EyeToJson();
            float cLPD, cRPD;
            @Override
            public void onEyeData(EyeData eyeData) {
                // Sends asyn_calib_completed only once per calibration: the score has not been
                // sent yet, completeCalibration returned 0, the state is CALIBRATION_COMPLETED,
                // and both eyes report a non-zero first extra value, which is taken as the score.
                // Frames where either score is still 0 are skipped until a later frame carries
                // both.
                if (!scoreValid && completedCalibrationCode == 0 && calibrationState == CALIBRATION_COMPLETED && eyeData.getLeftGaze().getExData()[0] != 0f && eyeData.getRightGaze().getExData()[0] != 0f) {//评分有效标志
                    leftScore = eyeData.getLeftGaze().getExData()[0];
                    rightScore = eyeData.getRightGaze().getExData()[0];
                    scoreValid = true;
                    updateState(getResources().getString(R.string.completed_calib));
                    UDPCmdEntity entity = new UDPCmdEntity();
                    UDPCmdEntity.Arguments arguments = new UDPCmdEntity.Arguments();
                    entity.setMsg_type("notify");
                    entity.setMsg_id("asyn_calib_completed");
                    arguments.setState(completedCalibrationCode + "");
                    arguments.setLeft_score(String.valueOf(leftScore));
                    arguments.setRight_score(String.valueOf(rightScore));
                    entity.setArguments(arguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(entity));
                    Log.e(TAG, "score success: leftScore: " + leftScore + " , rightScore: " + rightScore);
                }
                // While a TCP client is connected, every gaze frame is serialised to JSON and sent
                // whole.
                if (isConnected) {//tcp发送数据条件
                    String tcpEyeData = gson.toJson(eyeData, EyeData.class);
                    SocketManage.getInstance().sendTCPEyeInfo(tcpEyeData.getBytes());
                }
                // On the first frame after isRecord turns true, the file header is written with
                // that frame's data. Later recording frames append body entries. For example, f1
                // arrives before start and nothing is written; f2 arrives after start and writes
                // the header; f3 writes a body entry. When recording stops, only the last-seen
                // flag is updated.
                if (lastGazeFramIsRecord != isRecord) {
                    if (isRecord) {
                        setEyeData(eyeData);
                        filetoJsonUtil.writeJsonHeadNoA(actor, eyeToJson);
                    }
                    lastGazeFramIsRecord = isRecord;
                } else {
                    if (isRecord) {
                        setEyeData(eyeData);
                        filetoJsonUtil.writeJsonBody(eyeToJson);
                    }
                }

            }

            private void setEyeData(EyeData eyeData) {
                eyeToJson.setTimestmp(eyeData.getTimestamp());
                eyeToJson.setGazePoint0(eyeData.getLeftGaze().getGazePoint());
                eyeToJson.setGazePoint1(eyeData.getRightGaze().getGazePoint());
                // The gaze validity code is 4 for both eyes, 1 for left and 2 for right, plus 16
                // times recommend. For example, both eyes valid with recommend 1 gives 4+16=20.
                // Right only with recommend 0 gives 2, and the right gaze point then replaces slot
                // 0. Neither eye gives 0 whatever recommend is.
                if (eyeData.getLeftGaze().gazePointIsValid() && eyeData.getRightGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(4 + 16 * eyeData.getRecommend()); //双眼有效
                } else if (eyeData.getLeftGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(1 + 16 * eyeData.getRecommend()); //左眼有效
                } else if (eyeData.getRightGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(2 + 16 * eyeData.getRecommend());//右眼有效
                    eyeToJson.setGazePoint0(eyeData.getRightGaze().getGazePoint());
                } else {
                    eyeToJson.setGazeValid(0);
                }

                eyeToJson.setPupilCenter0(eyeData.getLeftPupil().getPupilCenter());
                eyeToJson.setPupilCenter1(eyeData.getRightPupil().getPupilCenter());
                // The radius is half the diameter in millimetres, so a 4.0 mm pupil gives a radius
                // of 2.0.
                eyeToJson.setPupilRadius0(eyeData.getLeftPupil().getPupilDiameterMM() / 2);
                eyeToJson.setPupilRadius1(eyeData.getRightPupil().getPupilDiameterMM() / 2);
                eyeToJson.setlPupilDiameter(eyeData.getLeftPupil().getPupilDiameter());
                eyeToJson.setlPupilDiameterMM(eyeData.getLeftPupil().getPupilDiameterMM());
                eyeToJson.setrPupilDiameter(eyeData.getRightPupil().getPupilDiameter());
                eyeToJson.setrPupilDiameterMM(eyeData.getRightPupil().getPupilDiameterMM());
                // The per-eye X value is the gaze origin X when pupil distance is valid, otherwise
                // 0.
                if (eyeData.getLeftPupil().pupilDistanceIsValid()) {
                    cLPD = eyeData.getLeftGaze().getGazeOrigin().getX();
                } else {
                    cLPD = 0;
                }
                if (eyeData.getRightPupil().pupilDistanceIsValid()) {
                    cRPD = eyeData.getRightGaze().getGazeOrigin().getX();
                } else {
                    cRPD = 0;
                }

                eyeToJson.setlPupilCenterX(cLPD);
                eyeToJson.setrPupilCenterX(cRPD);
                // The code is 4 only when both pupil centres are valid. Otherwise the choice falls
                // to gaze point validity, not pupil validity. Right-only copies the right pupil
                // centre and radius into slot 0, matching the gaze slot handling above.
                if (eyeData.getLeftPupil().pupilCenterIsValid() && eyeData.getRightPupil().pupilCenterIsValid()) {
                    //是否都检测到瞳孔
                    eyeToJson.setEyeValid(4);
                } else if (eyeData.getLeftGaze().gazePointIsValid()) {
                    eyeToJson.setEyeValid(1);
                } else if (eyeData.getRightGaze().gazePointIsValid()) {
                    eyeToJson.setEyeValid(2);
                    eyeToJson.setPupilCenter0(eyeData.getRightPupil().getPupilCenter());
                    eyeToJson.setPupilRadius0(eyeData.getRightPupil().getPupilDiameterMM() / 2);
                } else {
                    eyeToJson.setEyeValid(0);
                }

                //睁眼闭眼
                EyeExData leftEyeExData = eyeData.getLeftExData();
                EyeExData rightEyeExData = eyeData.getRightExData();
                // Blink, openness and eyelid values are copied into PC-side objects for each eye.
                eyeToJson.setLeftExData(new EyeExDataPc(leftEyeExData.getEyeDataExBitMask(), leftEyeExData.getBlink(), leftEyeExData.getOpenness(),
                        leftEyeExData.getEyelidUp(), leftEyeExData.getEyelidDown()));
                eyeToJson.setRightExData(new EyeExDataPc(rightEyeExData.getEyeDataExBitMask(), rightEyeExData.getBlink(), rightEyeExData.getOpenness(),
                        rightEyeExData.getEyelidUp(), rightEyeExData.getEyelidDown()));
                //视线向量
                eyeToJson.setGazeVectorLeft(eyeData.getLeftGaze().getGazeDirection());
                eyeToJson.setGazeVectorRight(eyeData.getRightGaze().getGazeDirection());
            }
        });
    }

    @Override
    protected void setGamma() {
        Log.e(TAG, "gamma:" + gamma);
        // Without a tracker, for example before req_start or after release, the gamma is kept and
        // not applied.
        if (tracker != null) {
            tracker.setGammaValue(gamma);
        }
    }


    @Override
    protected void openFrontVideo() {
        Log.e(TAG, "openFrontVideo");
        // An hzMode of 30 gives an interval of 3; any other value gives 6.
        if (hzMode == 30)
            eyePreviewInterval = 3;
        else
            eyePreviewInterval = 6;
        tracker.setImageCallback(imageCallback);
        // size is set only by translateResolution in req_start, so this needs that command handled
        // first. New RTP encoders are created and registered on each call.
        videoManager.setFormat(size.getWidth(), size.getHeight(), 30);
        aioToRTPEncoder = new AioToRTPEncoder();
        avcToRTPEncoder = new AvcToRTPEncoder();
        audioManager.register(aioToRTPEncoder);
        videoManager.register(avcToRTPEncoder);
    }

    private ImageCallback imageCallback = new ImageCallback() {

        // Type 12 is the scene image and goes to the encoder path. Types 1 and 2 are eye images,
        // and every other type stops here.
        @Override
        public void onImage(int imageType, byte[] data, int width, int height, long timestamp) {
            //12：场景图像，1：左眼灰度图，2：右眼灰度图
            if (imageType == 12) {
                onHandleYUVImage(data, width, height, timestamp);
            }
            if (imageType != 1 && imageType != 2)
                return;
            // An eye frame is kept only while its request flag is raised, and clearing the flag
            // limits storage to one frame per request. Only left frames update the stored
            // dimensions.
            if (updateLEyeImage && (imageType == 1)) {
                lEyeImages = data;
                eyeWidth = width;
                eyeHeight = height;
                updateLEyeImage = false;
            }
            if (updateREyeImage && (imageType == 2)) {
                rEyeImages = data;
                updateREyeImage = false;
            }
        }

    };


    @Override
    protected void onDestroy() {
        LogUtil.e(TAG, "onDestroy");
        // Network services stop first, so no command or heartbeat runs against state that is being
        // released below.
        SocketManage.getInstance().stopUDPService();//关闭UDP服务
        SocketManage.getInstance().stopUDPHeartServer();//关闭UDP心跳检测
        SocketManage.getInstance().stopTCPServer();//停止TCP视线数据传输
        SocketManage.getInstance().closeTcpServer();
        initRemoteAttr();
        if (videoManager != null && !videoManager.isRelease()) {
            videoManager.clearAll();
        }
        if (audioManager != null && !audioManager.isRelease()) {
            audioManager.clearAll();
        }
        // shutdownNow interrupts a req_start worker that is still polling the camera state, and
        // the worker returns on InterruptedException.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        if (leftRxLocal != null && rightRxLocal != null) {
            leftRxLocal.recycler();
            rightRxLocal.recycler();
        }
        batteryMonitor.stop();
        releaseSDK();
        isLifeCycle = false;
        // Views are unbound only after every step above that might post UI work has run.
        bind.unbind();
        super.onDestroy();
    }

    /**
     * The field is reached through this.data because the frame parameter has the same name.
     */
    private void onHandleYUVImage(byte[] data, int width, int height, long timestamp) {
        // Frames are queued only while the manager has registered jobs, that is, at least one RTP
        // or MP4 encoder.
        if (videoManager != null && videoManager.getJobCount() > 0) {
            videoManager.enqueueYUVToBuffer(data, width, height, timestamp);
        }
        // The scene timestamp of the first frame after recording starts is stored as the
        // recording's first-frame time.
        if (isRecord != lastImgFramIsRecord) {
            if (isRecord) {
                //记录首帧时间戳
                this.data.setFirst_frame_tsp(timestamp);
            }
            lastImgFramIsRecord = isRecord;
        }
    }


    private void startRecord() {
        if (isRecord) return;
        // The checks reject names that could leave the project folder, such as "a/b" or "..". A
        // null name passes them.
        if (!isPathSegment(project_name) || !isPathSegment(record_name)) return;
        Log.e(TAG, "startRecord");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The checkbox is disabled for the whole recording, so isSaveEyeImage keeps the
                // same value between startSaveEyeImage and stopSaveEyeImage.
                cbBox.setEnabled(false);
            }
        });
        String fileName = record_name + ".mp4";
        try {
            // The video goes to SiB_project/<project>/<record>/<record>.mp4. Any failure to create
            // it is caught below and leaves isRecord false.
            file = FileUtil.createFile(this, false,
                    "SiB_project" + "/" + project_name + "/" + record_name,
                    fileName, 1L);
            MsgUtil.REMOTE_SIZE = size;

            filePathHint = file.getPath();
            // One muxer is shared by the video and audio MP4 encoders, so both tracks land in the
            // same file.
            final MediaMuxerWrapper mediaMuxerWrapper = new MediaMuxerWrapper(file);
            avcToMP4Encoder = new AvcToMP4Encoder(mediaMuxerWrapper);
            aioToMP4Encoder = new AioToMP4Encoder(mediaMuxerWrapper);

            audioManager.register(aioToMP4Encoder);
            videoManager.register(avcToMP4Encoder);
            startSaveEyeImage();
            // isRecord is set only after the encoders are registered, so callbacks start writing
            // only once the MP4 path is ready.
            isRecord = true;
            Log.e(TAG, "开始录制");

        } catch (FileUtil.NoExternalStoragePermissionException e) {
            e.printStackTrace();
        } catch (FileUtil.NoExternalStorageMountedException e) {
            e.printStackTrace();
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On any creation failure the checkbox is enabled again and no end-of-record timer is
        // started.
        if (!isRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cbBox.setEnabled(true);
                }
            });
            return;
        }
        // The timer ticks every second starting after one second, and ticks pass the filter only
        // once recording has stopped. The first passing tick writes the JSON end and disposes the
        // timer. Its tick index equals the whole seconds recorded: stopping at 10.5 s lets tick 10
        // through at 11 s, giving a hint of 10 seconds.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return !isRecord;
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.e(TAG, "录制完成");
                        data.setHint(timeUtil.secondToTime(aLong));
                        data.setGaze_fps(MsgUtil.REMOTE_GAZT_FRAME);
                        data.setVideo_fps(MsgUtil.REMOTE_FRAME);
                        List<Data.Pixel> list = new ArrayList<>();
                        list.add(new Data.Pixel(size.getWidth(),size.getHeight()));
                        data.setPixelList(list);
                        filetoJsonUtil.writeCustomJsonEnd(data);
                        disposable.dispose();
                    }
                });
    }


    private void stopRecord() {
        if (!isRecord) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cbBox.setEnabled(true);
            }
        });
        // Stopping a recording also resets the calibration state to "not started". Afterwards
        // single-point commands are refused with 3003 and the completion check fails until a new
        // calibration starts.
        calibrationState = CALIBRATION_NONE_START;
        isRecord = false;
        videoManager.unRegister(avcToMP4Encoder);
        audioManager.unRegister(aioToMP4Encoder);
        stopSaveEyeImage();
        // The file is offered to the media scanner by two routes, a scan request and a scan
        // broadcast, so the video shows up in media listings.
        if (file != null) {
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
        }
    }

    private void updateState(final String s) {
        // Posting to the handler lets callers on callback and worker threads update the text
        // safely.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvState.setText(s);
            }
        });
    }

    /**
     * Handles the life of the TCP gaze client. heartRecv also calls onDisconnect when heartbeats
     * stop.
     */
    TCPServer.OnConnectListener onConnectListener = new TCPServer.OnConnectListener() {
        @Override
        public void onConnect(InetAddress address) {
            isConnected = true;
            // The heartbeat is aimed at the address of the client that just connected.
            SocketManage.getInstance().startUDPHeartServer(RemoteControlActivity.this, address);
            Log.e(TAG, "连接成功外部");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "连接成功");
                    groupWaitConn.setVisibility(View.GONE);
                    groupState.setVisibility(View.VISIBLE);
                }
            });
            updateState(getResources().getString(R.string.connect_success));
            // updateState posts its change, so this log may still show the previous state text.
            Log.e(TAG, "提示：" + tvState.getText().toString() + " ,visible:" + tvState.getVisibility());
        }

        @Override
        public void onDisconnect() {
            isConnected = false;
            updateState(getResources().getString(R.string.disconnect));
            // Recording is stopped before the encoder managers are cleared, so the MP4 encoders
            // are unregistered and the file is scanned first.
            stopRecord();
            if (videoManager != null && !videoManager.isRelease()) {
                videoManager.clearAll();
            }
            if (audioManager != null && !audioManager.isRelease()) {
                audioManager.clearAll();
            }
            releaseSDK();
            // The TCP server is restarted so that a new client can connect, and the heartbeat
            // stops until that happens.
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().startTCPServer();
            SocketManage.getInstance().stopUDPHeartServer();
            scoreValid = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    groupWaitConn.setVisibility(View.VISIBLE);
                    groupProjectInfo.setVisibility(View.GONE);
                    groupState.setVisibility(View.GONE);
                    initRemoteAttr();
                }
            });
        }

        @Override
        public void receiver(String msg, byte[] buffer, int length) {
        }
    };

    @Override
    public void onListen(final String s) {
        // UDP commands arrive off the UI thread and are handled on the UI thread, so only one
        // command is processed at a time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listenHandle(s);
            }
        });
    }

    private void listenHandle(String s) {
        Log.i(TAG, "收到服务端消息:" + s);
        UDPCmdEntity entity = gson.fromJson(s, UDPCmdEntity.class);
        final String cmd = entity.getMsg_id();
        // Replies are built fresh for each command with msg_type "cmd" and get their msg_id and
        // state in the branch.
        UDPCmdEntity rsp_entity = new UDPCmdEntity();
        rsp_entity.setMsg_type("cmd");
        UDPCmdEntity.Arguments rsp_arg = new UDPCmdEntity.Arguments();
        switch (cmd) {
            case "req_query"://PC请求查询,收到req_query后,返回rsp_query
                //         接收 收到的指令r: {"arguments":{ "fps": "15"," pc_ip":"192.168.8.1","pc_port_eye_img": "5010",
// "pc_port_scene_img": "5010","pc_port_scene_audio": "5010"},"msg_type": "cmd","msg_id": "req_query" }
                RtpUdp.pc_ip = entity.getArguments().getPc_ip();
                // The PC address and ports are stored in RtpUdp statics. The reply carries state
                // 401 along with the local TCP gaze port and heartbeat port.
                RtpUdp.pc_port_eye_img = Integer.valueOf(entity.getArguments().getPc_port_eye_img());
                RtpUdp.pc_port_scene_img = Integer.valueOf(entity.getArguments().getPc_port_scene_img());
                RtpUdp.pc_port_audio = Integer.valueOf(entity.getArguments().getPc_port_scene_audio());
                Log.e(TAG, "req_query ip:" + RtpUdp.pc_ip + " , eye_img_port:" + RtpUdp.pc_port_eye_img
                        + " ,scene_img_port:" + RtpUdp.pc_port_scene_img + ", audioPort:" + RtpUdp.pc_port_audio);
                rsp_entity.setMsg_id("rsp_query");
                rsp_arg.setState(String.valueOf(401));
                rsp_arg.setMobile_port_eye_data(String.valueOf(TCPServer.SERVER_PORT_EYE_INFO));
                rsp_arg.setMobile_port_heartbeat(String.valueOf(HeartService.PORT));//心跳包收发端口
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            case "req_start"://PC下发 开启指定分辨率视线传输和滤波,收到req_start后,返回rsp_start
                Log.e(TAG, "init sdk , start camera");
                UDPCmdEntity.Arguments arguments = entity.getArguments();
                // A ctrl_mode of 402 is refused with state 4001 and nothing is started.
                if (Integer.valueOf(arguments.getCtrl_mode()) == 402) {
                    rsp_entity.setMsg_id("rsp_start");
                    rsp_arg.setState(String.valueOf(4001));
                    rsp_entity.setArguments(rsp_arg);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                    return;
                }
                // search_success is raised before the camera wait, so gated commands already pass
                // while the camera is opening.
                isDelayGo = false;
                search_success = true;
                project_name = arguments.getProject_name();
                GlobalField.remoteProjectName = project_name;
                resolution = arguments.getResolution();
                environment = arguments.getEnvironment();
                user_id = arguments.getUser_id();
                ctrl_mode = arguments.getCtrl_mode();

                updateState(getResources().getString(R.string.init_sdk_ing));
                // The resolution code gives the camera size and frame rate, and initTracker must
                // return 0 before the camera wait begins. Any other value is sent back as the
                // state and search_success is cleared.
                size = translateResolution(resolution);
                initCode = initTracker(size);
                if (initCode != 0) {
                    updateState(getResources().getString(R.string.init_sdk_failed));
                    rsp_entity.setMsg_id("rsp_start");
                    rsp_arg.setState("" + initCode);
                    rsp_entity.setArguments(rsp_arg);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                    search_success = false;
                    return;
                }

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        //等待相机打开状态
                        while (cameraConnectState == 0) {
                            Log.e(TAG, "init sdking");
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        if (cameraConnectState == 1) {//状态为成功
                            if (search_success) {
                                Log.e(TAG, "init sdk success");
                                initProjectInfo();
                                updateState(getResources().getString(R.string.init_sdk_success));
                                initCode = 0;
                            } else {
                                initCode = 1001;
                                updateState(getResources().getString(R.string.not_found_device));
                            }
                        } else {
                            updateState(getResources().getString(R.string.camera_open_failed));
                            initCode = 1002;
                        }
                        //回复状态
                        rsp_entity.setMsg_id("rsp_start");
                        rsp_arg.setState("" + initCode);
                        rsp_entity.setArguments(rsp_arg);
                        SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                    }
                });
                break;
            //PC下发 请求停止相机,收到stop后,返回rsp_stop
            case "req_stop":
                if (detectionNoPerform("rsp_stop", rsp_entity, rsp_arg)) return;
                // RTP encoders are unregistered and recording stops before the SDK is released, so
                // no encoder is left waiting for frames.
                closeRTPChannel();
                stopRecord();
                scoreValid = false;
                releaseSDK();
                clearProjectInfo();
                Log.e(TAG, "release  sdk");
                //{"arguments":{"state": "0"},"msg_type": "cmd","msg_id": "rsp_stop"}
                rsp_entity.setMsg_id("rsp_stop");
                rsp_arg.setState("0");
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                updateState(getResources().getString(R.string.release));
                break;
            case "req_start_calib"://PC请求启动标定,最大点数
                if (detectionNoPerform("rsp_start_calib", rsp_entity, rsp_arg)) return;
                // The point count arrives as a string and is compared with pot_size in
                // calibPointCompleted.
                points = entity.getArguments().getPoints();
                currentPoint = 0;
                scoreValid = false;
                // Any running recording stops, and that also resets calibrationState before
                // startCalibration sets it again.
                stopRecord();
                startCalibrationCode = startCalibration(Integer.valueOf(points), user_id);
                updateState(getResources().getString(R.string.start_calib));
                Log.e(TAG, "startcalibration code" + startCalibrationCode);
                rsp_entity.setMsg_id("rsp_start_calib");
                rsp_arg.setState("" + startCalibrationCode);
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            case "req_set_single_point"://PC下发要标定的 单点坐标
                // A single point is accepted only right after calibration starts or after the
                // previous point finishes. Busy, computing, not-started and completed states map
                // to 3001 to 3004. Any other state is sent back as its raw value.
                if (calibrationState == CALIBRATION_POINT_COMPLETED || calibrationState == CALIBRATION_START) {
                    calibPoint(gson, entity, rsp_entity, rsp_arg);
                } else {
                    //当前状态不能标定单点，转换为对应的错误码
                    int stateCode = calibrationState;
                    if (calibrationState == CALIBRATION_POINT_ING) {
                        stateCode = 3001;
                    } else if (calibrationState == CALIBRATION_COEFFICIENT) {
                        stateCode = 3002;
                    } else if (calibrationState == CALIBRATION_NONE_START) {
                        stateCode = 3003;
                    } else if (calibrationState == CALIBRATION_COMPLETED) {
                        stateCode = 3004;
                    }
                    rsp_entity.setMsg_id("rsp_set_single_point");
                    rsp_arg.setState("" + stateCode);
                    rsp_entity.setArguments(rsp_arg);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                }
                break;
            case "req_set_user_info"://PC下发参与者信息
                user_id = entity.getArguments().getUser_id();
                actor = entity.getArguments().getActor_name();
                GlobalField.remoteActor = actor;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvShowUsername.setVisibility(View.VISIBLE);
                        tvShowUsername.setText(getResources().getString(R.string.participants) + " " + actor);
                    }
                });
                // This command is not gated by search_success. The SDK user is updated only if a
                // tracker exists.
                if (tracker != null) configCurrentSDKUser();
                rsp_entity.setMsg_id("rsp_set_user_info");
                rsp_arg.setState("0");
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            case "req_cancel_calib"://PC下发取消标定
                if (detectionNoPerform("rsp_cancel_calib", rsp_entity, rsp_arg)) return;
                int cancelCalibrationResult = cancelCalibration();
                Log.e(TAG, "cancel calibration : " + cancelCalibrationResult);
                rsp_entity.setMsg_id("rsp_cancel_calib");
                rsp_arg.setState("" + cancelCalibrationResult);
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                updateState(getResources().getString(R.string.cancle_calib));
                // Participant data is loaded again after cancelling, so the tracker uses that
                // user's saved calibration.
                configCurrentSDKUser();//取消标定后重新加载参与者信息
                break;
            case "req_set_parameter"://PC下发参数设置
                if (detectionNoPerform("rsp_set_parameter", rsp_entity, rsp_arg)) return;
                environment = entity.getArguments().getEnvironment();
                // Unknown environment codes leave gamma unchanged, and the current value is still
                // pushed to the tracker.
                translateEnviroment(environment);
                setGamma();
                updateState(getResources().getString(R.string.scene_setting));
                rsp_entity.setMsg_id("rsp_set_parameter");
                rsp_arg.setState("0");
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            case "req_start_record"://PC下发 开启录屏及录音功能
                String recordName = entity.getArguments().getRecord_name();
                actor = entity.getArguments().getActor();
                GlobalField.remoteActor = actor;
                int resultFlag = 0;
                // State 4002 is returned for a name that is not a single path segment, when remote
                // saving is disabled, or when startRecord fails. Because startRecord returns early
                // while already recording, a repeated request reports 0.
                if (!isPathSegment(project_name) || !isPathSegment(recordName)) {
                    resultFlag = 4002;
                } else {
                    record_name = recordName;
                    // The JSON target is set before recording starts, so the header that the first
                    // recorded gaze frame writes goes to this record.
                    filetoJsonUtil.setRemoteInfo(project_name, record_name);
                    if (MsgUtil.IS_REOTE_SAVE_RECORD) {
                        startRecord();
                        if (isRecord) {
                            updateState(getResources().getString(R.string.start_record));
                        } else {
                            resultFlag = 4002;
                        }
                    } else {
                        resultFlag = 4002;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvShowUsername.setVisibility(View.VISIBLE);
                        tvShowUsername.setText(getResources().getString(R.string.participants) + " " + actor);
                    }
                });
                rsp_entity.setMsg_id("rsp_start_record");
                rsp_arg.setState(String.valueOf(resultFlag));
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            case "req_stop_record"://PC下发 停止录屏及录音功能
                int stopFlag = 0;
                // With remote saving enabled the reply is 0 even when nothing was recording. With
                // it disabled the reply is 4003.
                if (MsgUtil.IS_REOTE_SAVE_RECORD) {
                    stopRecord();
                    updateState(getResources().getString(R.string.stop_record));
                }else
                    stopFlag = 4003;
                rsp_entity.setMsg_id("rsp_stop_record");
                rsp_arg.setState(String.valueOf(stopFlag));
                rsp_entity.setArguments(rsp_arg);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
                break;
            // Unknown message ids get no reply.
            default:
                break;

        }
    }

    private void initProjectInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                groupProjectInfo.setVisibility(View.VISIBLE);
                groupWaitConn.setVisibility(View.GONE);
                groupState.setVisibility(View.VISIBLE);
                tvProjectName.setText(project_name);
                tvShowUsername.setVisibility(View.GONE);
                tvShowResolution.setText(getResources().getString(R.string.cameraSet) + ": " + size.getWidth() + "*" + size.getHeight() + "," + MsgUtil.REMOTE_FRAME + "fps");
                tvShowHz.setText(getResources().getString(R.string.frequencySet) + ": " + MsgUtil.REMOTE_GAZT_FRAME + "Hz");
                // Remote mode is switched on here, once the camera is up. initRemoteAttr switches
                // it off again.
                GlobalField.isRemoteMode = true;
            }
        });

    }

    private void clearProjectInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                groupProjectInfo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets the shared remote-mode globals. It is called on destroy and, through the handler, on
     * disconnect.
     */
    private void initRemoteAttr() {
        GlobalField.isRemoteMode = false;
        GlobalField.remoteResulotion = "";
        GlobalField.remoteFps = 0;
        GlobalField.remoteHz = 0;
        GlobalField.remoteProjectName = "";
        GlobalField.remoteActor = "";
    }

    private void closeRTPChannel() {
        // Unregisters only when the managers still hold jobs, so this does nothing after clearAll.
        if (videoManager != null && videoManager.getJobCount() > 0) {
            videoManager.unRegister(avcToRTPEncoder);
        }
        if (audioManager != null && audioManager.getJobCount() > 0) {
            audioManager.unRegister(aioToRTPEncoder);
        }
    }

    /*==================发送心跳包检测================================================================================*/
    private void sendHeartDetection() {
        handler.sendEmptyMessage(MSG_WHAT_DETECTION_CONNECT);
    }



    /*==================发送心跳包检测 end================================================================================*/
    /*==================不执行common================================================================================*/

    private boolean detectionNoPerform(String msg_id, UDPCmdEntity respUDPEntity, UDPCmdEntity.Arguments respArg) {
        // When no req_start has been accepted, it replies to the given msg_id with state 2002 and
        // returns true so the caller skips the command.
        if (!search_success) {
            respUDPEntity.setMsg_id(msg_id);
            respArg.setState("2002");
            respUDPEntity.setArguments(respArg);
            SocketManage.getInstance().sendUDPCmd(gson.toJson(respUDPEntity));
            return true;
        }
        return false;
    }
    /*==================不执行common end================================================================================*/

    private void calibPoint(Gson gson, UDPCmdEntity entity, UDPCmdEntity rsp_entity, UDPCmdEntity.Arguments rsp_arg) {
        pointX = entity.getArguments().getX();
        pointY = entity.getArguments().getY();
        //{"arguments":{ "state": "401"},"msg_type": "cmd", "msg_id": "rsp_set_single_point"}
        currentPoint++;
        updateState(getResources().getString(R.string.calibration_index_hint) + currentPoint);
        int singleReuslt = calibrationPoint(currentPoint, Float.valueOf(pointX), Float.valueOf(pointY));
        rsp_entity.setMsg_id("rsp_set_single_point");
        rsp_arg.setState("" + singleReuslt);
        rsp_entity.setArguments(rsp_arg);
        SocketManage.getInstance().sendUDPCmd(gson.toJson(rsp_entity));
    }

    /**
     * Code 201 gives 1280x960 at 15 fps, 202 gives 1280x720 at 30 fps and 203 gives 800x600 at 30
     * fps. Any other code falls back to 1280x720 and keeps the previous frame rate and global
     * labels.
     */
    private Size translateResolution(String resolution) {
        int width = 1280, height = 720;
        switch (resolution) {
            case "201": //1280*960
                width = 1280;
                height = 960;
                MsgUtil.REMOTE_FRAME = 15;
                GlobalField.remoteFps = 15;
                GlobalField.remoteResulotion = "1280 * 960";
                break;
            case "202"://1280*720
                width = 1280;
                height = 720;
                MsgUtil.REMOTE_FRAME = 30;
                GlobalField.remoteFps = 30;
                GlobalField.remoteResulotion = "1280 * 720";
                break;
            case "203"://800*600
                width = 800;
                height = 600;
                MsgUtil.REMOTE_FRAME = 30;
                GlobalField.remoteFps = 30;
                GlobalField.remoteResulotion = "800 * 600";
                break;
        }
        // The gaze rate shown remotely is copied from MsgUtil whatever the code.
        GlobalField.remoteHz = MsgUtil.REMOTE_GAZT_FRAME;
        return new Size(width, height);
    }

    private void translateEnviroment(String enviroment) {
        switch (enviroment) {
            // Codes 301 and 302 give gamma 100 and 303 gives 300. Other codes keep the current
            // value.
            case "301":
                gamma = 100;
                break;
            case "302":
                gamma = 100;
                break;
            case "303":
                gamma = 300;
                break;
        }
    }

    @Override
    public void releaseSDK() {
        super.releaseSDK();
        // Clearing search_success makes later gated commands reply 2002. A req_start worker still
        // waiting then reports 1001.
        search_success = false;
    }

    //标定每点完成后通知上位机
    @Override
    protected void calibPointCompleted(int pot_size, int pointcode) {
        Log.e(TAG, "calibration single point completed :" + calibrationPointCode);
        sendCaliSinglePointCom(pointcode);
        updateState(getResources().getString(R.string.single_calib_completed) + " points:" + points + " ,currentPoint:" + currentPoint);
        // The whole calibration is computed only after the point whose count equals the requested
        // total. On success the notification is left to the gaze callback, which sends it once
        // scores appear.
        if (Integer.valueOf(points) == pot_size) {//最后打点完成后才尝试进行整体标定的运算
            completedCalibrationCode = completeCalibration(user_id);
            Log.e(TAG, "competedCalibration code : " + completedCalibrationCode);
            // On failure the notification carries the error code and whatever scores are stored,
            // which may be 0 or left over from an earlier calibration.
            if (completedCalibrationCode != 0) {//失败后发送失败指令
                updateState(getResources().getString(R.string.compute_score_failed));
                Log.e(TAG, "whole calibration completed failed code is:" + completedCalibrationCode);
                UDPCmdEntity entity = new UDPCmdEntity();
                UDPCmdEntity.Arguments argument = new UDPCmdEntity.Arguments();
                entity.setMsg_type("notify");
                entity.setMsg_id("asyn_calib_completed");
                argument.setState(completedCalibrationCode + "");
                argument.setLeft_score(String.valueOf(leftScore));
                argument.setRight_score(String.valueOf(rightScore));
                entity.setArguments(argument);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(entity));
                //重新加载参与者信息
                configCurrentSDKUser();
            }
        }
    }

    //标定每点完成后通知上位机
    private void sendCaliSinglePointCom(int state) {
        // Notifies the PC after each calibrated point, carrying the point code as its state.
        UDPCmdEntity entity = new UDPCmdEntity();
        UDPCmdEntity.Arguments arguments = new UDPCmdEntity.Arguments();
        entity.setMsg_type("notify");
        entity.setMsg_id("asyn_single_point");
        arguments.setState("" + state);
        entity.setArguments(arguments);
        SocketManage.getInstance().sendUDPCmd(gson.toJson(entity));
        Log.e(TAG, "sendCaliSinglePointCom:");
    }

    @Override
    protected void cameraExceptionSaveInfo() {
    }

    //开始保存眼图
    private void startSaveEyeImage() {
        if (!isSaveEyeImage)
            return;
        // Ticks every 5 seconds starting at once. The filter always passes and is used only to
        // raise both request flags. A 1 s delay then lets the image callback store fresh frames,
        // and both eye files are saved under a shared timestamp name. For example, flags are
        // raised at 0 s and 5 s, and saves happen at 1 s and 6 s. Work runs on a new thread with
        // results on the main thread, and only failures are logged.
        subscribe = Observable.interval(0, 5, TimeUnit.SECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        updateLEyeImage = true;
                        updateREyeImage = true;
                        return true;
                    }
                }).delay(1000, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<RxEyeSaveParams>>() {
                    @Override
                    public ObservableSource<RxEyeSaveParams> apply(Long aLong) throws Exception {
                        long currentThread = System.currentTimeMillis();
                        currentTsName = filetoJsonUtil.getTimeFormatAndSave(currentThread);
                        return Observable.just(setLLocalParams(), setRLocalParams());
                    }
                }).map(new Function<RxEyeSaveParams, Boolean>() {
                    @Override
                    public Boolean apply(RxEyeSaveParams rxEyeSaveParams) throws Exception {
                        return saveEyeImg(rxEyeSaveParams);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean)
                            Log.e(TAG, "保存眼图" + (aBoolean ? "成功" : "失败"));
                    }
                });
    }

    private void stopSaveEyeImage() {
        // If the checkbox was off when recording started, no stream was created. The disabled
        // checkbox keeps that value fixed until this call.
        if (!isSaveEyeImage) return;
        if (subscribe != null && !subscribe.isDisposed())
            subscribe.dispose();
    }


    //保存眼图
    private Boolean saveEyeImg(RxEyeSaveParams params) {
        try {
            if (params.isLeft()) {
                // Returns false while no frame of that eye has been captured yet. Both eyes are
                // written with the left-eye dimensions.
                if (lEyeImages == null) return false;
                BmpUtil.saveImage(lEyeImages, eyeWidth, eyeHeight, params.getFile());
            } else {
                if (rEyeImages == null) return false;
                BmpUtil.saveImage(rEyeImages, eyeWidth, eyeHeight, params.getFile());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isPathSegment(String name) {
        // Accepts null, and accepts any name without "/" or "\" that is not "." or "..". So "run1"
        // passes, while "a/b" and ".." fail.
        return name == null || (!name.contains("/") && !name.contains("\\")
                && !name.equals("..") && !name.equals("."));
    }

    private RxEyeSaveParams setLLocalParams() {
        File file = null;
        try {
            // The file stays null when a name is not a single segment or creation fails. The path
            // is SiB_project/<project>/<record>/images/left/<timestamp>.bmp.
            if (isPathSegment(project_name) && isPathSegment(record_name) && isPathSegment(currentTsName))
            file = FileUtil.createFile(this, false,
                    "SiB_project" + "/" + project_name + "/" + record_name + "/images/left",
                    currentTsName + ".bmp", 1L);
        } catch (FileUtil.NoExternalStoragePermissionException e) {
            e.printStackTrace();
        } catch (FileUtil.NoExternalStorageMountedException e) {
            e.printStackTrace();
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The same object is refilled on each tick rather than created anew.
        if (leftRxLocal == null) {
            leftRxLocal = new RxEyeSaveParams(file, true);
        } else {
            leftRxLocal.setParams(file, true);
        }
        return leftRxLocal;
    }

    private RxEyeSaveParams setRLocalParams() {
        File file = null;
        try {
            // Same as the left side, but under images/right and flagged as the right eye.
            if (isPathSegment(project_name) && isPathSegment(record_name) && isPathSegment(currentTsName))
            file = FileUtil.createFile(this, false,
                    "SiB_project" + "/" + project_name + "/" + record_name + "/images/right",
                    currentTsName + ".bmp", 1L);
        } catch (FileUtil.NoExternalStoragePermissionException e) {
            e.printStackTrace();
        } catch (FileUtil.NoExternalStorageMountedException e) {
            e.printStackTrace();
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rightRxLocal == null) {
            rightRxLocal = new RxEyeSaveParams(file, false);
        } else {
            rightRxLocal.setParams(file, false);
        }
        return rightRxLocal;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while recording, so the activity is not closed mid-recording.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRecord) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isSaveEyeImage = isChecked;
    }

    @Override
    public void heartRecv(boolean state) {
        // A missed heartbeat runs the same teardown as a TCP disconnect. The isConnected check
        // lets it run only once, because onDisconnect clears that flag.
        if (!state) {
            if (!isConnected) return;
            onConnectListener.onDisconnect();
            Log.e("TCP_Info", "未收到心跳包，断开链接");
        }
    }


}
