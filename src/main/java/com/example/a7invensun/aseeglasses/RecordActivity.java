/*
 * Runs the eye-tracking record screen: it shows scene and eye images and the live gaze point,
 * records an MP4 plus a JSON gaze log, and drives point calibration. Scene frames from
 * imageCallback split into a preview path (poolRgbPreview to SurfaceDisplay) and a record path
 * (poolYuvRecord to AvcEncoderManager, which feeds whichever MP4 or RTP encoders are registered).
 * The static currentRecordStatus is the shared switch. record() flips it, and the frame callbacks,
 * gaze callback, per-second timer and remote commands all read it. In standard mode a remote PC
 * can drive the same actions through UDP commands in listenHandle and a TCP link. Hints,
 * calibration steps and score changes are funnelled through MyHandler onto the main thread.
 */
package com.example.a7invensun.aseeglasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.adapter.CalibrationScoreAdapter;
import com.example.a7invensun.aseeglasses.adapter.ShowUserAttributeAdapter;
import com.example.a7invensun.aseeglasses.bean.CalibrationScoreEntity;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.EyeExDataPc;
import com.example.a7invensun.aseeglasses.bean.EyeToJson;
import com.example.a7invensun.aseeglasses.bean.ProjectAttr;
import com.example.a7invensun.aseeglasses.bean.ProjectInfoTree;
import com.example.a7invensun.aseeglasses.bean.UserAttr;
import com.example.a7invensun.aseeglasses.bean.UserAttrTable;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.RecordRefreshUserAttribute;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.SwitchUserEntity;
import com.example.a7invensun.aseeglasses.bean.udpbean.UDPCmdEntity;
import com.example.a7invensun.aseeglasses.codec.MediaMuxerWrapper;
import com.example.a7invensun.aseeglasses.codec.audio.AioToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.audio.AioToRTPEncoder;
import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.video.AvcToRTPEncoder;
import com.example.a7invensun.aseeglasses.crash.CrashHandler;
import com.example.a7invensun.aseeglasses.fragment.AttributesFragment;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;
import com.example.a7invensun.aseeglasses.socket.HeartCallback;
import com.example.a7invensun.aseeglasses.socket.HeartService;
import com.example.a7invensun.aseeglasses.socket.SocketCallback;
import com.example.a7invensun.aseeglasses.socket.SocketManage;
import com.example.a7invensun.aseeglasses.socket.TCPServer;
import com.example.a7invensun.aseeglasses.utils.BatteryMonitor;
import com.example.a7invensun.aseeglasses.utils.BmpUtil;
import com.example.a7invensun.aseeglasses.utils.DatabaseFiletoJsonUtil;
import com.example.a7invensun.aseeglasses.utils.DrawerLayoutUtil;
import com.example.a7invensun.aseeglasses.utils.EyeImgSurfaceView;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GazeDisplayView;
import com.example.a7invensun.aseeglasses.utils.GlobalField;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.LogUtil;
import com.example.a7invensun.aseeglasses.utils.MenuBar;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.RGBTraslateYUVUtils;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.utils.Size;
import com.example.a7invensun.aseeglasses.utils.TimeUtil;
import com.example.a7invensun.aseeglasses.view.EnableLinearLayout;
import com.example.a7invensun.aseeglasses.view.PlaySurfaceView;
import com.example.a7invensun.aseeglasses.view.RelativeLayoutFocus;
import com.example.a7invensun.aseeglasses.view.dialog.CustomPopWindow;
import com.example.a7invensun.aseeglasses.view.dialog.ListItemStylePop;
import com.example.a7invensun.aseeglasses.view.dialog.PointListStypePop;
import com.google.gson.Gson;
import com.selreno.sdk.EyeData;
import com.selreno.sdk.EyeDataCallback;
import com.selreno.sdk.EyeExData;
import com.selreno.sdk.ImageCallback;
import com.selreno.sdk.PointF;
import com.selreno.sdk.callback.CalibrationStatusCallback;
import com.selreno.sdk.entity.MpuData;

import galdelio.surfacefill.SurfaceDisplay;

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
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, CrashHandler.OnCrashHandler, SocketCallback,
        CompoundButton.OnCheckedChangeListener, HeartCallback,
        PointListStypePop.OnUpdateCalibPoint, AttributesFragment.OnDismissListener,
        AvcToMP4Encoder.OnFirstTimeCallBack {
    /**
     * The two recording states. They are public static, so the value outlives any one instance and
     * can be read outside the class. They are compared with currentRecordStatus everywhere.
     */
    public static final int RECORD_STOP = 4;
    public static final int RECORD_RUNNING = 2;
    private static final String TAG = "Asapp_RecordActivity";
    /**
     * These are message codes handled by MyHandler.handleMessage. MSG_WHAT_CALI_SCORE shares the
     * value 4 with RECORD_STOP, but the two are never compared with each other, so the overlap is
     * harmless.
     */
    private static final int MSG_WHAT_DETECTION_CONNECT = 304;
    private static final int MSG_WHAT_CANCEL_CALIBRATION = 14;
    private static final int MSG_WHAT_TIMEOUT_CALIBRATION = 13;
    private static final int MSG_WHAT_LOCK = 12;
    private static final int MSG_WHAT_HIDE_GAZE_RING = 10;
    private static final int MSG_WHAT_TEXTVIEW_HINT = 8;
    private static final int MSG_WHAT_DISPLAY_GAZE = 7;
    private static final int MSG_WHAT_CALI_COMP = 6;
    private static final int MSG_WHAT_TO_JSON = 5;
    private static final int MSG_WHAT_CALI_SCORE = 4;
    private static final int MSG_WHAT_RECORD_TIME = 3;
    private static final int MSG_WHAT_CALI_LAUNCH = 1;

    /**
     * These values double as the calibration point count. amount is compared against them to
     * decide whether one or three score slots are shown.
     */
    private static final int SCORE_ONE = 1; // 1点校准显示分数
    private static final int SCORE_THREE = 3; //3点校准显示分数

    /**
     * Set true in onConnectListener.onConnect and false in onDisconnect.
     */
    public static boolean isRemoteConnect = false;//是否远程连接
    /**
     * Holds the elapsed-time text shown while recording. updateHintTime sets it each second, and
     * it is reset to "" when recording stops.
     */
    public static String recordDuration = "";
    /**
     * Written on the main thread by record(), by the crash callbacks and by
     * cameraExceptionSaveInfo. Read by the image and gaze callbacks, the timer filter and remote
     * commands. onHandleYUVImage detects a change of this value to stamp the first frame.
     */
    public static int currentRecordStatus = RECORD_STOP;
    private Context mContext;
    private FrameLayout videoContentFrameParent;
    private EnableLinearLayout videoRightDrawerLayout;
    private RelativeLayout videoLeftDrawerLayout;
    private RelativeLayout previewContainerLeft, previewContainerRight;
    private DrawerLayoutUtil drawerLayout;
    private GazeDisplayView gazeDisplayView;
    private RelativeLayoutFocus mainView;
    private ImageView ivShowParticipants;
    private LinearLayout llShowParticipants;
    private ImageView ivPoint;
    private LinearLayout llPoint;
    private TextView tvCalibration;
    private TextView tvIpAddress;
    private TextView tvPoint;
    private TextView tvShowParticipants;
    private FrameLayout dragPositionImage;
    private int pointerCount;
    int lastX, lastY;
    private TextView mCreateParticipants;
    private ImageView imageViewVideoRecord;
    private TextView textViewHint;
    private GridView rvAttrLits;
    private RecyclerView calibrationScore;
    private CalibrationScoreAdapter calibrationScoreAdapter;
    private FrameLayout videoFramelayout;
    private ShowUserAttributeAdapter attributeadapter;
    private AppCompatCheckBox mCbSaveEyeImage;
    private float gazeX, gazeY;
    private float gazeXUpdate, gazeYUpdate;
    private AvcToRTPEncoder rtpEncoder;
    private AioToRTPEncoder aioToRTPEncoder;
    private AvcToMP4Encoder avcToMP4Encoder;
    private AioToMP4Encoder aioToMP4Encoder;
    private BatteryMonitor batteryMonitor;
    private AioEncoderManager audioManager;
    private AvcEncoderManager videoManager;
    private ExecutorService detectionExecutor;
    private String filePathHint;//文件保存路径
    private int darkMode;//暗瞳模式
    private int hzMode;//帧率模式
    private AttributesFragment attributesFragment;

    /**
     * These fields form a handshake with the eye-image saver. startSaveEyeImage raises the update
     * flags every 4 s, and imageCallback then stores the next left or right eye frame and clears
     * its flag. Only the left frame sets eyeWidth and eyeHeight, and those sizes are used for both
     * saved images.
     */
    private byte[] lEyeImages;
    private byte[] rEyeImages;
    private boolean updateLEyeImage;
    private boolean updateREyeImage;
    private int eyeWidth;
    private int eyeHeight;
    private String extenalFileName;
    /**
     * True while a remote PC has taken control with ctrl_mode 401. In that mode the drag marker is
     * hidden during calibration, since points arrive as req_set_single_point. The back and home
     * keys are also swallowed.
     */
    private boolean isControlMode = false;
    /**
     * Counts consecutive frames with an invalid recommended gaze in setGazeInfo, so brief dropouts
     * do not move the gaze ring.
     */
    private int inValidCount;
    private PointF pointF;
    ListItemStylePop listItemPop;
    private String currentTsName;
    private Disposable subscribe;
    private boolean isSaveEyeImage;
    private boolean leftDrawerOpen;
    private List<NameEntity> userAttributeList = new ArrayList<>();
    private EyeImgSurfaceView mLeftEyePreview;
    private EyeImgSurfaceView mRightEyePreview;
    private PointListStypePop pointListStypePop;

    private MenuBar menuBar;
    private boolean onPause;

    @Override
    public int getLayout() {
        return R.layout.activity_video_new;
    }

    @Override
    public void onActCreate(Bundle savedInstanceState) {
        // initMethod must run before initView. initView reads username and the handler, and both
        // are set up in initMethod.
        mContext = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initMethod();
        initView();
        //开启server
        if (standardMode) {
            initServer();
        }
        // 渲染UserAttribute 列表
        initAttrbute();
    }

    private void initAttrbute() {
        // Loads the attribute rows for the current user and project into the grid.
        // userAttributeList stays the adapter's backing list, so later refreshes clear and refill
        // this same list rather than replacing it.
        List<NameEntity> attriList = GreenDaoUtil.getInstance().queryFromNameTable(username, projectName);
        userAttributeList.addAll(attriList);
        attributeadapter = new ShowUserAttributeAdapter(mContext, userAttributeList);
        rvAttrLits.setAdapter(attributeadapter);
        batteryMonitor = new BatteryMonitor(RecordActivity.this);
        // This is an automatic stop on low battery. When recording is running, chargeType is -1
        // and the battery percentage is below 5, record(null) is called, which takes the stop
        // branch. The trailing 5 is passed through to BatteryMonitor.start.
        batteryMonitor.start(new BatteryMonitor.BatteryCallback() {
            @Override
            public void onStatus(int chargeType, int batteryPct) {
                if (currentRecordStatus == RECORD_RUNNING && chargeType == -1 && batteryPct < 5) {
                    record(null);
                }
            }
        }, 5);
    }

    private void initServer() {
        // The connect listener is set before the TCP server starts, so connect and disconnect
        // callbacks already have a target. UDP commands are delivered to onListen through this
        // activity as SocketCallback.
        SocketManage.getInstance().setTcpListener(onConnectListener);
        SocketManage.getInstance().startUDPServer(this);
        SocketManage.getInstance().startTCPServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause mirrors the lifecycle so onHandleFrontImage can skip pushing preview frames
        // while the activity is in the background.
        onPause = false;
        Log.i(TAG, "onResume: ");

    }

    @Override
    protected void onPause() {
        onPause = true;
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    private void initMethod() {
        // The project name doubles as the folder between rootPath and the per-recording folder.
        // The single-thread detectionExecutor runs the TCP connection polls started by
        // MSG_WHAT_DETECTION_CONNECT.
        extenalFileName = projectName;
        detectionExecutor = Executors.newSingleThreadExecutor();
        darkMode = SetUtil.getInstance().getSetType("darkMode");
        Data pixel = SetUtil.getInstance().getPixel();
        MsgUtil.FRAME = pixel.getVideo_fps();
        pixelList = pixel.getPixelList();
        // The handler created next binds to the main looper, because onActCreate runs on the main
        // thread. Every handler.post and message in this class therefore runs on the UI thread.
        Log.i(TAG, "pixel width=" + cameraRealWidth + ", height=" + cameraRealHeight + ", videoFps=" + pixel.getVideo_fps());
        // Initialize Handler
        handler = new MyHandler(this);
        // 初始化日期格式
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        //初始化filetoJsonUtil
        filetoJsonUtil = new DatabaseFiletoJsonUtil(mContext);
        filetoJsonUtil.setEnvironment(false);
        timeUtil = new TimeUtil();
        //缓存部分数据
        data = new Data();
        // The JSON tail written by stopRecord carries this Data object. Its pixel list holds only
        // the encoder frame size, and the hint and first-frame timestamp are filled in later.
        List<Data.Pixel> pixels = new ArrayList<>(2);
        pixels.add(new Data.Pixel(cameraCodecWidth, cameraCodecHeight));
        data.setPixelList(pixels);
        username = SetUtil.getInstance().getOtherMessage("username");
        Log.e(TAG, "username:" + username);
        //数据库若没有数据则插入一条默认数据
        if (GreenDaoUtil.getInstance().queryFromUserTable(projectName).size() == 0) {
            // This branch runs only when the project has no user rows yet. It inserts one row for
            // the stored username so the participant list is never empty on first use.
            UserEntity entity = new UserEntity();
            entity.setExperiment_name(projectName);
            entity.setName(username);
            GreenDaoUtil.getInstance().insertToUserTable(entity);
        }
        //保存当前用户名到全局变量
        GlobalField.userName = username;
        //开启自定义的crash崩溃机制
        MyApplication.getCrashHandler().setOnCrashHandler(this);
        // "#.00" always keeps two decimals and drops a leading zero, so 0.5 formats as ".50".
        df = new DecimalFormat("#.00");
        hzMode = SetUtil.getInstance().getSetType("hzMode");
        // Each pool has one worker and a queue of two. DiscardOldestPolicy drops the oldest queued
        // frame when a third arrives. At most three frames wait per path, so a slow surface or
        // encoder drops frames instead of building lag or memory.
        poolRgbPreview = new ThreadPoolExecutor(1,
                1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(2));
        poolRgbPreview.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());

        poolYuvRecord = new ThreadPoolExecutor(1,
                1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(2));
        poolYuvRecord.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        // The encoder manager is told the encoder frame size and fps once here. Encoders
        // registered later, for MP4 or RTP, rely on that format.
        videoManager = AvcEncoderManager.getInstance();
        videoManager.setFormat(cameraCodecWidth, cameraCodecHeight, MsgUtil.FRAME);
        audioManager = AioEncoderManager.getInstance();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy. The three @Subscribe methods below
        // receive events on the main thread.
        EventBus.getDefault().register(this);
        drawerLayout = findViewById(R.id.video_test_drawer);
        mainView = findViewById(R.id.main_view);
        rvAttrLits = findViewById(R.id.rv_attr_list);
        mCreateParticipants = findViewById(R.id.create_participants);
        tvShowParticipants = findViewById(R.id.tv_show_participants);
        mCbSaveEyeImage = findViewById(R.id.cb_save_eye_image);
        mCbSaveEyeImage.setOnCheckedChangeListener(this);
        gazeDisplayView = findViewById(R.id.gaze_view);
        tvIpAddress = findViewById(R.id.tv_ip_address);
        tvIpAddress.setText(NetworkUtil.getInstance(this).getIpAddress());
        drawerLayout.setScanScroll(false);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        videoLeftDrawerLayout = findViewById(R.id.video_left_drawer_layout);
        videoRightDrawerLayout = findViewById(R.id.video_right_drawer_layout);
        videoRightDrawerLayout.setClick(true);
        videoContentFrameParent = findViewById(R.id.video_content_frame_parent);
        videoFramelayout = findViewById(R.id.video_contain_surface);
        dragPositionImage = findViewById(R.id.drag_position_image);
        tvPoint = findViewById(R.id.tv_point);

        tvCalibration = findViewById(R.id.tv_calibration);
        tvCalibration.setText(getResources().getString(R.string.calibration));
        previewContainerLeft = findViewById(R.id.video_previewContainerLeft);
        previewContainerRight = findViewById(R.id.video_previewContainerRight);
        // The left drawer holds the two eye previews. It is sized to the full screen so it covers
        // the scene view when opened.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        DrawerLayout.LayoutParams linearParams = (DrawerLayout.LayoutParams) videoLeftDrawerLayout.getLayoutParams();
        linearParams.height = mScreenHeight;
        linearParams.width = mScreenWidth;
        videoLeftDrawerLayout.setLayoutParams(linearParams);
        menuBar = new MenuBar(mContext);
        menuBar.initEvent(drawerLayout);
        calibrationScore = findViewById(R.id.calibration_score);
        imageViewVideoRecord = findViewById(R.id.video_record);
        ivShowParticipants = findViewById(R.id.iv_show_participants);
        ivPoint = findViewById(R.id.iv_point);
        llShowParticipants = findViewById(R.id.ll_show_participants);
        llParticipants = findViewById(R.id.ll_participants);
        llPoint = findViewById(R.id.ll_point);
        textViewHint = findViewById(R.id.tv_hint);
        // Installs the drawer listener that switches eye previews on and off and hides the gaze
        // ring while the eye drawer is open.
        openLayout();

        // Three score slots match amount's initial value of 3.
        initRecyclerView(calibrationScore, SCORE_THREE);

        videoContentFrameParent.setOnTouchListener(this);
        mCreateParticipants.setOnClickListener(this);
        dragPositionImage.setOnClickListener(this);
        tvCalibration.setOnClickListener(this);
        tvShowParticipants.setOnClickListener(this);
        tvPoint.setOnClickListener(this);
        ivShowParticipants.setOnClickListener(this);
        ivPoint.setOnClickListener(this);
        imageViewVideoRecord.setImageResource(R.drawable.record_start);
        tvShowParticipants.setText(subUsername(username));
        // playSurfaceView is only created here. It is attached to videoFramelayout later by
        // openFrontVideo, and its surface callbacks in listener decide when surfaceFilllib may be
        // fed.
        surfaceFilllib = new SurfaceDisplay();
        playSurfaceView = new PlaySurfaceView(this);
        playSurfaceView.setSurfaceListener(listener);
        // Standard mode stores data under "SiB_project" and allows eye-image saving. Quick-start
        // mode stores under "SiB_quick_start" and hides the participant and attribute UI.
        // Recording paths and saveSqlite both use rootPath.
        if (standardMode) {
            // 是否保存眼图跟随项目界面的开关 (MsgUtil.IS_SAVE_EYE_IMAGE)
            isSaveEyeImage = MsgUtil.IS_SAVE_EYE_IMAGE;
            mCbSaveEyeImage.setChecked(isSaveEyeImage);
            rootPath = "SiB_project";
        } else {
            mCbSaveEyeImage.setEnabled(false);
            mCbSaveEyeImage.setVisibility(View.GONE);
            llParticipants.setVisibility(View.GONE);
            rvAttrLits.setVisibility(View.GONE);
            rootPath = "SiB_quick_start";
        }
    }

    /**
     * Formats the record start time with sdf ("yyyy-MM-dd HH:mm:ss") for the database row.
     */
    private String trasformTime(long time) {
        return sdf.format(new Date(time));
    }

    /**
     * 点击事件，开始或停止录制
     */
    public void record(View view) {
        // record() is a two-state toggle. With RECORD_STOP it starts recording, with
        // RECORD_RUNNING it stops. Remote commands and the battery watcher call it with a null
        // view, so the view argument is never read.
        Log.i(TAG, "录制点击事件");
        // Recording can start only when cameraConnectState is 1. Otherwise a toast is shown and
        // nothing changes.
        if (currentRecordStatus == RECORD_STOP) {
            if (cameraConnectState != 1) {
                sendToast(mContext.getString(R.string.connectCamera));
                return;
            }
            // The button stays unclickable until the timer's third tick, about 3 s after start, so
            // a quick double tap cannot stop a recording that has barely begun.
            imageViewVideoRecord.setClickable(false);
            // This clears every pending message and posted runnable on the handler, including any
            // queued hint update or MSG_WHAT_DETECTION_CONNECT poll, before the new session
            // starts.
            handler.removeCallbacksAndMessages(null);
            mCbSaveEyeImage.setEnabled(false);
            //获取当前本地时间
            startRecordTimeStamp = System.currentTimeMillis();
            // The start time is formatted once and reused. middleFileName becomes
            // "<username>_<formatted time>", which names both the recording folder and the MP4.
            String timeFormatAndSave = filetoJsonUtil.getTimeFormatAndSave(startRecordTimeStamp);
            GlobalField.localTestStartTs = timeFormatAndSave;
            middleFileName = username + "_" + timeFormatAndSave;
            Log.i(TAG, "开始录制");
            handler.removeCallbacksAndMessages(null);
            //更改图标为暂停状态
            imageViewVideoRecord.setImageResource(R.drawable.record_stop);
            // When the file or encoders cannot be set up, the icon, button and checkbox are
            // restored. The status stays RECORD_STOP.
            if (!startRecord()) {
                imageViewVideoRecord.setImageResource(R.drawable.record_start);
                imageViewVideoRecord.setClickable(true);
                mCbSaveEyeImage.setEnabled(standardMode);
                return;
            }
            if (standardMode) {
                startSaveEyeImage();
            }
            // The status flips to RUNNING only after the encoders are registered. The next YUV
            // frame then sees the change and stamps the first-frame timestamp, and the gaze
            // callback starts writing JSON bodies.
            currentRecordStatus = RECORD_RUNNING;
            //注册硬件数据监听器
            registerHardData();
            timerLoop();
        } else if (currentRecordStatus == RECORD_RUNNING) {
            // The stop branch runs in this order: stop hardware data, flip status so callbacks
            // stop writing, stop the timer, unregister encoders and finish the JSON, stop
            // eye-image saving, then reset the UI and insert the database row.
            unRegisterHardData();
            //停止数据采集
            currentRecordStatus = RECORD_STOP;
            Log.i(TAG, "停止录制");
            //停止定时器
            timerTerminal();
            if (standardMode) {
                mCbSaveEyeImage.setEnabled(true);
            }
            // stopRecord closes the JSON with data.setHint(hint). hint still holds the last
            // elapsed time here, because updateHintTime has already stopped changing it.
            stopRecord();//停止写入数据
            stopSaveEyeImage();
            String folder = extenalFileName + "/" + middleFileName;
            Log.i(TAG, "stopRecord: " + folder);
            // The icon reset is posted rather than done inline, so it queues behind any timer
            // update already posted to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordDuration = "";
                    imageViewVideoRecord.setImageResource(R.drawable.record_start);
                }
            });
            // folder is "<project>/<username>_<time>". saveSqlite prefixes rootPath, giving the
            // same directory that startRecord created.
            saveSqlite(folder);
        }
    }

    private void saveSqlite(String folder) {
        // Inserts one record row per finished session. The row holds the save path, the duration
        // text from hint, the formatted start time, the user and the project key.
        // cameraExceptionSaveInfo and the crash callback also reach this method.
        RecordEntity entity = new RecordEntity();
        entity.setSavePath(rootPath + "/" + folder);
        entity.setVideoTime(hint);
        entity.setTestTime(trasformTime(startRecordTimeStamp));
        entity.setUserName(username);
        entity.setExperiement_name_key(projectName);
        GreenDaoUtil.getInstance().insertToRecordTable(entity);
    }

    /**
     * 开始视频录制
     */
    private boolean startRecord() {
        //只要开始录制就恢复为默认值
        isLauncherSave = false;
        // Both crash flags are cleared at the start of each recording. The text hint and file
        // reference from the previous session are cleared too.
        jsonCrash = false;
        String fileName = middleFileName + ".mp4";
        textViewHint.setText("");
        file = null;
        try {
            // The MP4 goes to rootPath/<project>/<user_time>/<user_time>.mp4. The folder name
            // equals the file stem, and eye images later go under the same folder's images
            // subdirectory.
            file = FileUtil.createFile(this, false, rootPath + "/" + extenalFileName + "/" + middleFileName, fileName, 2);
            filePathHint = file.getPath();
            // One muxer is shared by the audio and video MP4 encoders so both tracks land in the
            // same file. Registering them with the managers is what starts frames flowing to them.
            MediaMuxerWrapper muxer = new MediaMuxerWrapper(file);
            aioToMP4Encoder = new AioToMP4Encoder(muxer);
            avcToMP4Encoder = new AvcToMP4Encoder(muxer);
            audioManager.register(aioToMP4Encoder);
            videoManager.register(avcToMP4Encoder);
            // The JSON header is written only in standard mode. The gaze callback's writeJsonBody
            // and stopRecord's writeJsonEnd follow it.
            if (standardMode)
                filetoJsonUtil.writeJsonHead(username, rootPath);
            return true;
        } catch (FileUtil.NoExternalStoragePermissionException e) {
            Log.e(TAG, "startRecord: " + e.getMessage(), e);
            sendToast(mContext.getString(R.string.permissionDenied));
        } catch (FileUtil.NoExternalStorageMountedException e) {
            Log.e(TAG, "startRecord: " + e.getMessage(), e);
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            Log.e(TAG, "startRecord: " + e.getMessage(), e);
            sendToast(mContext.getString(R.string.createFailure));
        } catch (IOException e) {
            Log.e(TAG, "startRecord: " + e.getMessage(), e);
        }
        // Reached after any of the four caught exceptions. Only the permission and free-space
        // cases show a toast, while the others are just logged.
        return false;
    }

    private void stopRecord() {
        // aioToMP4Encoder is non-null only between a successful startRecord and the first stop. A
        // second call, for example from cameraExceptionSaveInfo after record() already stopped,
        // does nothing.
        if (aioToMP4Encoder == null) {
            return;
        }
        audioManager.unRegister(aioToMP4Encoder);
        videoManager.unRegister(avcToMP4Encoder);
        aioToMP4Encoder = null;
        avcToMP4Encoder = null;
        if (file != null) {
            // The finished MP4 is announced twice, through MediaScannerConnection and through a
            // scan broadcast, so it appears in gallery and MTP listings.
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(mediaScanIntent);
        }
        // The duration text is attached to data before the JSON tail is written, so the tail
        // records how long the session lasted.
        data.setHint(hint);
        //完成录制则写入Json尾部
        if (standardMode)
            filetoJsonUtil.writeJsonEnd(data);
        Log.w(TAG, "stopRecord:standardMode=" + standardMode + ", hint=" + hint);
    }

    /**
     * 更新hint
     */
    private void updateHintTime(long second) {
        // Ignores ticks once recording has stopped. A late tick therefore cannot overwrite the
        // save-path hint with a time.
        if (currentRecordStatus == RECORD_RUNNING) {
            hint = timeUtil.secondToTime(second);
            textViewHint.setTextSize(25);
            textViewHint.setText(hint);
            recordDuration = hint;
        }
    }

    private Disposable timerDisposable;

    /**
     * Observable.interval(1, 1, SECONDS) emits 0 after one second, then 1, 2 and so on. Each value
     * passes the RUNNING filter, and accept runs on the main thread because of the final
     * observeOn.
     */
    private void timerLoop() {
        //定时器每秒产生一个被观察者发送出事件
        timerDisposable =
                Observable.interval(1, 1, TimeUnit.SECONDS)
                        .filter(new Predicate<Long>() {
                            @Override
                            public boolean test(Long second) throws Exception {
                                return currentRecordStatus == RECORD_RUNNING;
                            }
                        }).observeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long second) throws Exception {
                                // Tick 2 arrives about 3 s after start. It re-enables the record
                                // button that record() disabled. second + 1 makes the first tick
                                // display one second instead of zero.
                                if (second == 2)
                                    imageViewVideoRecord.setClickable(true);
                                updateHintTime(second + 1);
                            }
                        });
    }

    private void timerTerminal() {
        // Disposing stops the interval. The null check covers a stop, or cameraExceptionSaveInfo,
        // before any timer was created.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    /**
     * 把提示信息发给handler让用户知道
     *
     * @param content
     */
    private void updateHintToUser(String content) {
        // Hints can come from SDK callbacks on other threads, so the text goes through
        // MSG_WHAT_TEXTVIEW_HINT and is set on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_WHAT_TEXTVIEW_HINT;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    // 处理RGB事件
    public void onHandleFrontImage(final byte[] image, final int width, final int height, long timeStamp) {
        // Preview frames are dropped while the activity is paused or the eye drawer covers the
        // scene view.
        if (onPause || leftDrawerOpen)
            return;
        // The surface push runs on the single preview worker. isSurfaceAvalidate is checked inside
        // the task because the surface may be destroyed between queueing and running.
        poolRgbPreview.execute(new Runnable() {
            @Override
            public void run() {
                if (isSurfaceAvalidate)
                    surfaceFilllib.push(image);
            }
        });
    }

    /**
     * The frame thread's copy of the last status it saw. Comparing it with currentRecordStatus
     * detects a start or stop on the first frame after the change.
     */
    private int lastRecordState = RECORD_STOP;

    // 处理YUV事件
    private void onHandleYUVImage(final byte[] image, final int width, final int height, final long timeStamp) {
        // On a switch to RUNNING, the frame timestamp is stored as the JSON's first-frame time. On
        // a switch to STOP, the save path is shown, but only if a recording produced a path.
        if (currentRecordStatus != lastRecordState) {
            lastRecordState = currentRecordStatus;
            if (lastRecordState == RECORD_RUNNING) {
                data.setFirst_frame_tsp(timeStamp);
            } else {
                Log.e(TAG, "shut down pid=" + Thread.currentThread().getName() + ", " + Thread.currentThread().getId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filePathHint == null) return;
                        textViewHint.setTextSize(15);
                        textViewHint.setText(mContext.getString(R.string.savePath) + "：" + filePathHint);
                    }
                });
            }
        }
        // Encoding runs on poolYuvRecord so the SDK callback returns quickly. With the
        // discard-oldest queue, a slow encoder loses old frames rather than stalling the camera.
        poolYuvRecord.execute(new Runnable() {
            @Override
            public void run() {
                putFrameToEncoder(image, width, height, timeStamp);
            }
        });
    }


    private void putFrameToEncoder(byte[] image, int width, int height, long timeStamp) {
        // With no encoder registered, neither MP4 nor RTP, the frame is dropped. YUV frames flow
        // only while recording or while a remote stream is open.
        if (videoManager == null || videoManager.getJobCount() <= 0) {
            return;
        }
        videoManager.enqueueYUVToBuffer(image, width, height, timeStamp);
    }


    //三个点和一个点的校准分数recycler
    private void initRecyclerView(RecyclerView calibrationRecycler, int size) {
        // ScoreList is refilled in place, and the adapter keeps that same list. The first call
        // creates a horizontal layout and the adapter, and later calls only notify it.
        ScoreList = CalibrationScoreSelect(size);
        if (calibrationScoreAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            calibrationRecycler.setLayoutManager(layoutManager);
            calibrationScoreAdapter = new CalibrationScoreAdapter(mContext, ScoreList);
            calibrationRecycler.setAdapter(calibrationScoreAdapter);
        } else {
            calibrationScoreAdapter.notifyDataSetChanged();
        }
    }

    //给ScoreList赋值
    private List<CalibrationScoreEntity> CalibrationScoreSelect(int size) {
        // Refills the shared list with one entry or with entries 1 to 3, each in state 0. Any
        // other size leaves the list unchanged. changeScoreImageStyle later addresses entries by
        // 1-based index.
        if (size == SCORE_ONE) {
            ScoreList.clear();
            ScoreList.add(new CalibrationScoreEntity(1, 0));
        } else if (size == SCORE_THREE) {
            ScoreList.clear();
            for (int i = 1; i < 4; i++) {
                ScoreList.add(new CalibrationScoreEntity(i, 0));
            }
        }
        return ScoreList;
    }

    //注册GazeCallback
    @Override
    public void registerGazeCallback() {
        // Starts tracking with stored calibration only when the SDK already knows this user. The
        // gaze callback is then installed with the real camera size.
        if (trackerIsNull()) return;
        startTrackingWithExistUserInfo();
        tracker.setEyeGazeCallback(cameraRealWidth, cameraRealHeight, new EyeDataCallback() {
            // One EyeToJson instance is reused for every sample in this callback. writeJsonBody
            // receives the same object each time, refilled by setEyeData.
            EyeToJson eyeToJson = new EyeToJson();
            float cLPD;
            float cRPD;
            @Override
            public void onEyeData(EyeData eyeData) {
                // Quick-start mode ignores gaze entirely, so nothing is displayed or logged.
                if (!standardMode) return;
                // Converts the recommended gaze point in place to 0..1 fractions, or to -0.5 when
                // invalid, before both display and logging use it.
                getSdkPixel(eyeData);
                // An infinite openness value is replaced with 0, so the JSON and the TCP gaze
                // message carry a finite number.
                if (Float.isInfinite(eyeData.getLeftExData().getOpenness())) {
                    eyeData.getLeftExData().setOpenness(0);
                    Log.e(TAG, "nxs onEyeData, SDK left openness is Infinity");
                }
                if (Float.isInfinite(eyeData.getRightExData().getOpenness())) {
                    eyeData.getRightExData().setOpenness(0);
                    Log.e(TAG, "nxs onEyeData, SDK right openness is Infinity");
                }
                // The ring is updated only while the gaze view is visible. It is hidden while the
                // eye drawer is open and until calibration succeeds.
                if (gazeDisplayView.getVisibility() == View.VISIBLE) {
                    setGazeInfo(eyeData);
                }
                // Samples are written only while recording, after the header that startRecord
                // wrote.
                if (currentRecordStatus == RECORD_RUNNING) {
                    setEyeData(eyeData);
                    filetoJsonUtil.writeJsonBody(eyeToJson);
                }
            }

            // setEyeData copies one SDK sample into eyeToJson. It converts the left and right gaze
            // points to 0..1 fractions, encodes which eyes are valid, and adds pupil, eyelid and
            // motion-sensor data.
            private void setEyeData(EyeData eyeData) {
                float gazeX_left, gazeY_left, gazeX_right, gazeY_right;
                gazeX_left = eyeData.getLeftGaze().getGazePoint().getX();
                gazeY_left = eyeData.getLeftGaze().getGazePoint().getY();
                gazeX_right = eyeData.getRightGaze().getGazePoint().getX();
                gazeY_right = eyeData.getRightGaze().getGazePoint().getY();
                // The SDK gives points centred on the image, so dividing by the encoder size and
                // adding 0.5 maps them to 0..1. With a 1280-wide frame, x = -640 gives 0, x = 0
                // gives 0.5 and x = 320 gives 0.75.
                gazeX_left = gazeX_left / cameraCodecWidth + 0.5f;
                gazeY_left = gazeY_left / cameraCodecHeight + 0.5f;
                gazeX_right = gazeX_right / cameraCodecWidth + 0.5f;
                gazeY_right = gazeY_right / cameraCodecHeight + 0.5f;
                eyeData.getLeftGaze().getGazePoint().setX(gazeX_left);
                eyeData.getLeftGaze().getGazePoint().setY(gazeY_left);
                eyeData.getRightGaze().getGazePoint().setX(gazeX_right);
                eyeData.getRightGaze().getGazePoint().setY(gazeY_right);
                // cMpuData is the latest sample stored by onHardData. It may lag the gaze
                // timestamp, or be null before the first sensor sample arrives.
                eyeToJson.setMpuData(cMpuData);
                eyeToJson.setTimestmp(eyeData.getTimestamp());
                eyeToJson.setRecomValid(eyeData.getRecomGaze().gazePointIsValid());
                eyeToJson.setRecomPoint(eyeData.getRecomGaze().getGazePoint());
                eyeToJson.setGazePoint0(eyeData.getLeftGaze().getGazePoint());
                eyeToJson.setGazePoint1(eyeData.getRightGaze().getGazePoint());
                // gazeValid is recommend × 16 plus 4 for both eyes, 1 for left only or 2 for right
                // only, and 0 when neither is valid. For example, recommend 1 with both eyes valid
                // gives 20.
                if (eyeData.getLeftGaze().gazePointIsValid() && eyeData.getRightGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(eyeData.getRecommend() * 16 + 4);
                } else if (eyeData.getLeftGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(eyeData.getRecommend() * 16 + 1);
                } else if (eyeData.getRightGaze().gazePointIsValid()) {
                    eyeToJson.setGazeValid(eyeData.getRecommend() * 16 + 2);
                    // When only the right eye is valid, slot 0 also carries the right gaze point,
                    // so the first slot always holds a usable point.
                    eyeToJson.setGazePoint0(eyeData.getRightGaze().getGazePoint());
                } else {
                    eyeToJson.setGazeValid(0);
                }
                eyeToJson.setPupilCenter0(eyeData.getLeftPupil().getPupilCenter());
                eyeToJson.setPupilCenter1(eyeData.getRightPupil().getPupilCenter());
                eyeToJson.setPupilRadius0(eyeData.getLeftPupil().getPupilDiameterMM() / 2);
                eyeToJson.setPupilRadius1(eyeData.getRightPupil().getPupilDiameterMM() / 2);
                eyeToJson.setlPupilDiameter(eyeData.getLeftPupil().getPupilDiameter());
                eyeToJson.setlPupilDiameterMM(eyeData.getLeftPupil().getPupilDiameterMM());
                eyeToJson.setrPupilDiameter(eyeData.getRightPupil().getPupilDiameter());
                eyeToJson.setrPupilDiameterMM(eyeData.getRightPupil().getPupilDiameterMM());
                // The pupil position values come from the gaze origin's x when the SDK marks pupil
                // distance valid, and are 0 otherwise.
                if (eyeData.getLeftPupil().pupilDistanceIsValid())
                    cLPD = eyeData.getLeftGaze().getGazeOrigin().getX();
                else
                    cLPD = 0;
                if (eyeData.getRightPupil().pupilDistanceIsValid())
                    cRPD = eyeData.getRightGaze().getGazeOrigin().getX();
                else
                    cRPD = 0;
                eyeToJson.setlPupilCenterX(cLPD);
                eyeToJson.setrPupilCenterX(cRPD);
                // eyeValid is 4 only when both pupil centres are valid. Otherwise it falls back to
                // gaze validity: 1 for left, or 2 for right with the right pupil copied into slot
                // 0.
                if (eyeData.getLeftPupil().pupilCenterIsValid() && eyeData.getRightPupil().pupilCenterIsValid()) {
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

                EyeExData leftExData = eyeData.getLeftExData();
                EyeExData rightExData = eyeData.getRightExData();
                // The SDK eye extras are copied into EyeExDataPc values, so the JSON holds plain
                // data rather than SDK objects.
                eyeToJson.setLeftExData(new EyeExDataPc(leftExData.getEyeDataExBitMask(), leftExData.getBlink(), leftExData.getOpenness(), leftExData.getEyelidUp(), leftExData.getEyelidDown()));
                eyeToJson.setRightExData(new EyeExDataPc(rightExData.getEyeDataExBitMask(), rightExData.getBlink(), rightExData.getOpenness(), rightExData.getEyelidUp(), rightExData.getEyelidDown()));
                eyeToJson.setGazeVectorLeft(eyeData.getLeftGaze().getGazeDirection());
                eyeToJson.setGazeVectorRight(eyeData.getRightGaze().getGazeDirection());
            }
        });
    }

    // Open Camera Video
    @Override
    public void openFrontVideo() {
        // Routes all SDK images to imageCallback. The playback surface is added once, and the add
        // is posted to the main thread.
        if (trackerIsNull()) return;
        tracker.setImageCallback(imageCallback);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A surface that already has a parent is not added again, so repeated calls do not throw
        // or duplicate the view.
        if (playSurfaceView.getParent() == null) {
            playSurfaceView.setLayoutParams(params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoFramelayout.addView(playSurfaceView);
                }
            });
        }
    }

    private void openEyeVideo() {
        // Called when the left drawer opens. leftDrawerOpen pauses the scene preview and enables
        // eye previews. The preview views are created lazily and attached once to their
        // containers.
        leftDrawerOpen = true;
        if (mLeftEyePreview == null)
            mLeftEyePreview = new EyeImgSurfaceView(this);
        if (mRightEyePreview == null)
            mRightEyePreview = new EyeImgSurfaceView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (mLeftEyePreview.getParent() == null) {
            mLeftEyePreview.setLayoutParams(params);
            previewContainerLeft.addView(mLeftEyePreview);
        }
        if (mRightEyePreview.getParent() == null) {
            mRightEyePreview.setLayoutParams(params1);
            previewContainerRight.addView(mRightEyePreview);
        }
        Log.w(TAG, "hzMode:" + hzMode);
        if (trackerIsNull()) return;
        // The image callback is set again here, so eye images reach the previews even if
        // openFrontVideo never ran.
        tracker.setImageCallback(imageCallback);
    }

    private void closeEyeVideo() {
        // Clearing the flag stops eye previews in imageCallback. The references are nulled, so the
        // next open builds fresh preview views.
        leftDrawerOpen = false;
        mLeftEyePreview = null;
        mRightEyePreview = null;
    }

    // callback 分类
    private ImageCallback imageCallback = new ImageCallback() {
        @Override
        @SuppressLint("CheckResult")
        public void onImage(final int type, byte[] data, final int imgWidth, final int imgHeight, final long timeStamp) {
            // Frame types: 10 is the scene preview, 12 is the scene YUV for recording, and 1 and 2
            // are the left and right eye. Scene frames are matched by height. 600 and 720 are
            // converted to the encoder size, 960 passes through unchanged, and any other height is
            // dropped.
            byte[] realData = data;
            // 10: 场景预览图像，12: 用于录制的YUV图像
            if (type == 10) {
                // The converters take the source size and the encoder size. The preview then
                // always reaches the surface at cameraCodecWidth × cameraCodecHeight, the size
                // surfaceFilllib was initialised with.
                if (imgHeight == 600) {
                    realData = RGBTraslateYUVUtils.changRgbToMode128WH(data, imgWidth, imgHeight, cameraCodecWidth, cameraCodecHeight);
                    onHandleFrontImage(realData, cameraCodecWidth, cameraCodecHeight, timeStamp);
                } else if (imgHeight == 720) {
                    realData = RGBTraslateYUVUtils.changRgbToMode32Height(data, imgWidth, imgHeight, cameraCodecWidth, cameraCodecHeight);
                    onHandleFrontImage(realData, cameraCodecWidth, cameraCodecHeight, timeStamp);
                } else if (imgHeight == 960) {
                    onHandleFrontImage(realData, imgWidth, imgHeight, timeStamp);
                }
            } else if (type == 12) {
                if (imgHeight == 600) {
                    // A YUV 4:2:0 frame needs width × height × 3 / 2 bytes. For a 1280 × 720
                    // target that is 1,382,400 bytes. A fresh buffer is made per frame because the
                    // encoder queue may still hold the previous one.
                    realData = new byte[cameraCodecWidth * cameraCodecHeight * 3 / 2];
                    RGBTraslateYUVUtils.changeToMode128WH(data, realData, imgWidth, imgHeight, cameraCodecWidth, cameraCodecHeight);
                    onHandleYUVImage(realData, cameraCodecWidth, cameraCodecHeight, timeStamp);
                } else if (imgHeight == 720) {
                    realData = new byte[cameraCodecWidth * cameraCodecHeight * 3 / 2];
                    RGBTraslateYUVUtils.changeToMode32Height(data, realData, imgWidth, imgHeight, cameraCodecHeight);
                    onHandleYUVImage(realData, imgWidth, cameraCodecHeight, timeStamp);
                } else if (imgHeight == 960) {
                    onHandleYUVImage(realData, imgWidth, imgHeight, timeStamp);
                }
            }

            // 1: 左眼图像，2: 右眼图像
            if (type != 1 && type != 2) {
                return;
            }
            // Only one eye frame per requested save is kept. The flag is cleared after the copy,
            // so the saver gets the frame that arrived just after it asked.
            if (updateLEyeImage && type == 1) {
                lEyeImages = data;
                eyeWidth = imgWidth;
                eyeHeight = imgHeight;
                updateLEyeImage = false;
            }

            if (updateREyeImage && type == 2) {
                rEyeImages = data;
                updateREyeImage = false;
            }

            // Eye previews draw only while the drawer is open. A preview whose view was never
            // attached is skipped.
            if (!leftDrawerOpen) {
                return;
            }

            if (type == 1) {
                if (mLeftEyePreview != null) {
                    if (mLeftEyePreview.getParent() != null)
                        mLeftEyePreview.onImage(data, imgWidth, imgHeight);
                }
            } else {
                if (mRightEyePreview != null) {
                    if (mRightEyePreview.getParent() != null)
                        mRightEyePreview.onImage(data, imgWidth, imgHeight);
                }
            }
        }
    };

    /**
     * Converts packed RGB24 to YUV 4:2:0 in two steps: RGB bytes to int pixels, then pixels to
     * YCbCr 4:2:0.
     */
    public byte[] javaRgbToYuv420(byte[] rawbufferRGB, int rgbwidth, int rgbheight) {
        int[] pixel = RGBTraslateYUVUtils.rgb24ToPixel(rawbufferRGB, rgbwidth, rgbheight);
        return RGBTraslateYUVUtils.rgb2YCbCr420(pixel, rgbwidth, rgbheight);
    }

    private void openLayout() {
        // Puts the left drawer into a definite state before the listener is added, so the listener
        // only reacts to later user-driven changes.
        if (!drawerLayout.isDrawerOpen(videoLeftDrawerLayout)) {
            drawerLayout.closeDrawer(videoLeftDrawerLayout);
        } else {
            drawerLayout.openDrawer(videoLeftDrawerLayout);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the left, eye-image drawer matters here. caliVisible records whether the
                // gaze ring was showing, so closing the drawer can restore it.
                if (drawerView.getId() == R.id.video_left_drawer_layout) {
                    openEyeVideo();

                    //open image stream, close gaze view
                    if (gazeDisplayView.getVisibility() == View.VISIBLE) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                caliVisible = true;
                                gazeDisplayView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        caliVisible = false;
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getId() == R.id.video_left_drawer_layout) {
                    closeEyeVideo();
                    // The gaze ring comes back only if it was visible when the drawer opened.
                    if (caliVisible) {
                        handler.sendEmptyMessage(MSG_WHAT_DISPLAY_GAZE);
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Holds the gaze view's visibility from before the eye drawer opened.
     */
    private boolean caliVisible = false;

    @Override
    public void onClick(View view) {
        // Every action here except dragging the marker is refused while recording. Most are also
        // refused during calibration, where the calibration button instead cancels.
        switch (view.getId()) {
            case R.id.tv_point:
            case R.id.iv_point:
                if (currentRecordStatus == RECORD_RUNNING) {
                    Toast.makeText(mContext, getResources().getString(R.string.runningNotAllow), Toast.LENGTH_SHORT).show();
                    break;
                }
                // During calibration the point-count picker is blocked, so amount cannot change
                // mid-run.
                if (isStartCalibration) {
                    Toast.makeText(mContext, getResources().getString(R.string.calibrateNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picker is built once. Its last argument, 1 or 3, tells it which count is
                // currently selected, based on the label text.
                if (pointListStypePop == null) {
                    CustomPopWindow.Builder builder = new CustomPopWindow.Builder<>(RecordActivity.this)
                            .setContentView(R.layout.pop_point_item).setwidth(llPoint.getWidth());
                    pointListStypePop = new PointListStypePop(builder);
                    pointListStypePop.setOnUpdateListener(RecordActivity.this);
                }
                if (tvPoint.getText().toString().equals(getString(R.string.onePoint))) {
                    pointListStypePop.showAsDropDown(tvPoint, 0, 0, 0, 1);
                } else {
                    pointListStypePop.showAsDropDown(tvPoint, 0, 0, 0, 3);
                }
                break;
            case R.id.drag_position_image:
                // A tap on the marker submits its current centre, which onTouch keeps up to date,
                // as the next calibration point.
                dragPosition(imageX, imageY);
                break;
            case R.id.tv_calibration:
                if (currentRecordStatus == RECORD_RUNNING) {
                    Toast.makeText(mContext, getResources().getString(R.string.runningNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A second press while calibrating cancels instead of starting.
                if (isStartCalibration) {
                    cancelClibWrap();
                    tvCalibration.setText(getResources().getString(R.string.calibration));
                    break;
                }
                if (cameraConnectState != 1) {
                    sendToast(mContext.getString(R.string.connectCamera));
                    return;
                }
                Log.i(TAG, "开始校准");
                textViewHint.setText("");
                tvCalibration.setText(getResources().getString(R.string.cancle));
                // Calibration state is reset here, and score starts at 10. calibrationFailedNum
                // counts failed points, and the completion code later maps that count to the final
                // score.
                calibrationSuccess = false;
                isStartCalibration = true;
                calibrationFailedNum = 0;
                score = 10;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageViewVideoRecord.setVisibility(View.GONE);
                    }
                });
                // A non-zero return from startCalibration aborts with a toast. The button label
                // and isStartCalibration stay as set above.
                int flag = tracker.startCalibration(amount, username);
                if (flag != 0) {
                    sendToast(mContext.getString(R.string.startCaliFailed) + flag);
                    break;
                }
                // The calibration bounds are the encoder frame centred on zero. For 1280 × 720
                // that is x from -640 to 640 and y from -360 to 360, the same centred space
                // sendPiexlToSdk produces.
                int f = tracker.setDefaultCalibration(-cameraCodecWidth / 2f, cameraCodecWidth / 2f, -cameraCodecHeight / 2f, cameraCodecHeight / 2f);
                if (f != 0) {
                    sendToast(mContext.getString(R.string.startCaliFailed) + f);
                    break;
                }
                // prepareCali shows the marker and resets the point index, so the first tap
                // becomes point 1.
                prepareCali();
                break;
            case R.id.create_participants:
                if (currentRecordStatus == RECORD_RUNNING) {
                    Toast.makeText(mContext, getResources().getString(R.string.runningNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isStartCalibration) {
                    Toast.makeText(mContext, getResources().getString(R.string.calibrateNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new fragment is created on each press. Its onDismiss callback switches to the
                // chosen user.
                attributesFragment = new AttributesFragment();
                attributesFragment.setDismissListener(this);
                attributesFragment.show(getSupportFragmentManager(), "attributes");
                break;
            case R.id.tv_show_participants:
            case R.id.iv_show_participants:
                if (currentRecordStatus == RECORD_RUNNING) {
                    Toast.makeText(mContext, getResources().getString(R.string.runningNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isStartCalibration) {
                    Toast.makeText(mContext, getResources().getString(R.string.calibrateNotAllow), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The participant popup is built once, with the project and user passed as
                // parameters. It is reused on later presses.
                if (listItemPop == null) {
                    CustomPopWindow.Builder builder = new CustomPopWindow.Builder<>(RecordActivity.this)
                            .setContentView(R.layout.pop_username_view).setwidth(llShowParticipants.getWidth())
                            .putParams("projectname", projectName)
                            .putParams("userName", username);
                    listItemPop = new ListItemStylePop(builder);
                }
                listItemPop.showAsDropDown(llShowParticipants, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    private void prepareCali() {
        // The hint is sent through the handler and then cleared directly. The "start calibration"
        // text is therefore applied after this blank, once the message is handled.
        textViewHint.setTextSize(20);
        updateHintToUser(mContext.getString(R.string.startCali));
        textViewHint.setText("");
        // In remote control mode the PC supplies point positions, so the draggable marker stays
        // hidden.
        if (isControlMode) {
            dragPositionImage.setVisibility(View.GONE);
        } else {
            dragPositionImage.setVisibility(View.VISIBLE);
        }
        // Index 0 means no point submitted yet. dragPosition increments it before each launch.
        currentCaliPointIndex = 0;
        handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_GAZE_RING, 0);
        showAmount();
    }

    private void showAmount() {
        // Rebuilds the score slots to match the current point count. This covers only 1 and 3, and
        // other counts leave the slots unchanged.
        if (amount == SCORE_THREE && calibrationScore != null) {
            initRecyclerView(calibrationScore, SCORE_THREE);
        } else if (amount == SCORE_ONE && calibrationScore != null) {
            initRecyclerView(calibrationScore, SCORE_ONE);
        }
    }

    private void startTrackingWithExistUserInfo() {
        // Tracking starts only for a user the SDK already knows. A user without stored calibration
        // is not started here.
        boolean userExist = tracker.userExist(username);
        if (userExist) {
            startTracking(username);
        }
    }

    /**
     * The number of calibration points, 1 or 3. It is set by the picker and by req_start_calib.
     */
    private int amount = 3;
    /**
     * A one-point-at-a-time gate. dragPosition clears it when it submits a point, and the point
     * result callback or MSG_WHAT_CALI_COMP sets it again.
     */
    private boolean isAdd = true;

    /**
     * The marker centre in pixels of videoContentFrameParent, updated by onTouch.
     */
    float imageX, imageY;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed while recording or under remote control, so the activity
        // cannot be left in those states.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (currentRecordStatus == RECORD_RUNNING) {
                Toast.makeText(mContext, getResources().getString(R.string.recordingNoAllow), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (isControlMode) {
                Toast.makeText(mContext, getResources().getString(R.string.control_not_exist), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //当前校准点的序号
    private int currentCaliPointIndex = 0;

    /**
     * The list shared with calibrationScoreAdapter. It is always refilled in place and never
     * reassigned to a new list.
     */
    private List<CalibrationScoreEntity> ScoreList = new ArrayList<>();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only two-finger gestures move the marker. The anchor and each step follow the first
        // pointer's coordinates, and single-finger events are consumed without effect.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // On the second finger down, the first pointer's position becomes the drag anchor.
                pointerCount = event.getPointerCount();
                if (pointerCount == 2) {
                    float start_x1 = event.getX(0);
                    float start_y1 = event.getY(0);
                    float start_x2 = event.getX(1);
                    float start_y2 = event.getY(1);
                    lastX = (int) (start_x1 - start_x2 + start_x2);
                    lastY = (int) (start_y1 - start_y2 + start_y2);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the marker margins by the first pointer's change since the last
                // event.
                pointerCount = event.getPointerCount();
                if (pointerCount == 2) {
                    float start_x1 = event.getX(0);
                    float start_y1 = event.getY(0);
                    float start_x2 = event.getX(1);
                    float start_y2 = event.getY(1);
                    int newX = (int) (start_x1 - start_x2 + start_x2);
                    int newY = (int) (start_y1 - start_y2 + start_y2);
                    int dx = newX - lastX;
                    int dy = newY - lastY;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragPositionImage.getLayoutParams();
                    // These are the marker's new left, top, right and bottom edges. They are
                    // clamped below against the container's size to keep the marker inside it.
                    int l = dx + layoutParams.leftMargin;
                    int t = dy + layoutParams.topMargin;
                    int b = dragPositionImage.getHeight() + t;
                    int r = dragPositionImage.getWidth() + l;
                    if (l < 0) {
                        l = 0;
                        r = videoContentFrameParent.getWidth() - dragPositionImage.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = videoContentFrameParent.getHeight() - dragPositionImage.getHeight();
                    }
                    if (r > videoContentFrameParent.getWidth()) {
                        r = videoContentFrameParent.getWidth();
                        l = r - dragPositionImage.getWidth();
                    }
                    if (b > videoContentFrameParent.getHeight()) {
                        b = videoContentFrameParent.getHeight();
                        t = b - dragPositionImage.getHeight();
                    }
                    layoutParams.leftMargin = l;
                    layoutParams.topMargin = t;
                    layoutParams.bottomMargin = b;
                    layoutParams.rightMargin = r;
                    dragPositionImage.setLayoutParams(layoutParams);
                    // The anchor is reset to the current first-pointer position, so the next move
                    // applies only the new delta.
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    dragPositionImage.postInvalidate();
                    // The stored centre is the top-left plus half the size, using integer
                    // division. A 100-pixel marker at left 450 gives a centre x of 500.
                    imageX = l + dragPositionImage.getWidth() / 2;
                    imageY = t + dragPositionImage.getHeight() / 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true consumes every event on the scene frame, so it gets the move events that
        // follow a down.
        return true;
    }

    private void dragPosition(float imageX, float imageY) {
        // Points are accepted only during calibration and when the previous point has finished.
        // Index values up to amount launch a point, and the next tap past that only shows the
        // "complete" hint.
        if (isStartCalibration && isAdd) {
            isAdd = false;
            currentCaliPointIndex = currentCaliPointIndex + 1;
            if (currentCaliPointIndex <= amount) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_WHAT_CALI_LAUNCH;
                Bundle bundle = new Bundle();
                bundle.putInt("pointIndex", currentCaliPointIndex);
                // Pixels are turned into fractions of the container. With a 1000-pixel width,
                // centre x 500 becomes 0.5, which sendPiexlToSdk maps to SDK x 0.
                bundle.putFloat("pointX", imageX / videoContentFrameParent.getWidth());
                bundle.putFloat("pointY", imageY / videoContentFrameParent.getHeight());
                msg.setData(bundle);
                handler.sendMessage(msg);
                updateHintToUser(currentCaliPointIndex + " " + mContext.getString(R.string.pointStartCalibration));
            } else {
                // isAdd is reopened here, so further taps keep showing the completion hint instead
                // of being ignored.
                updateHintToUser(mContext.getString(R.string.completeCalibration));
                isAdd = true;
            }
        }
    }

    private void displayGazePoint() {
        // The ring is shown only in standard mode. Quick-start mode never displays gaze.
        if (standardMode) {
            if (gazeDisplayView.getVisibility() == View.GONE)
                gazeDisplayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据xy,设置眼动数据
     *
     * @param eyeData
     */
    private void setGazeInfo(EyeData eyeData) {
        // setGazeInfo gets a point already normalised by getSdkPixel. When it is valid, the
        // invalid counter resets and the ring moves there.
        if (eyeData.getRecomGaze().gazePointIsValid()) {
            inValidCount = 0;
            gazeXUpdate = eyeData.getRecomGaze().getGazePoint().getX();
            gazeYUpdate = eyeData.getRecomGaze().getGazePoint().getY();
            // rtpEncoder is non-null only after a remote req_start, so the full sample is sent
            // over TCP to the PC only while streaming.
            if (rtpEncoder != null) {
                String json = gson.toJson(eyeData, EyeData.class);
                SocketManage.getInstance().sendTCPEyeInfo(json.getBytes());
            }
        } else {
            // The first 10 invalid frames in a row are ignored and the ring stays put. The 11th
            // moves it to (-200, -200) and sends a zeroed point once. Later invalid frames return
            // early until a valid one resets the count.
            if(inValidCount<10) {
                inValidCount++;
                return;
            }else if(inValidCount>=11){
                return;
            }
            gazeXUpdate = -200;
            gazeYUpdate = -200;
            eyeData.getRecomGaze().getGazePoint().setX(0);
            eyeData.getRecomGaze().getGazePoint().setY(0);
            eyeData.getRecomGaze().getGazePoint().setZ(0);
            if(rtpEncoder!=null) {
                String json = gson.toJson(eyeData,EyeData.class);
                SocketManage.getInstance().sendTCPEyeInfo(json.getBytes());
            }
            inValidCount++;
        }
        // One PointF is reused for every update of the gaze view.
        if(this.pointF==null){
            pointF = new PointF();
        }
        pointF.x = gazeXUpdate;
        pointF.y = gazeYUpdate;
        gazeDisplayView.setGazeLocal(pointF);
    }


    @Override
    public void writeJsonUncompletedCrash() {
        // Crash hook: the status flips to STOP so callbacks stop writing. The duration is attached
        // to data, and the JSON writer is shut down in standard mode.
        currentRecordStatus = RECORD_STOP;
        jsonCrash = true;
        LogUtil.e(TAG, "writeJsonUncompletedCrash");
        data.setHint(hint);
        if (standardMode)
            filetoJsonUtil.shutdownNow();
    }

    @Override
    public void recordUncompletedCrash() {
        // Crash hook for the video writer. It only stops recording state.
        currentRecordStatus = RECORD_STOP;
        Log.e(TAG, "recordUncompletedCrash videoWriter = null");
    }

    @Override
    public void saveSqlite() {
        // Crash hook that still saves the record row for the interrupted session, using the same
        // folder string as record().
        currentRecordStatus = RECORD_STOP;
        String folder = extenalFileName + "/" + middleFileName;
        saveSqlite(folder);
    }

    //设置环境光
    @Override
    protected void setGamma() {
        // Pushes the current darkMode to the SDK. translateEnviroment sets that value from remote
        // environment codes.
        if (trackerIsNull()) return;
        Log.e(TAG, "darkMode:" + darkMode);
        tracker.setEnviromentMode(darkMode);
    }

    //设置陀螺仪
    @Override
    protected void onHardData(MpuData mpuData) {
        // Stores the latest motion sample. setEyeData attaches it to each JSON sample.
        this.cMpuData = mpuData;
    }

    //告诉用户相机异常，并且保存数据
    @Override
    protected void cameraExceptionSaveInfo() {
        // The JSON writer is shut down only if it was running. stopRecord then skips its own tail
        // when it has already unregistered.
        if (writeJsonRunning) {
            data.setHint(hint);
            if (standardMode)
                filetoJsonUtil.shutdownNow();
        }
        Log.e(TAG, "cameraExceptionSaveInfo videoWriter = null");
        currentRecordStatus = RECORD_STOP;
        recordDuration = "";
        Log.e(TAG, "record: 暂停");
        // Runs the same teardown as a normal stop, plus an immediate save-path hint, because no
        // further YUV frame may arrive to trigger the usual hint.
        imageViewVideoRecord.setImageResource(R.drawable.record_start);
        timerTerminal();
        stopRecord();
        stopSaveEyeImage();
        textViewHint.setTextSize(15);
        textViewHint.setText(mContext.getString(R.string.savePath) + "：" + filePathHint);
        String folder = extenalFileName + "/" + middleFileName;
        saveSqlite(folder);
    }

    /**
     * True while one point is being measured by the SDK. cancelClibWrap uses it to choose between
     * cancelling that point and ending the session.
     */
    private boolean isSinglePointCaliIng;

    //开始校准
    private int startCali(int currentPointIndex, float imageX, float imageY) {
        // Set before the SDK call, so a cancel during measurement is routed to cancelCalibration.
        isSinglePointCaliIng = true;
        // The fractions from dragPosition go back to SDK coordinates centred on zero. With a
        // 1280-wide frame, 0.75 becomes 320.
        PointF pointF = sendPiexlToSdk(imageX, imageY);
        Log.i(TAG, "startCali: pointX:" + pointF.x + "， pointY:" + pointF.y);
        // The SDK returns an immediate result, and onFinishCalPoint later reports the outcome for
        // index 1..amount. Here 0 means success, -2 means cancelled, and anything else is treated
        // as failure.
        int result = tracker.calibrationPoint(currentPointIndex, pointF.x, pointF.y, new CalibrationStatusCallback() {
            @Override
            public void onCalProcess(int pointcount , int result) {

            }

            @Override
            public void onFinishCalPoint(final int index, final int requestResult) {//index:  1 2 3
                // The single-point flag is cleared first, so a cancel arriving now ends the
                // session rather than the point.
                isSinglePointCaliIng = false;
                Log.e(TAG, "校准完成 code=" + requestResult);
                // A remote controller is told each point's raw result code.
                if (isControlMode) {
                    UDPCmdEntity udpCmdEntity = new UDPCmdEntity();
                    UDPCmdEntity.Arguments arguments = new UDPCmdEntity.Arguments();
                    udpCmdEntity.setMsg_type("notify");
                    udpCmdEntity.setMsg_id("asyn_single_point");
                    arguments.setState(String.valueOf(requestResult));
                    udpCmdEntity.setArguments(arguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntity));
                }
                // On success, the next point is unlocked by reopening isAdd, and that slot is
                // marked state 1. After the last point, the completion block below takes over.
                if (requestResult == 0) {
                    if (index != amount) {
                        updateHintToUser(index + " " + getString(R.string.pointCalibrationFinish));
                        isAdd = true;
                    }
                    sendCalibrationState(index, 1);
                } else if (requestResult == -2) {//取消校准回调
                    // On cancel, the session ends like a completion. The marker is hidden, the
                    // slots are reset and tracking restarts for the user.
                    Log.e(TAG, "取消校准回调");
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_WHAT_CALI_COMP;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("calibrationSuccess", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dragPositionImage.setVisibility(View.GONE);
                            showAmount();
                        }
                    });
                    startTracking(username);
                    updateHintToUser("");
                } else {
                    // A failure marks the slot -1 and counts toward calibrationFailedNum, which
                    // lowers the final score. isAdd reopens so the user can continue.
                    if (index != amount) {
                        updateHintToUser(index + " " + getString(R.string.point_calibration_failed));
                    }
                    sendCalibrationState(index, -1);
                    isAdd = true;
                    calibrationFailedNum = calibrationFailedNum + 1;
                }
                // After the last point, unless cancelled, the calibration is computed.
                // completeCali returns 0 on success, and the result is held in a local that
                // shadows the score field.
                if (index == amount && requestResult != -2) {
                    calibrationSuccess = false;
                    isAdd = true;
                    updateHintToUser(getString(R.string.computeWaiting));
                    int score = tracker.completeCali();//完成一次校准，并同时计算校准分数。
                    if (score == 0) {
                        Log.e(TAG, "calibration score 计算成功");
                        updateHintToUser(getString(R.string.calibrationSuccess));
                        calibrationSuccess = true;
                        Log.e(TAG, "calibrationFailedNum:" + calibrationFailedNum);
                        // Score mapping: with three points, 0, 1 and 2 failures give 10 green, 7
                        // orange and 4 red. With one point, 0 and 1 failures give 10 and 4. Other
                        // failure counts keep the previous score and colour.
                        if (amount == SCORE_THREE && standardMode) {
                            if (calibrationFailedNum == 0) {
                                RecordActivity.this.score = 10;
                                gazeDisplayView.setPaintColor(getResources().getColor(R.color.green));
                            } else if (calibrationFailedNum == 1) {
                                gazeDisplayView.setPaintColor(getResources().getColor(R.color.orange));
                                RecordActivity.this.score = 7;
                            } else if (calibrationFailedNum == 2) {
                                gazeDisplayView.setPaintColor(getResources().getColor(R.color.colorRed));
                                RecordActivity.this.score = 4;
                            }
                        } else if (amount == SCORE_ONE && standardMode) {
                            if (calibrationFailedNum == 0) {
                                RecordActivity.this.score = 10;
                                gazeDisplayView.setPaintColor(getResources().getColor(R.color.green));
                            } else if (calibrationFailedNum == 1) {
                                gazeDisplayView.setPaintColor(getResources().getColor(R.color.colorRed));
                                RecordActivity.this.score = 4;
                            }
                        }
                    } else {
                        Log.e(TAG, "校准失败：" + score);
                        updateHintToUser(getString(R.string.calculateFailed));
                        startTrackingWithExistUserInfo();
                    }

                    // A remote controller receives the compute result as state and the score field
                    // for both eyes. Locally the record button is shown again instead.
                    if (isControlMode) {
                        UDPCmdEntity udpCmdEntity = new UDPCmdEntity();
                        UDPCmdEntity.Arguments arguments = new UDPCmdEntity.Arguments();
                        udpCmdEntity.setMsg_type("notify");
                        udpCmdEntity.setMsg_id("asyn_calib_completed");
                        arguments.setState(score + "");
                        arguments.setLeft_score(String.valueOf(RecordActivity.this.score));
                        arguments.setRight_score(String.valueOf(RecordActivity.this.score));
                        udpCmdEntity.setArguments(arguments);
                        SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntity));
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageViewVideoRecord.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // The ring is shown again after calibration if it was hidden.
                    if (gazeDisplayView.getVisibility() == View.GONE) {
                        handler.sendEmptyMessage(MSG_WHAT_DISPLAY_GAZE);
                    }

                    // MSG_WHAT_CALI_COMP always carries true here, even when completeCali failed.
                    // It resets the calibration UI and shows the gaze ring.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_WHAT_CALI_COMP;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("calibrationSuccess", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
        return result;
    }

    //改变每个相应分数的状态
    private void sendCalibrationState(int index, int state) {
        // Slot updates from the SDK callback go through the handler, so the adapter is touched
        // only on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_WHAT_CALI_SCORE;
        Bundle b = new Bundle();
        b.putInt("index", index);
        b.putInt("state", state);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void changeScoreImageStyle(int index, int state) {
        // index is 1-based, matching point numbers, and must be within ScoreList's size.
        ScoreList.get(index - 1).setCalibrationState(state);
        calibrationScoreAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The SDK is released first so no more callbacks arrive. The encoder managers are cleared,
        // and EventBus and the battery monitor are stopped.
        releaseSDK();
        videoManager.clearAll();
        audioManager.clearAll();
        if (currentRecordStatus == RECORD_RUNNING)
            Log.e(TAG, "onDestroy videoWriter = null");
        EventBus.getDefault().unregister(this);
        batteryMonitor.stop();
        // 回收资源
        if (this.leftRxLocal != null && rightRxLocal != null) {
            this.leftRxLocal.recycler();
            rightRxLocal.recycler();
        }
        // Eye preview views are closed only if they were created and the drawer is still open,
        // since closeEyeVideo nulls them.
        if (mLeftEyePreview != null) {
            mLeftEyePreview.close();
        }
        if (mRightEyePreview != null) {
            mRightEyePreview.close();
        }
        if (currentRecordStatus == RECORD_RUNNING) {
            recordDuration = "";
        }
        // Pending handler work is dropped and both frame pools are stopped. Queued frames are
        // discarded rather than processed.
        handler.removeCallbacksAndMessages(null);
        poolRgbPreview.shutdownNow();
        poolYuvRecord.shutdownNow();
        // The sockets are torn down only in standard mode, the only mode where initServer started
        // them.
        if (standardMode) {
            SocketManage.getInstance().stopUDPService();
            SocketManage.getInstance().stopUDPHeartServer();
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().closeTcpServer();
        }
        super.onDestroy();
    }

    /**
     * MyHandler is static and holds a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<RecordActivity> weakReference;

        public MyHandler(RecordActivity a) {
            this.weakReference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the activity is collected or finishing are ignored.
            RecordActivity activity = weakReference == null ? null : weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Updates one score slot from sendCalibrationState's index and state.
                case MSG_WHAT_CALI_SCORE: {//刷新calibration分数
                    int index = msg.getData().getInt("index");
                    int state = msg.getData().getInt("state");
                    activity.changeScoreImageStyle(index, state);
                }
                break;
                // Starts measuring one point on the main thread, with the fractions computed by
                // dragPosition.
                case MSG_WHAT_CALI_LAUNCH:
                    int pointIndex = msg.getData().getInt("pointIndex");
                    float pointX = msg.getData().getFloat("pointX");
                    float pointY = msg.getData().getFloat("pointY");
                    activity.startCali(pointIndex, pointX, pointY);
                    break;
                // Ends a calibration session. The point gate reopens, the marker is hidden and the
                // label reset. On success the gaze ring is requested.
                case MSG_WHAT_CALI_COMP:
                    activity.isAdd = true;
                    activity.isStartCalibration = false;
                    activity.tvCalibration.setEnabled(true);
                    activity.dragPositionImage.setVisibility(View.GONE);
                    activity.calibrationSuccess = msg.getData().getBoolean("calibrationSuccess");
                    activity.tvCalibration.setText(activity.getResources().getString(R.string.calibration));
                    if (activity.calibrationSuccess) {
                        activity.imageViewVideoRecord.setImageResource(R.drawable.record_start);
                        this.sendEmptyMessage(MSG_WHAT_DISPLAY_GAZE);
                    }
                    break;
                case MSG_WHAT_DISPLAY_GAZE:
                    activity.displayGazePoint();
                    break;
                // Cancels the SDK calibration and only logs the return value.
                case MSG_WHAT_TIMEOUT_CALIBRATION:
                    int ret = activity.tracker.cancelCalibration();
                    Log.e(TAG, "calibration time out: " + ret);
                    break;
                // These codes have no action here.
                case MSG_WHAT_HIDE_GAZE_RING:
                    break;
                case MSG_WHAT_TEXTVIEW_HINT:
                    String content = msg.getData().getString("content");
                    activity.textViewHint.setText(content);
                    break;
                case MSG_WHAT_TO_JSON:
                    break;
                // Opens the lock screen.
                case MSG_WHAT_LOCK:
                    Intent intent = new Intent(activity, LockScreenActivity.class);
                    activity.startActivity(intent);
                    break;
                case MSG_WHAT_RECORD_TIME:
                    activity.updateHintTime(msg.getData().getLong("second"));
                    break;
                case MSG_WHAT_CANCEL_CALIBRATION:
                    activity.tracker.cancelCalibration();
                    break;
                case MSG_WHAT_DETECTION_CONNECT:
                    // The connection check runs on detectionExecutor, off the main thread.
                    // Whenever it returns true the same message is sent again 500 ms later, so
                    // polling continues until a check fails.
                    activity.detectionExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (TCPServer.getInstance().detectionConnect())
                                MyHandler.this.sendEmptyMessageDelayed(MSG_WHAT_DETECTION_CONNECT, 500);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The calibration score level, starting at 10. It is set by the completion mapping, sent to
     * remote PCs in the project tree and shown as left and right score.
     */
    int score = 10;
    Gson gson = new Gson();

    @Override
    public void heartRecv(boolean isRecv) {
        // A missed heartbeat is handled exactly like a TCP disconnect.
        if (isRecv == false) {
            onConnectListener.onDisconnect();//通知指控端更改状态
        }
    }

    @Override
    public void updateThreeCalib() {//更改3点校准
        // Point-picker callback. It switches to three points and resets progress and slots. A
        // calibration already marked successful is cleared.
        amount = 3;
        calibrationSuccess = false;
        currentCaliPointIndex = 0;
        initRecyclerView(calibrationScore, SCORE_THREE);
        textViewHint.setText("");
        tvPoint.setText(R.string.threePoints);
    }

    @Override
    public void updateOneCalib() {//更改1点校准
        // Same as updateThreeCalib but for one point.
        amount = 1;
        calibrationSuccess = false;
        currentCaliPointIndex = 0;
        initRecyclerView(calibrationScore, SCORE_ONE);
        textViewHint.setText("");
        tvPoint.setText(R.string.onePoint);
    }

    @Override
    public void onDismiss(String t) {
        // The fragment returns the chosen username. It is saved, tracking switches to it and the
        // label and attributes are refreshed.
        SetUtil.getInstance().save("username", t);
        GlobalField.userName = t;
        username = t;
        startTracking(username);
        tvShowParticipants.setText(subUsername(t));
        userAttributeList.clear();
        List<NameEntity> attriList = GreenDaoUtil.getInstance().queryFromNameTable(t, projectName);
        userAttributeList.addAll(attriList);
        attributeadapter.notifyDataSetChanged();
        showAmount();
        if (attributesFragment != null) {
            attributesFragment.dismiss();
        }
    }

    /**
     * Set by the completion code and by MSG_WHAT_CALI_COMP. It controls whether the record icon is
     * reset and the gaze ring shown.
     */
    private boolean calibrationSuccess;//标识是否校准成功

    /**
     * Failed points in the current session. It is reset at calibration start and read by the score
     * mapping.
     */
    int calibrationFailedNum;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Takes effect at the next recording start, because the checkbox is disabled while
        // recording.
        this.isSaveEyeImage = isChecked;
    }

    //保存眼图线程
    private void startSaveEyeImage() {
        // Every 4 s starting at once, the filter asks imageCallback for fresh eye frames. After a
        // 1 s delay for them to arrive, one timestamp name is made and a left and a right BMP are
        // written on a new thread. Failures are logged on the main thread.
        if (!isSaveEyeImage) return;
        subscribe = Observable.interval(0, 4, TimeUnit.SECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        updateLEyeImage = true;
                        updateREyeImage = true;
                        return true;
                    }
                })
                .delay(1, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<RxEyeSaveParams>>() {
                    @Override
                    public ObservableSource<RxEyeSaveParams> apply(Long aLong) throws Exception {
                        long currentTimeMillis = System.currentTimeMillis();
                        // Both eye files of one tick share this timestamp name, so the left and
                        // right images pair up by name.
                        currentTsName = filetoJsonUtil.getTimeSSFormatAndSave(currentTimeMillis);
                        return Observable.just(
                                setLLocalParams(),
                                setRLocalParams()
                        );
                    }
                })
                .map(new Function<RxEyeSaveParams, Boolean>() {
                    @Override
                    public Boolean apply(RxEyeSaveParams rxEyeSaveParams) throws Exception {
                        // Each emission is one eye, so two saves happen per tick.
                        return saveEyeImg(rxEyeSaveParams);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSaved) throws Exception {
                        if (!isSaved) {
                            Log.e(TAG, "保存眼图" + (isSaved ? "成功" : "失败"));
                        }
                    }
                });
    }

    /**
     * A side whose frame has not arrived yet is reported as not saved. Both sides use the size
     * taken from the left eye frame.
     */
    private Boolean saveEyeImg(RxEyeSaveParams rxEyeSaveParams) {
        try {
            if (rxEyeSaveParams.isLeft()) {
                if (lEyeImages == null) return false;
                BmpUtil.saveImage(lEyeImages, eyeWidth, eyeHeight, rxEyeSaveParams.getFile());
            } else {
                if (rEyeImages == null) return false;
                BmpUtil.saveImage(rEyeImages, eyeWidth, eyeHeight, rxEyeSaveParams.getFile());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void stopSaveEyeImage() {
        // Only disposes a saver that startSaveEyeImage created, since both check the same flag.
        if (!isSaveEyeImage) return;
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    /**
     * These params objects are reused every tick and recycled in onDestroy.
     */
    RxEyeSaveParams leftRxLocal;
    RxEyeSaveParams rightRxLocal;

    /**
     * Builds rootPath/<project>/<user_time>/images/left/<timestamp>.bmp. If creation throws, the
     * file stays null and the error is only printed.
     */
    private RxEyeSaveParams setLLocalParams() {
        File file = null;
        String name = "left";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(rootPath)
                    .append("/")
                    .append(extenalFileName)
                    .append("/")
                    .append(middleFileName)
                    .append("/images/")
                    .append(name);
            file = FileUtil.createFile(this, false, sb.toString(),
                    currentTsName + ".bmp", 1);
        } catch (FileUtil.NoExternalStoragePermissionException e) {
            e.printStackTrace();
        } catch (FileUtil.NoExternalStorageMountedException e) {
            e.printStackTrace();
        } catch (FileUtil.DirHasNoFreeSpaceException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (leftRxLocal == null) {
            leftRxLocal = new RxEyeSaveParams(file, true);
        } else {
            leftRxLocal.setParams(file, true);
        }
        return leftRxLocal;
    }

    /**
     * Same as setLLocalParams for the right eye, under images/right.
     */
    private RxEyeSaveParams setRLocalParams() {
        File file = null;
        String name = "right";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(rootPath)
                    .append("/")
                    .append(extenalFileName)
                    .append("/")
                    .append(middleFileName)
                    .append("/images/")
                    .append(name);
            file = FileUtil.createFile(this, false, sb.toString(),
                    currentTsName + ".bmp", 1);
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

    /**
     * Guards SDK calls, because releaseSDK sets tracker to null.
     */
    private boolean trackerIsNull() {
        return tracker == null;
    }

    /**
     * onConnectListener handles TCP connection events from the remote PC.
     */
    TCPServer.OnConnectListener onConnectListener = new TCPServer.OnConnectListener() {
        @Override
        public void onDisconnect() {
            // On disconnect the RTP encoders are removed, the heartbeat stops and the TCP server
            // restarts to accept a new PC. Control mode ends and the local controls return.
            Log.e(TAG, "tcp onDisconnect");
            isRemoteConnect = false;
            closeRTPChannel();
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().stopUDPHeartServer();
            SocketManage.getInstance().startTCPServer();
            // In control mode the marker was hidden. When the tracker reports state 6, it is shown
            // again so calibration can continue by hand.
            if (tracker.getCurrentState() == 6 && isControlMode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dragPositionImage.setVisibility(View.VISIBLE);
                    }
                });

            }
            isControlMode = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getResources().getString(R.string.remote_disconnect), Toast.LENGTH_SHORT).show();
                    videoRightDrawerLayout.setClick(true);
                    imageViewVideoRecord.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onConnect(InetAddress inetAddress) {
            // On connect, the PC receives the project tree as JSON. A heartbeat to the connecting
            // address then starts, and heartRecv(false) reports its loss.
            isRemoteConnect = true;
            Log.e(TAG, "tcp onConnect");
            ProjectInfoTree projectInfoTree = getProjectInfoTree();
            String s = gson.toJson(projectInfoTree);
            Log.e(TAG, "project tree:" + s);
            SocketManage.getInstance().sendProjectInfo(s.getBytes());
            Log.e(TAG, "heart start:");
            SocketManage.getInstance().startUDPHeartServer(RecordActivity.this, inetAddress);
        }

        @Override
        public void receiver(String cmd, byte[] data, int len) {
            // Only "update_user" is handled. The payload is decoded as UTF-8 over the first len
            // bytes and parsed as a UserAttrTable.
            if (cmd.equals("update_user") == true) {
                String json = new String(data, 0, len, StandardCharsets.UTF_8);
                Log.i(TAG, "TCP 收到 data:" + json);
                UserAttrTable user = gson.fromJson(json, UserAttrTable.class);
                if (user == null) return;
                // The username becomes part of the recording folder and file names through
                // middleFileName. A name with a path separator would change the directory, so it
                // is rejected.
                if (containsPathSeparator(user.getUsername())) {
                    Log.w(TAG, "update_user: username contains a path separator");
                    return;
                }
                updateUser(user);
            }
        }
    };
    private String rootPath;
    /**
     * Runs the wait for camera startup after a remote req_start.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * True from calibration start until MSG_WHAT_CALI_COMP. Most UI actions and the point picker
     * are blocked while it is set.
     */
    private boolean isStartCalibration;
    private int currentPoint;
    private String points;

    /**
     * Cancels the current point if one is being measured, and returns the cancel result. Otherwise
     * it ends the session directly by restarting tracking and sending completion, and returns 0.
     * Either way the record button and slots are restored.
     */
    private int cancelClibWrap() {
        int cancelResult;
        if (isSinglePointCaliIng) {
            Log.i(TAG, "取消校准当前点");
            cancelResult = cancelCalibration();
        } else {
            startTracking(username);
            Message msg = handler.obtainMessage();
            msg.what = MSG_WHAT_CALI_COMP;
            Bundle bundle = new Bundle();
            bundle.putBoolean("calibrationSuccess", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
            cancelResult = 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageViewVideoRecord.setVisibility(View.VISIBLE);
                textViewHint.setText("");
                showAmount();
            }
        });
        return cancelResult;
    }

    int initCode;

    /**
     * Releases the SDK and clears the reference, so trackerIsNull guards later callers.
     */
    public void releaseSDK() {
        if (null != tracker) {
            tracker.release();
            tracker = null;
        }
    }

    /**
     * Environment codes from the PC are mapped to darkMode values. An unknown code leaves darkMode
     * unchanged.
     */
    private void translateEnviroment(String env) {
        switch (env) {
            case "301":
                darkMode = 0;
                break;
            case "302":
                darkMode = 1;
                break;
            case "303":
                darkMode = 2;
        }
    }

    private Disposable frameDisposable;
    private MpuData cMpuData;
    /**
     * Applies a user pushed by the PC. It becomes the current user and starts tracking. Its
     * attribute rows are replaced, and a user row is added.
     */
    private void traslateGreenBean(UserAttrTable asseeb) {
        username = GlobalField.userName = asseeb.getUsername();
        SetUtil.getInstance().save("username", username);
        startTracking(username);
        // Old attributes are deleted before inserting, so the stored set matches the pushed list
        // exactly.
        GreenDaoUtil.getInstance().deleteFromNameTableByUser(projectName, username);
        List<UserAttr> attrList = asseeb.getUser_attrs();
        for (int i = 0; i < attrList.size(); i++) {
            NameEntity entity = new NameEntity();
            entity.setName(username);
            entity.setExperiment_name(projectName);
            entity.setAttribute_name(attrList.get(i).getKey());
            entity.setContent(attrList.get(i).getValue());
            GreenDaoUtil.getInstance().chooseInsertToNameTable(entity);
        }

        UserEntity userEntity = new UserEntity();
        userEntity.setName(username);
        userEntity.setExperiment_name(projectName);
        GreenDaoUtil.getInstance().insertToUserTable(userEntity);
    }

    //连接时用到
    private ProjectInfoTree getProjectInfoTree() {
        // Builds the JSON tree sent on connect. It holds every user of the project with their
        // attributes, the project's attribute names with allowed values, the score, the resolution
        // and the current state.
        List<UserEntity> users = GreenDaoUtil.getInstance().queryFromUserTable(projectName);
        List<UserAttrTable> userAttrTables = new ArrayList<UserAttrTable>();
        for (int i = 0; i < users.size(); i++) {
            UserAttrTable tmp = new UserAttrTable();
            List<UserAttr> UserAttrs = new ArrayList<UserAttr>();
            tmp.setUsername(users.get(i).getName());
            // is_current is 1 only for the user whose name equals the active username.
            if (users.get(i).getName().equals(username))
                tmp.setIs_current(1);
            else
                tmp.setIs_current(0);
            List<NameEntity> attrList = users.get(i).getContentEntity();
            for (int j = 0; j < attrList.size(); j++) {
                UserAttr attr = new UserAttr();
                attr.setKey(attrList.get(j).getAttribute_name());
                attr.setValue(attrList.get(j).getContent());
                UserAttrs.add(attr);
            }
            tmp.setUser_attrs(UserAttrs);
            userAttrTables.add(tmp);
        }

        List<AttributeNameEntity> project_names = GreenDaoUtil.getInstance().queryFromAttrNameTable();
        List<ProjectAttr> projectAttrs = new ArrayList<ProjectAttr>();
        for (int i = 0; i < project_names.size(); i++) {
            ProjectAttr attr = new ProjectAttr();
            attr.setAttr_name(project_names.get(i).getAttribute_name());
            List<ContentEntity> c_entity = project_names.get(i).getContentEntity();
            List<String> attr_contents = new ArrayList<>();
            for (int j = 0; j < c_entity.size(); j++) {
                attr_contents.add(c_entity.get(j).getContent());
            }
            attr.setAttr_value(attr_contents);
            projectAttrs.add(attr);
        }
        ProjectInfoTree project = new ProjectInfoTree();
        project.setProject_name(projectName);
        project.setUsers(userAttrTables);
        project.setProject_attrs(projectAttrs);
        // Resolution is sent as "<w>*<h>@<fps>fps", for example "1280*720@30fps".
        project.setScore_level(String.valueOf(score));
        project.setResolution(cameraCodecWidth + "*" + cameraCodecHeight + "@" + MsgUtil.FRAME + "fps");
        // While recording, the state is sent as -1 with the elapsed time. Otherwise the tracker's
        // own state code is sent.
        if (currentRecordStatus == RECORD_RUNNING) {
            project.setRemote_state(String.valueOf(-1));
            project.setRecord_time(hint);
        } else {
            project.setRemote_state(String.valueOf(tracker.getCurrentState()));
        }
        return project;
    }

    private ThreadPoolExecutor poolRgbPreview;
    private ThreadPoolExecutor poolYuvRecord;

    /**
     * "<username>_<time>", set at each recording start. It names the folder and the MP4, and the
     * crash paths reuse it.
     */
    private String middleFileName;

    /**
     * Starts the connection polling loop in MyHandler.
     */
    private void sendHeartDetection() {
        handler.sendEmptyMessage(MSG_WHAT_DETECTION_CONNECT);
    }

    /**********************Video parameter ************************/
    private long startRecordTimeStamp;

    /**
     * Static so its first-frame timestamp and hint reach the JSON tail from the frame thread and
     * from crash paths.
     */
    public static Data data;
    private DatabaseFiletoJsonUtil filetoJsonUtil;
    private SimpleDateFormat sdf;

    //record
    private boolean jsonCrash = false;
    public static boolean writeJsonRunning;

    private File file;
    private TimeUtil timeUtil;

    /**
     * The last elapsed-time text. It is saved as the record's video time and in the JSON tail.
     */
    private String hint;
    private DecimalFormat df;

    // Handler
    private MyHandler handler;
    //Video Register
    private SurfaceDisplay surfaceFilllib;
    private PlaySurfaceView playSurfaceView;
    /**
     * True only between surfaceCreated and surfaceDestroyed. The preview worker checks it before
     * each push.
     */
    private boolean isSurfaceAvalidate = false;
    private List<Data.Pixel> pixelList;
    PlaySurfaceView.OnSurfaceCreated listener = new PlaySurfaceView.OnSurfaceCreated() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface filler is set up at the encoder size, the size every preview frame is
            // converted to.
            surfaceFilllib.init(cameraCodecWidth, cameraCodecHeight, holder.getSurface());
            isSurfaceAvalidate = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The flag is cleared before release, so a preview task that checks it afterwards
            // skips the push.
            isSurfaceAvalidate = false;
            if (surfaceFilllib != null) {
                surfaceFilllib.release();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };


    @Override
    public void onFirstTime(long timeMills) {
    }

    /**
     * UDP commands from the PC arrive here as JSON strings.
     */
    @Override
    public void onListen(String s) {
        listenHandle(s);
    }

    private void listenHandle(String msg) {
        Log.e(TAG, "收到PC端消息:" + msg);
        // Each command is parsed, and a reply of type "cmd" is built with a matching "rsp_" id and
        // a state code.
        UDPCmdEntity udpCmdEntity = gson.fromJson(msg, UDPCmdEntity.class);
        String msgId = udpCmdEntity.getMsg_id();
        final UDPCmdEntity udpCmdEntityRet = new UDPCmdEntity();
        udpCmdEntityRet.setMsg_type("cmd");
        final UDPCmdEntity.Arguments rspaArguments = new UDPCmdEntity.Arguments();
        switch (msgId) {
            case "req_query":
                // Stores the PC's address and ports for the RTP streams. The reply gives this
                // device's eye-data and heartbeat ports with state 401.
                RtpUdp.pc_ip = udpCmdEntity.getArguments().getPc_ip();
                RtpUdp.pc_port_eye_img = Integer.valueOf(udpCmdEntity.getArguments().getPc_port_eye_img());
                RtpUdp.pc_port_scene_img = Integer.valueOf(udpCmdEntity.getArguments().getPc_port_scene_img());
                RtpUdp.pc_port_audio = Integer.valueOf(udpCmdEntity.getArguments().getPc_port_scene_audio());
                Log.e(TAG,
                        "req_query" + " ip:" + RtpUdp.pc_ip + " , eye_img_port:" + RtpUdp.pc_port_eye_img
                                + " ,scene_img_port:" + RtpUdp.pc_port_scene_img+", audioPort:"+RtpUdp.pc_port_audio);
                udpCmdEntityRet.setMsg_id("rsp_query");
                rspaArguments.setState(String.valueOf(401));
                rspaArguments.setMobile_port_eye_data(String.valueOf(TCPServer.SERVER_PORT_EYE_INFO));
                rspaArguments.setMobile_port_heartbeat(String.valueOf(HeartService.PORT));
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_start":
                Log.i(TAG, "init sdk , start camera");
                UDPCmdEntity.Arguments arg_req_start = udpCmdEntity.getArguments();
                // ctrl_mode 401 means full control. It is refused with -3 while recording, and
                // with -2 when the camera is not connected.
                int controlMode = Integer.parseInt(arg_req_start.getCtrl_mode());
                if (cameraConnectState != 1) {
                    Log.w(TAG, "listenHandle: not open camera");
                    udpCmdEntityRet.setMsg_id("rsp_start");
                    rspaArguments.setState("-2");
                    udpCmdEntityRet.setArguments(rspaArguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    return;
                }
                if (currentRecordStatus == RECORD_RUNNING && controlMode == 401) {
                    Log.w(TAG, "listenHandle: app recording...");
                    udpCmdEntityRet.setMsg_id("rsp_start");
                    rspaArguments.setState("-3");
                    udpCmdEntityRet.setArguments(rspaArguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    return;
                }
                // 注册RTP编码器
                rtpEncoder = new AvcToRTPEncoder();
                // The RTP encoders are registered with the managers. From now on every YUV frame
                // is also streamed, and setGazeInfo starts sending gaze over TCP.
                aioToRTPEncoder = new AioToRTPEncoder();
                audioManager.register(aioToRTPEncoder);
                videoManager.register(rtpEncoder);
                // Control mode locks the local UI: the drawer is disabled, the record button
                // hidden and the lock screen opened. Any other mode keeps local controls.
                if (controlMode == 401) {
                    isControlMode = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoRightDrawerLayout.setClick(false);
                            imageViewVideoRecord.setVisibility(View.GONE);
                            Toast.makeText(mContext, getResources().getString(R.string.conn_contrl_toast), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(RecordActivity.this, LockScreenActivity.class));

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoRightDrawerLayout.setClick(true);
                            imageViewVideoRecord.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, getResources().getString(R.string.conn_detection_toast), Toast.LENGTH_LONG).show();
                        }
                    });
                    isControlMode = false;
                }
                // When the tracker already reports one of these states, the camera is treated as
                // running and 0 is replied at once.
                int currentState = tracker.getCurrentState();
                if (currentState == 4 || currentState == 8
                        || currentState == 6
                        || currentState == 7) {
                    Log.e(TAG, "camera open success");
                    udpCmdEntityRet.setMsg_id("rsp_start");
                    rspaArguments.setState(String.valueOf(0));
                    udpCmdEntityRet.setArguments(rspaArguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    return;
                }
                // Otherwise the requested resolution is applied to the first pixel entry and the
                // tracker is initialised. The reply waits for camera startup.
                String resulotion = arg_req_start.getResolution();
                arg_req_start.getEnvironment();
                Size size = translateResolution(resulotion);
                pixelList.get(0).setWidth(size.getWidth());
                pixelList.get(0).setHeight(size.getHeight());
                initTracker();
                initCode = 0;
                if (initCode != 0) {
                    udpCmdEntityRet.setMsg_id("rsp_start");
                    rspaArguments.setState("" + initCode);
                    udpCmdEntityRet.setArguments(rspaArguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    return;
                }
                // 等待相机初始化完成后回复
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 100 ms on executorService until cameraConnectState leaves 0.
                        // It then replies 0 when the value is 1, and 1002 otherwise.
                        while (cameraConnectState == 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "init sdking");
                        }
                        if (cameraConnectState == 1) {
                            initCode = 0;
                        } else {
                            initCode = 1002;
                        }
                        udpCmdEntityRet.setMsg_id("rsp_start");
                        rspaArguments.setState("" + initCode);
                        udpCmdEntityRet.setArguments(rspaArguments);
                        SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    }
                });
                break;
            case "req_stop":
                // Stop closes RTP streaming, leaves control mode and stops any running recording
                // on the main thread, then replies 0.
                if (detectionNoPerform("rsp_stop", udpCmdEntityRet, rspaArguments))
                    return;
                isControlMode = false;
                closeRTPChannel();
                if (currentRecordStatus == RECORD_RUNNING) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            record(null);
                        }
                    });
                }
                Log.e(TAG, "release  sdk");
                udpCmdEntityRet.setMsg_id("rsp_stop");
                rspaArguments.setState("0");
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_start_calib":
                if (detectionNoPerform("rsp_start_calib", udpCmdEntityRet, rspaArguments))
                    return;
                UDPCmdEntity.Arguments arg_start_cali = udpCmdEntity.getArguments();
                // points is parsed as an integer and becomes amount. A running recording is
                // stopped before calibration starts.
                points = arg_start_cali.getPoints();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvCalibration.setText(getResources().getString(R.string.cancle));
                        if (Integer.valueOf(points) == 1) {
                            tvPoint.setText(R.string.onePoint);
                        } else {
                            tvPoint.setText(R.string.threePoints);
                        }
                    }
                });
                isStartCalibration = true;
                currentPoint = 0;
                calibrationSuccess = false;
                calibrationFailedNum = 0;
                if (currentRecordStatus == RECORD_RUNNING) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            record(null);
                        }
                    });
                }
                int calibPoints = Integer.valueOf(points);
                amount = calibPoints;
                int flag = tracker.startCalibration(calibPoints, username);
                if (flag != 0){
                    sendToast(mContext.getString(R.string.startCaliFailed) + flag);
                    return;
                }
                // As with a local start, the bounds are the centred encoder frame. prepareCali
                // runs on the main thread only when both SDK calls succeed.
                int f = tracker.setDefaultCalibration(-cameraCodecWidth / 2f, cameraCodecWidth / 2f, -cameraCodecHeight / 2f, cameraCodecHeight / 2f);
                if (f != 0) {
                    sendToast(mContext.getString(R.string.startCaliFailed) + f);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepareCali();
                        }
                    });
                }
                // The reply is 0 whenever this line is reached, including after a
                // setDefaultCalibration failure that only shows a toast.
                udpCmdEntityRet.setMsg_id("rsp_start_calib");
                rspaArguments.setState("0");
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_set_single_point":
                // A point is accepted only in tracker states 8, 6 or 7. Any other state is echoed
                // back as the reply.
                int currentState1 = tracker.getCurrentState();
                if (currentState1 != 8 && currentState1 != 6
                        && currentState1 != 7) {
                    udpCmdEntityRet.setMsg_id("rsp_set_single_point");
                    rspaArguments.setState(tracker.getCurrentState() + "");
                    udpCmdEntityRet.setArguments(rspaArguments);
                    SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                    return;
                }
                UDPCmdEntity.Arguments arg_set_single_point = udpCmdEntity.getArguments();
                String pointX = arg_set_single_point.getX();
                String pointY = arg_set_single_point.getY();
                // The PC sends fractions, scaled here by the gaze view's size. dragPosition
                // divides by the scene frame's size. For example, x 0.25 on a 1000-pixel view
                // gives 250.
                float imageX = Float.valueOf(pointX) * gazeDisplayView.getWidth();
                float imageY = Float.valueOf(pointY) * gazeDisplayView.getHeight();
                dragPosition(imageX, imageY);
                udpCmdEntityRet.setMsg_id("rsp_set_single_point");
                rspaArguments.setState(String.valueOf(0));
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_set_user_info":
                // Acknowledged with 0 and nothing else.
                udpCmdEntityRet.setMsg_id("rsp_set_user_info");
                rspaArguments.setState("0");
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_cancel_calib":
                if (detectionNoPerform("rsp_cancel_calib", udpCmdEntityRet, rspaArguments))
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvCalibration.setText(getResources().getString(R.string.calibration));
                    }
                });
                // The reply carries cancelClibWrap's result, 0 when no point was being measured.
                int ret = cancelClibWrap();
                Log.e(TAG, "cancel calibration : " + ret);
                udpCmdEntityRet.setMsg_id("rsp_cancel_calib");
                rspaArguments.setState("" + ret);
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                configCurrentSDKUser();
                break;
            case "req_set_parameter":
                if (detectionNoPerform("rsp_set_parameter", udpCmdEntityRet, rspaArguments))
                    return;
                UDPCmdEntity.Arguments arg_set_mode = udpCmdEntity.getArguments();
                // Maps the environment code to darkMode and applies it to the SDK.
                translateEnviroment(arg_set_mode.getEnvironment());
                setGamma();
                udpCmdEntityRet.setMsg_id("rsp_set_parameter");
                rspaArguments.setState("0");
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_start_record":
                int ret1 = 0;
                // Recording starts on the main thread. The reply is 4002 if a recording was
                // already running.
                if (currentRecordStatus == RECORD_STOP) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            record(null);
                        }
                    });
                } else {
                    ret1 = 4002;
                }
                udpCmdEntityRet.setMsg_id("rsp_start_record");
                rspaArguments.setState(String.valueOf(ret1));
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
            case "req_stop_record":
                int retStopRecord = 0;
                // Stops a running recording on the main thread. The reply is 4003 if none was
                // running.
                if (currentRecordStatus == RECORD_RUNNING) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            record(null);
                        }
                    });
                } else {
                    retStopRecord = 4003;
                }
                udpCmdEntityRet.setMsg_id("rsp_stop_record");
                rspaArguments.setState(String.valueOf(retStopRecord));
                udpCmdEntityRet.setArguments(rspaArguments);
                SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
                break;
        }
    }

    //关闭RTP服务
    private void closeRTPChannel() {
        // 注销RTP编码器
        if(videoManager!=null&&videoManager.getJobCount()>0)
            if (rtpEncoder != null) {
                // Each RTP encoder is unregistered only if its manager has jobs. The field is
                // nulled, which also stops setGazeInfo's TCP sends.
                videoManager.unRegister(rtpEncoder);
                rtpEncoder = null;
            }
        if(audioManager!=null&&audioManager.getJobCount()>0)
            if (aioToRTPEncoder != null) {
                audioManager.unRegister(aioToRTPEncoder);
                aioToRTPEncoder = null;
            }
    }

    //辅助函数
    private boolean detectionNoPerform(String msg_id, UDPCmdEntity udpCmdEntityRet, UDPCmdEntity.Arguments rspArguments) {
        // Replies 2002 and returns true when the camera is not connected, so the caller returns
        // without acting.
        if (cameraConnectState != 1) {
            udpCmdEntityRet.setMsg_id(msg_id);
            rspArguments.setState("2002");
            udpCmdEntityRet.setArguments(rspArguments);
            SocketManage.getInstance().sendUDPCmd(gson.toJson(udpCmdEntityRet));
            return true;
        }
        return false;
    }

    //将分辨率和帧率也传送过去
    private Size translateResolution(String resValue) {
        // Resolution codes: "201" gives 1280×960 at 15 fps, "202" gives 1280×720 at 30 fps and
        // "203" gives 800×600 at 30 fps. An unknown code returns 1280×720 with fps 0.
        int w = 1280;
        int h = 720;
        int fps = 0;
        switch (resValue) {
            case "201":
                w = 1280;
                h = 960;
                fps = 15;
                break;
            case "202":
                w = 1280;
                h = 720;
                fps = 30;
                break;
            case "203":
                w = 800;
                h = 600;
                fps = 30;
                break;
        }
        // The remote fps and resolution globals change only for a known code. remoteHz is always
        // refreshed.
        if (fps != 0) {
            MsgUtil.REMOTE_FRAME = fps;
            GlobalField.remoteFps = MsgUtil.REMOTE_FRAME;
            GlobalField.remoteResulotion = w + " * " + h;
        }
        GlobalField.remoteHz = MsgUtil.REMOTE_GAZT_FRAME;
        return new Size(w, h);
    }

    private LinearLayout llParticipants;

    /**
     * 更新参与者
     *
     * @param bean
     */
    void updateUser(UserAttrTable bean) {
        // Database work runs on the caller's thread. The label and attribute refresh are posted to
        // the main thread.
        traslateGreenBean(bean);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SetUtil.getInstance().save("username", username);
                tvShowParticipants.setText(username);
                userAttributeList.clear();
                List<NameEntity> attriList = GreenDaoUtil.getInstance().queryFromNameTable(username, projectName);
                userAttributeList.addAll(attriList);
                attributeadapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAttribute(NameEntity nameEntity) {
        // Attributes added elsewhere are stored under the current project.
        nameEntity.setExperiment_name(projectName);
        GreenDaoUtil.getInstance().chooseInsertToNameTable(nameEntity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAttribute(RecordRefreshUserAttribute refresh) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchUser(SwitchUserEntity switchUser) {
        // Switches the current user from an EventBus event, in the same way as onDismiss.
        username = GlobalField.userName = switchUser.getUsername();
        SetUtil.getInstance().save("username", username);
        startTracking(username);
        tvShowParticipants.setText(subUsername(username));
        userAttributeList.clear();
        List<NameEntity> attriList = GreenDaoUtil.getInstance().queryFromNameTable(switchUser.getUsername(), projectName);
        userAttributeList.addAll(attriList);
        attributeadapter.notifyDataSetChanged();
    }

    private String subUsername(String username) {
        // Names longer than 8 characters keep the first 6 plus "...". "participant01" becomes
        // "partic...", while an 8-character name is unchanged.
        return username.length() > 8 ? ((username.substring(0, 6)) + "...") : username;
    }

    private static boolean containsPathSeparator(String name) {
        // Returns false for null. Otherwise it checks '/', '\\' and the platform separator.
        return name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0);
    }

    private PointF sendPiexlToSdk(float imageX, float imageY) {
        // The inverse of getSdkPixel. For a 1280×720 frame, the fraction (0.5, 0.5) becomes (0,
        // 0), the frame centre.
        float sdkX = (imageX - 0.5f) * cameraCodecWidth;
        float sdkY = (imageY - 0.5f) * cameraCodecHeight;
        return new PointF(sdkX, sdkY);
    }

    /**
     * Gaze回调过来的结果是全局整数，换成0.0~1.0的形式
     *
     * @param eyeData
     */
    private void getSdkPixel(EyeData eyeData) {
        // Converts the recommended gaze in place from centred SDK units to 0..1 fractions. x = 0
        // becomes 0.5.
        if (eyeData.getRecomGaze().gazePointIsValid()) {
            float gazeX, gazeY;
            gazeX = eyeData.getRecomGaze().getGazePoint().getX() ;
            gazeY = eyeData.getRecomGaze().getGazePoint().getY();
            gazeX = gazeX / cameraCodecWidth + 0.5f;
            gazeY = gazeY / cameraCodecHeight + 0.5f;
            eyeData.getRecomGaze().getGazePoint().setX(gazeX);
            eyeData.getRecomGaze().getGazePoint().setY(gazeY);
        } else {
            // An invalid point is set to -0.5 on both axes, outside 0..1.
            eyeData.getRecomGaze().getGazePoint().setX(-0.5f);
            eyeData.getRecomGaze().getGazePoint().setY(-0.5f);
        }
    }
}
