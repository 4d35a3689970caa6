/*
 * Runs the project-management screen: it shows the current project's camera resolution, gaze
 * frequency and light mode, lets the user create a project through a dialog or switch to another
 * through a popup list, and starts the record, management and remote-control screens. Project
 * state lives in two places, SetUtil preferences and the GreenDao ExperimentAttr table, and
 * updateViews reconciles both against the project folders on disk on every onResume. The compile
 * button toggles between normal mode, where navigation works, and edit mode, where the light-mode
 * selectors and the eye-image switch become active. Whenever the window gains focus, authorization
 * is checked through AuthManager, and an activation popup is shown until it succeeds.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.example.a7invensun.aseeglasses.adapter.ExperimentAdapter;
import com.example.a7invensun.aseeglasses.authorization.AuthManager;
import com.example.a7invensun.aseeglasses.authorization.AuthResult;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;
import com.example.a7invensun.aseeglasses.broadcastreceiver.ScreenStatusReceiver;
import com.example.a7invensun.aseeglasses.utils.Constants;
import com.example.a7invensun.aseeglasses.utils.CustomPopupWindow;
import com.example.a7invensun.aseeglasses.utils.DialogUtil;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.utils.file.DocumentsUtils;
import com.example.a7invensun.aseeglasses.utils.file.ProjectInfoUtils;
import com.selreno.sdk.entity.MpuData;
import com.selreno.sdk.tools.EncryptionCheckNative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 工程管理界面
 */
public class ProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Asapp_SetTestAty";
    /**
     * The only user name this class ever writes under "username"; fast start, project creation,
     * project switching and the fallback in verificationFileExist all store it.
     */
    private final static String SET_USER_NAME = "Guest";
    @BindView(R.id.new_test_button)
    Button newTestButton;
    @BindView(R.id.fast_start_button)
    Button fastStartButton;
    @BindView(R.id.start_new_test_button)
    Button startNewTestButton;
    @BindView(R.id.manage_test_button)
    Button manageTestButton;
    @BindView(R.id.iv_indoor)
    ImageView ivIndoor;
    @BindView(R.id.iv_outdoor)
    ImageView ivOutdoor;
    @BindView(R.id.iv_dark)
    ImageView ivDark;
    @BindView(R.id.tv_indoor)
    TextView tvIndoor;
    @BindView(R.id.tv_outdoor)
    TextView tvOutdoor;
    @BindView(R.id.tv_dark)
    TextView tvDark;
    @BindView(R.id.set_test_left)
    LinearLayout setTestLeft;
    @BindView(R.id.iv_pull_down)
    ImageView ivPullDown;
    @BindView(R.id.tv_ip_address)
    TextView tvIpAddress;
    @BindView(R.id.tv_saveEye)
    TextView tvSaveEye;
    @BindView(R.id.sc_saveEye)
    SwitchCompat switchCompat;
    @BindView(R.id.set_button_compile)
    Button setButtonCompile;
    @BindView(R.id.set_test_right)
    LinearLayout setTestRight;
    @BindView(R.id.set_test_testName)
    TextView setTestTestName;
    @BindView(R.id.rl_experiment_name)
    RelativeLayout rlExperimentName;
    @BindView(R.id.tv_experiemnt_name)
    TextView tvExperiemntName;
    @BindView(R.id.tv_show_resolution)
    TextView tvShowResolution;
    @BindView(R.id.tv_show_hz)
    TextView tvShowHz;
    private Context mContext;
    /**
     * True is normal mode, where the navigation buttons work; false is edit mode, which blocks
     * them with a toast and attaches the light-mode listeners. It starts true, so the screen opens
     * in normal mode.
     */
    private Boolean isCompile = true;

    /**
     * Reloaded from the "projectName" preference by initSet and updateViews, and also overwritten
     * by the new-project dialog with the typed text.
     */
    private String projectName;
    private int frequencyType;
    private int cameraType;
    /**
     * 0, 1 and 2 select the indoor, outdoor and dark selectors in selectView. The value is
     * persisted under "darkMode" and reset to 0 on project change and in onDestroy.
     */
    public int darkMode;
    private DialogUtil dialogUtil;

    /**
     * Backing list shared by reference with ExperimentAdapter, so it is always refilled in place
     * with clear and addAll followed by a notify. It holds every stored experiment except the
     * current project.
     */
    private List<ExperimentAttr> experimentNameList = new ArrayList<>();
    private ExperimentAdapter experimentAdapter;
    private PopupWindow popupWindow;
    private View pop_view;
    private RecyclerView rv_experiment;
    // 监听屏幕状态广播
    private ScreenStatusReceiver screenReceiver;

    private Unbinder bind;

    private EncryptionCheckNative encryptionCheckNative;
    @BindView(R.id.tv_sn)
    TextView tvSn;
    @BindView(R.id.tv_android_id)
    TextView tvAndroidId;
    @BindView(R.id.tv_mpu)
    TextView tvMpu;
    /**
     * Assigned in checkAuth; continuousClick and the auth popup dereference it, so they rely on
     * checkAuth having run first.
     */
    private AuthManager instance;
    private CustomPopupWindow authWindow;
    /**
     * Holds the failure from the check that first built the popup so the popup can display it;
     * AuthCustomPopupWindow replaces it with success after showing it once.
     */
    private AuthResult initAuthResult;
    /**
     * Created during field initialization on the UI thread, so the auth callbacks post their view
     * changes through it to the main looper.
     */
    private Handler handler = new Handler();
    private boolean authSwitch = true;
    /**
     * Set once a check or an activation succeeds; after that, onWindowFocusChanged stops calling
     * checkAuth.
     */
    private boolean authSuccess = false;

    static final int COUNTS = 3;//点击次数
    static final long DURATION = 1000;//规定有效时间
    /**
     * Uptimes of the last COUNTS taps on the IP address, oldest first, used by continuousClick to
     * detect a quick triple tap.
     */
    long[] mHits = new long[COUNTS];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_test);
        ButterKnife.bind(this);
        mContext = ProjectActivity.this;
        // Writes project info for the default "Project" with medium resolution and 60 Hz.
        ProjectInfoUtils.newProjectFileInfo(this, "Project", RESOLUTION_Medium, HZ_SIXTY);
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Paired with unregisterReceiver in onDestroy; registering here without that call would
        // leak the receiver.
        registerReceiver(screenReceiver, filter);
        // Paired with MyApplication.showGuardLock in onDestroy.
        MyApplication.hideGuardLock();
        init();

        // A triple tap on the IP text reveals the device ID and SN lines through continuousClick.
        tvIpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousClick();
            }
        });
    }

    /**
     * Shifts the tap history left and appends the new tap, then fires when the oldest of the three
     * taps is within DURATION of now. Example: taps at 5000, 5400 and 5800 ms give mHits [5000,
     * 5400, 5800], and 5000 >= 5800 - 1000 = 4800, so the ID and SN are shown. The initial zero
     * entries fail the test once uptime exceeds DURATION.
     */
    private void continuousClick() {

        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后赋值
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Clearing the history means a fourth quick tap needs two more before it triggers
            // again.
            mHits = new long[COUNTS];
            tvAndroidId.setText("ID: " + instance.getAndroidId());
            tvSn.setText("SN: " + instance.getSn());
        }
    }

    /**
     * 检测授权
     */
    private void checkAuth() {
        // Reads the stored authorization state. On success, only the flags are set. On failure,
        // the popup is built once and cached in authWindow, and it is shown on each failing check.
        instance = AuthManager.getInstance(this);
        AuthResult checkReslt = instance.checkState();
        if (checkReslt.isSuccess()) {
            authSuccess = true;
            initAuthResult = AuthResult.success();
        } else {
            if (authWindow == null) {
                // The failure result is captured only when the popup is first built; later failing
                // checks reuse the existing popup without updating it.
                initAuthResult = checkReslt;
                authWindow = CustomPopupWindow.builder().contentView(CustomPopupWindow.inflateView(this, R.layout.layout_auth))
                        .isWidthWrap(false)
                        .isHeightWrap(false)
                        .isFocus(true)
                        .isOutsideTouch(true)
                        .customListener(new AuthCustomPopupWindow()).build();
            }
            authWindow.show();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs, the auth popup or other activities close, so the check
        // repeats until authSuccess becomes true.
        if (hasFocus && authSwitch) {
            if (!authSuccess) {
                checkAuth();
            }
        }
    }

    public void onGetHid(View view) {
        // Only logs the verification code and the HID error code; no view or field changes here.
        encryptionCheckNative.checkPermit(new EncryptionCheckNative.OnEncryptionDogVerify() {
            @Override
            public void onVerifyCompleted(int errorCode) {
                Log.i(TAG, "onVerifyCompleted ret:" + errorCode);
            }

            @Override
            public void onGainHidError(int errorCode) {
                Log.e(TAG, "onGainHidError ret:" + errorCode);
            }
        });

    }

    public void onGetMpuData(View view) {
        encryptionCheckNative.registerMpuData(new EncryptionCheckNative.OnMpuDataCallback() {
            @Override
            public void onMpuData(final MpuData mpuData) {
                // The TextView update goes through runOnUiThread, so it runs on the UI thread
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows characters 6 through 14 of the MpuData string form.
                        tvMpu.setText(mpuData.toString().substring(6, 15));
                    }
                });
            }
        });
    }

    public void onStopMpuData(View view) {
        // Stops the callbacks registered in onGetMpuData.
        encryptionCheckNative.unregisterMpuData();
    }

    private void init() {
        // The returned Unbinder is kept so onDestroy can release the bound views.
        bind = ButterKnife.bind(this);
        dialogUtil = new DialogUtil(mContext);
        // initSet must run before popwindowInit: it loads projectName, which popwindowInit uses to
        // leave the current project out of the popup list.
        initSet();
        popwindowInit();
        // Needed by onGetHid, onGetMpuData and onStopMpuData; until this line runs, those handlers
        // have nothing to call.
        encryptionCheckNative = new EncryptionCheckNative(this);

    }


    private String rootPath;
    private String baseRootPath;

    /**
     * Resolves the storage root and asks for a document tree only when checkWritableRootPath
     * reports true. rootPath is kept in a field because onActivityResult passes it to saveTreeUri
     * together with the returned Uri.
     */
    private void permissionProcess() {
        rootPath = FileUtil.getStoragePath(this, true);
        Log.i(TAG, "lum rootPath： " + rootPath);
        if (DocumentsUtils.checkWritableRootPath(this, rootPath)) {
            DocumentsUtils.showOpenDocumentTree(this, rootPath);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reconciles project folders removed while the activity was in
        // the background and shows the current IP address.
        String ipAddress = NetworkUtil.getInstance(this).getIpAddress();
        tvIpAddress.setText(ipAddress);
        updateViews();
    }

    private void initSet() {

        // Must be set before updateViews, because getProjectFileList builds the project directory
        // path from it.
        baseRootPath = FileUtil.getExternalPath(this);

        projectName = SetUtil.getInstance().getOtherMessage("projectName");
        updateViews();
        // The listener only fires on changes, so the global flag is first synced to the switch's
        // current state.
        MsgUtil.IS_SAVE_EYE_IMAGE = switchCompat.isChecked();
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MsgUtil.IS_SAVE_EYE_IMAGE = isChecked;
            }
        });
    }

    private void updateViews() {
        // Reconciliation comes first because it may rewrite the "projectName", "hzMode",
        // "resulotion" and "darkMode" preferences that the following lines read.
        File[] list = getProjectFileList();
        verificationFileExist(list, projectName);
        frequencyType = SetUtil.getInstance().getSetType("hzMode");
        cameraType = SetUtil.getInstance().getSetType("resulotion");
        darkMode = SetUtil.getInstance().getSetType("darkMode");
        String hzModeName = SetUtil.getInstance().getSetTypeName("hzMode");
        String resolutionName = SetUtil.getInstance().getSetTypeName("resulotion");
        selectView(darkMode);

        tvShowResolution.setText(getResources().getString(R.string.cameraSet) + ": " + resolutionName);
        tvShowHz.setText(getResources().getString(R.string.frequencySet) + ": " + hzModeName);
        // Re-read here because verificationFileExist may have saved a different project than the
        // one loaded before.
        projectName = SetUtil.getInstance().getOtherMessage("projectName");
        setTestTestName.setText(mContext.getString(R.string.testName));
        tvExperiemntName.setText(projectName);
    }

    /**
     * 验证数据库里的项目工程是否有改动，同时验证默认的是否存在
     *
     * @param list
     * @param projectName
     */
    private void verificationFileExist(File[] list, String projectName) {
        // No project folders at all: every table row is deleted, "isF" is saved as true and the
        // preferences are re-initialized.
        if (list == null || list.length == 0) {
            GreenDaoUtil.getInstance().deleteAllFromExperimentAttr();
            SetUtil.getInstance().save("isF", true);//证明文件以被删除，这里只需要删除数据库，并且初始化配置表
            SetUtil.getInstance().initSp(this);
        } else {
            // Deletes each row whose experiment name matches no folder name; isExist ends true
            // only when no folder matched. Example: folders {A, B} and rows {A, C} delete only C.
            // Folders without a row are not added.
            List<ExperimentAttr> experiment_attr_list = GreenDaoUtil.getInstance().queryFromExperimentAttrTable();

            for (int j = 0; j < experiment_attr_list.size(); j++) {
                boolean isExist = true;
                for (int k = 0; k < list.length; k++) {
                    if (experiment_attr_list.get(j).getExperiment_name().equals(list[k].getName())) {
                        isExist = false;
                        break;
                    }
                }
                if (isExist) {
                    GreenDaoUtil.getInstance().deleteFromExperimentAttr(experiment_attr_list.get(j));
                }
            }
            List<ExperimentAttr> listResult = GreenDaoUtil.getInstance().queryFromExperimentAttrTable();
            //左边界判断,数据库数据为0.并且项目下的文件不为0

            if (listResult == null || listResult.size() == 0) {
                SetUtil.getInstance().save("isF", false);
                SetUtil.getInstance().initSp(this);
            } else {

                boolean isExist = true;
                for (int i = 0; i < listResult.size(); i++) {
                    if (listResult.get(i).getExperiment_name().equals(projectName)) {
                        isExist = false;
                        break;
                    }
                }
                // If the current project no longer has a row, the first remaining row becomes
                // current, with its frequency and resolution, dark mode 0 and the guest user name.
                if (isExist && listResult.size() > 0) {
                    SetUtil.getInstance().save("projectName", listResult.get(0).getExperiment_name());
                    SetUtil.getInstance().save("hzMode", listResult.get(0).getGaze_ratio());
                    SetUtil.getInstance().save("resulotion", listResult.get(0).getResolution_sign());
                    SetUtil.getInstance().save("darkMode", 0);
                    SetUtil.getInstance().save("username", SET_USER_NAME);
                }
            }
        }

    }

    private File[] getProjectFileList() {
        // Returns null when the directory is missing; otherwise every entry name is compared with
        // experiment names, whether it is a folder or a file.
        File experimentFile = new File(baseRootPath + "/SiB_project");
        if (experimentFile.exists()) {
            return experimentFile.listFiles();
        }

        return null;
    }


    @OnClick({R.id.new_test_button, R.id.set_button_compile, R.id.manage_test_button, R.id.fast_start_button,
            R.id.rl_experiment_name, R.id.button_remote_control})
    public void onSetClick(View view) {
        // In edit mode, every action except the compile toggle and remote control is refused with
        // a toast.
        switch (view.getId()) {
            case R.id.new_test_button:
                if (!isCompile) {
                    Toast.makeText(mContext, getResources().getString(R.string.notallow_opreated), Toast.LENGTH_SHORT).show();
                    return;
                }
                hintDialog();
                break;
            case R.id.fast_start_button:
                if (!isCompile) {
                    Toast.makeText(mContext, getResources().getString(R.string.notallow_opreated), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Fast start saves the guest user name before launching the recorder.
                    SetUtil.getInstance().save("username", SET_USER_NAME);
                }
                Intent intent = new Intent(mContext, RecordActivity.class);
                // The "data" extra tells RecordActivity which of the two entry points started it:
                // "fastTest" or "newTest".
                intent.putExtra("data", "fastTest");
                startActivity(intent);
                break;
            case R.id.start_new_test_button:
                if (!isCompile) {
                    Toast.makeText(mContext, getResources().getString(R.string.notallow_opreated), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent(mContext, RecordActivity.class);
                intent1.putExtra("data", "newTest");
                startActivity(intent1);
                break;
            case R.id.manage_test_button:
                if (!isCompile) {
                    Toast.makeText(mContext, getResources().getString(R.string.notallow_opreated), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(mContext, ManagementTestActivity.class));
                break;
            case R.id.rl_experiment_name:
                if (!isCompile) {
                    Toast.makeText(mContext, getResources().getString(R.string.notallow_opreated), Toast.LENGTH_SHORT).show();
                    return;
                }
                showPop();
                break;
            case R.id.set_button_compile:
                // Entering edit mode passes this activity as the listener for the light-mode views
                // and enables the switch; leaving passes null, which detaches the listeners and
                // disables the switch.
                isCompile = !isCompile;
                if (!isCompile) {
                    setButtonCompile.setText(R.string.accomplish);
                    setButtonCompile.setTextColor(getResources().getColor(R.color.colorBlue));
                    setButtonCompile.setBackgroundResource(R.drawable.button_ripple_blue_bg);
                    setClickListener(mContext);
                } else {
                    setButtonCompile.setText(R.string.setButtonCompile);
                    setButtonCompile.setTextColor(getResources().getColor(R.color.colorWhite));
                    setButtonCompile.setBackgroundResource(R.drawable.button_ripple_bg);
                    setClickListener(null);

                }
                break;
            case R.id.button_remote_control:
                startActivity(new Intent(mContext, RemoteControlActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 新增工程会重置检测参数同时记录当前选定的数据到数据库中
     *
     * @param projectName
     * @param cameraMode
     * @param frequencyMode
     */
    private void resetTest(String projectName, int cameraMode, int frequencyMode) {
        // Used both for new projects and for switching to an existing one. It inserts a row with
        // the given settings, rebuilds the popup list without this project, saves the settings as
        // current, creates the folder if needed and reloads the views. Behaviour for a name that
        // already has a row depends on insertToExperimentAttrTable.
        this.frequencyType = frequencyMode;
        this.cameraType = cameraMode;
        ExperimentAttr experimentAttr = new ExperimentAttr();
        experimentAttr.setExperiment_name(projectName);
        experimentAttr.setGaze_ratio(this.frequencyType);
        experimentAttr.setResolution_sign(this.cameraType);
        GreenDaoUtil.getInstance().insertToExperimentAttrTable(experimentAttr);
        List<ExperimentAttr> experiment_attr_list = GreenDaoUtil.getInstance().queryFromExperimentAttrTable();
        for (int i = 0; i < experiment_attr_list.size(); i++) {
            if (experiment_attr_list.get(i).getExperiment_name().equals(projectName)) {
                experiment_attr_list.remove(i);
            }
        }
        experimentNameList.clear();
        experimentNameList.addAll(experiment_attr_list);
        experimentAdapter.notifyDataSetChanged();
        // The argument order is frequency first, then camera, the same order used in the popup
        // item click.
        SetUtil.getInstance().saveSetType(frequencyType, cameraType);
        SetUtil.getInstance().save("projectName", projectName);
        SetUtil.getInstance().save("darkMode", 0);
        SetUtil.getInstance().save("username", SET_USER_NAME);
        File file = new File(baseRootPath + "/SiB_project/" + projectName);
        if (!file.exists()) {
            // The mkdirs result is not checked; a failure shows up later, when updateViews finds
            // no matching folder.
            file.mkdirs();
        }
        // Re-reads projectName from the preference just saved and refreshes the views, including
        // the dark-mode reset to indoor.
        initSet();
    }

    /**
     * Selections made in the new-project dialog. Both cancel and confirm restore 2 and 60, so
     * every dialog opens with the default resolution and frequency.
     */
    int resolutionMode = 2;//默认中等分辨率
    int hZMode = 60;//默认60

    private Button windowCameraMax;
    private Button windowCameraMedian;
    private Button windowCameraMin;
    private Button windowHZMax;
    private Button windowHZMin;

    /**
     * Inflates and shows the dialog first; initDialogView then looks up its buttons on the
     * inflated view.
     */
    private void hintDialog() {
        View dialog = dialogUtil.initDialog(R.style.dialog, R.layout.input_dialog_layout);
        dialogUtil.show().getHintSize();
        initDialogView(dialog);

    }

    /**
     * Resolution codes 1 to 3 and frequencies 30 and 60 do not overlap, which lets the single
     * switch in switchOverMode handle both groups.
     */
    private final int RESOLUTION_MAX = 1;
    private final int RESOLUTION_Medium = 2;
    private final int RESOLUTION_MINI = 3;
    private final int HZ_THIRTY = 30;
    private final int HZ_SIXTY = 60;

    private void bothSwitchOverMode(int resolutionMode, int hZMode) {
        // Called once per group, so exactly one resolution button and one frequency button end up
        // highlighted.
        switchOverMode(resolutionMode);
        switchOverMode(hZMode);
    }

    /**
     * Highlights the button for mode within its group and clears the others in that group.
     * Example: 30 selects the minimum-frequency button and clears the maximum one. Values outside
     * the five constants change nothing. The dialog buttons must already be assigned by
     * initDialogView.
     */
    private void switchOverMode(int mode) {
        switch (mode) {
            case RESOLUTION_MAX:
                windowCameraMax.setSelected(true);
                windowCameraMedian.setSelected(false);
                windowCameraMin.setSelected(false);

                break;
            case RESOLUTION_Medium:
                windowCameraMax.setSelected(false);
                windowCameraMedian.setSelected(true);
                windowCameraMin.setSelected(false);
                break;
            case RESOLUTION_MINI:
                windowCameraMax.setSelected(false);
                windowCameraMedian.setSelected(false);
                windowCameraMin.setSelected(true);
                break;
            case HZ_THIRTY:
                windowHZMax.setSelected(false);
                windowHZMin.setSelected(true);
                break;
            case HZ_SIXTY:
                windowHZMax.setSelected(true);
                windowHZMin.setSelected(false);
                break;
        }
    }

    private void initDialogView(View dialog) {
        final EditText messageEdit = dialog.findViewById(R.id.message_edit);//工程名称输入
        TextView cancelButton = dialog.findViewById(R.id.cancel_button);//取消
        TextView affirmButton = dialog.findViewById(R.id.affirm_button);//确定
        windowCameraMax = dialog.findViewById(R.id.camera_max);
        windowCameraMedian = dialog.findViewById(R.id.camera_median);
        windowCameraMin = dialog.findViewById(R.id.camera_min);
        windowHZMin = dialog.findViewById(R.id.frequency_min);
        windowHZMax = dialog.findViewById(R.id.frequency_max);
        // Shows the current selections, which are the defaults unless the previous dialog was left
        // in another way.
        bothSwitchOverMode(resolutionMode, hZMode);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.dismiss();
                resolutionMode = RESOLUTION_Medium;
                hZMode = HZ_SIXTY;
            }
        });
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The projectName field is assigned before the checks, so a rejected name stays in
                // the field until updateViews reloads it from preferences.
                projectName = messageEdit.getText().toString().trim();
                if (projectName.isEmpty()) {
                    Toast.makeText(ProjectActivity.this, getString(R.string.nameNUll), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks run in order: empty name, then any character from Constants.illegalchars,
                // then a case-insensitive match against a reserved name. For example, "ABC" is
                // rejected if "abc" is reserved.
                for (int i = 0; i < Constants.illegalchars.length; i++) {
                    if (projectName.contains(Constants.illegalchars[i])) {
                        Toast.makeText(mContext, getResources().getString(R.string.illegal_symbol), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (int i = 0; i < Constants.sysReservedFileName.length; i++) {
                    if (Constants.sysReservedFileName[i].toLowerCase().equals(projectName.toLowerCase())) {
                        Toast.makeText(mContext, getResources().getString(R.string.illegal_word), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Writes the project info for the chosen modes, then resetTest stores the row, the
                // preferences and the folder.
                ProjectInfoUtils.newProjectFileInfo(ProjectActivity.this, projectName, resolutionMode, hZMode);
                resetTest(projectName, resolutionMode, hZMode);
                dialogUtil.dismiss();
                resolutionMode = RESOLUTION_Medium;
                hZMode = HZ_SIXTY;
            }
        });
    }


    @NonNull
    private String getUserName() {
        String userName = SET_USER_NAME;
        SetUtil.getInstance().save("username", userName);
        return userName;
    }


    private final static String regexName = "[0-9A-Za-z]+";

    /**
     * Builds the popup view, list and adapter only once, and the window only once. Later refreshes
     * reuse experimentNameList through showPop and resetTest.
     */
    private void popwindowInit() {
        if (pop_view == null) {
            pop_view = LayoutInflater.from(this).inflate(R.layout.pop_experiment_view, null);
            rv_experiment = pop_view.findViewById(R.id.rv_experiment);
            rv_experiment.setLayoutManager(new LinearLayoutManager(this));
            List<ExperimentAttr> experiment_attr_list = GreenDaoUtil.getInstance().queryFromExperimentAttrTable();
            for (int i = 0; i < experiment_attr_list.size(); i++) {
                // Leaves the current project out of the list, so it can't be picked again.
                if (experiment_attr_list.get(i).getExperiment_name().equals(projectName)) {
                    experiment_attr_list.remove(i);
                }
            }
            experimentNameList.clear();
            experimentNameList.addAll(experiment_attr_list);
            experimentAdapter = new ExperimentAdapter(this, experimentNameList);
            rv_experiment.setAdapter(experimentAdapter);
            experimentAdapter.setOnNameItemClick(new ExperimentAdapter.OnNameItemClick() {
                @Override
                public void onNameItemClick(int position) {
                    ExperimentAttr experimentAttr = experimentNameList.get(position);

                    // Loads the stored row by name, saves its settings and name as current, and
                    // then resetTest inserts it again and refreshes the list and views.
                    ExperimentAttr experimentAttr1 = GreenDaoUtil.getInstance().queryFromExperimentAttrTable(experimentAttr.getExperiment_name());
                    SetUtil.getInstance().saveSetType(experimentAttr1.getGaze_ratio(), experimentAttr1.getResolution_sign());
                    SetUtil.getInstance().save("projectName", experimentAttr1.getExperiment_name());
                    resetTest(experimentAttr1.getExperiment_name(), experimentAttr1.getResolution_sign(), experimentAttr1.getGaze_ratio());
                    initSet();
                    popupWindow.dismiss();
                }
            });
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(pop_view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background together with outside-touchable lets a touch outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }


    }

    private void showPop() {
        // Does nothing until popwindowInit has created the window.
        if (popupWindow != null) {

            // Queries the table again on every opening, so projects added or removed since the
            // last opening appear correctly.
            List<ExperimentAttr> experiment_attr_list = GreenDaoUtil.getInstance().queryFromExperimentAttrTable();
            for (int i = 0; i < experiment_attr_list.size(); i++) {
                if (experiment_attr_list.get(i).getExperiment_name().equals(projectName)) {
                    experiment_attr_list.remove(i);
                }
            }
            experimentNameList.clear();
            experimentNameList.addAll(experiment_attr_list);
            experimentAdapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(tvExperiemntName);
        }
    }

    /**
     * Casting null to ProjectActivity yields null, so passing null removes the listeners from all
     * six light-mode views.
     */
    private void setClickListener(Context context) {
        ivOutdoor.setOnClickListener((ProjectActivity) context);
        ivIndoor.setOnClickListener((ProjectActivity) context);
        ivDark.setOnClickListener((ProjectActivity) context);
        tvOutdoor.setOnClickListener((ProjectActivity) context);
        tvIndoor.setOnClickListener((ProjectActivity) context);
        tvDark.setOnClickListener((ProjectActivity) context);
        if (context == null) {
            switchCompat.setEnabled(false);
        } else {
            switchCompat.setEnabled(true);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clears the list held by the SetUtil singleton when it exists.
        if (SetUtil.getInstance().textViewList != null) {
            SetUtil.getInstance().textViewList.clear();
        }
        Log.i(TAG, "onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Light mode always returns to indoor for the next start.
        SetUtil.getInstance().save("darkMode", 0);
        unregisterReceiver(screenReceiver);
        // Stops the IMU data a Read IMU left running.
        encryptionCheckNative.unregisterMpuData();
        MyApplication.showGuardLock();
        // Releases the views bound in init; they must not be used after this call.
        bind.unbind();
        // Dismisses a visible auth popup so its window is not left attached to a destroyed
        // activity.
        if (authWindow != null && authWindow.isShowing()) {
            authWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 返回不销毁
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the resolution and frequency buttons of the new-project dialog: it stores the choice
     * in the field that confirm reads and updates the highlight.
     */
    public void inWindowClick(View view) {
        switch (view.getId()) {
            case R.id.camera_max:
                resolutionMode = RESOLUTION_MAX;
                switchOverMode(resolutionMode);
                break;
            case R.id.camera_median:
                resolutionMode = RESOLUTION_Medium;
                switchOverMode(resolutionMode);
                break;
            case R.id.camera_min:
                resolutionMode = RESOLUTION_MINI;
                switchOverMode(resolutionMode);
                break;
            case R.id.frequency_max:
                hZMode = HZ_SIXTY;
                switchOverMode(hZMode);
                break;
            case R.id.frequency_min:
                hZMode = HZ_THIRTY;
                switchOverMode(hZMode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_indoor:
            case R.id.tv_indoor:
                darkMode = 0;
                SetUtil.getInstance().save("darkMode", darkMode);
                selectView(darkMode);
                break;
            case R.id.iv_outdoor:
            case R.id.tv_outdoor:
                darkMode = 1;
                SetUtil.getInstance().save("darkMode", darkMode);
                selectView(darkMode);
                break;
            case R.id.iv_dark:
            case R.id.tv_dark:
                darkMode = 2;
                SetUtil.getInstance().save("darkMode", darkMode);
                selectView(darkMode);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the image and text pair for index and clears the other two; an index outside 0 to 2
     * leaves the current selection unchanged.
     */
    private void selectView(int index) {
        if (index == 0) {
            tvIndoor.setSelected(true);
            ivIndoor.setSelected(true);
            tvOutdoor.setSelected(false);
            ivOutdoor.setSelected(false);
            tvDark.setSelected(false);
            ivDark.setSelected(false);
        } else if (index == 1) {
            tvIndoor.setSelected(false);
            ivIndoor.setSelected(false);
            tvOutdoor.setSelected(true);
            ivOutdoor.setSelected(true);
            tvDark.setSelected(false);
            ivDark.setSelected(false);
        } else if (index == 2) {
            tvIndoor.setSelected(false);
            ivIndoor.setSelected(false);
            tvOutdoor.setSelected(false);
            ivOutdoor.setSelected(false);
            tvDark.setSelected(true);
            ivDark.setSelected(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // When the result carries a Uri, it is saved against rootPath, so rootPath must already be
        // set by permissionProcess.
        if (requestCode == DocumentsUtils.OPEN_DOCUMENT_TREE_CODE) {
            Uri uri;
            if (resultData != null && resultData.getData() != null) {
                uri = resultData.getData();
                DocumentsUtils.saveTreeUri(this, rootPath, uri);
                Log.i(TAG, "lum_uri ： " + uri);

            }

        }
    }

    /**
     * Fills the activation popup: it shows the Android ID, displays the first failure once, and
     * sends an 8-character SN to AuthManager.active, keeping the button hidden while that request
     * runs.
     */
    class AuthCustomPopupWindow implements CustomPopupWindow.CustomPopupWindowListener {

        @Override
        public void initPopupView(View contentView) {
            RelativeLayout rlAuthView = (RelativeLayout) contentView.findViewById(R.id.rl_auth_view);
            final EditText etAuth = (EditText) contentView.findViewById(R.id.et_auth);
            final TextView tvAuthHint = (TextView) contentView.findViewById(R.id.tv_auth_hint);
            final Button btnActive = (Button) contentView.findViewById(R.id.active);
            TextView tvAndroidId = (TextView) contentView.findViewById(R.id.tv_android_id);

            tvAndroidId.setText(instance.getAndroidId());
            // Color value 0 is fully transparent in ARGB, so the layout's own background is
            // removed.
            rlAuthView.setBackgroundColor(0);
            // For any code except 704, the field is prefilled with the result data, the mapped
            // message is shown and the button is made visible. initAuthResult is then set to
            // success, so a rebuilt view won't repeat it.
            if (initAuthResult.getCode() != 704) {
                final String msg = getUserMsg(initAuthResult);
                final String data = initAuthResult.getData();
                initAuthResult = AuthResult.success();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        etAuth.setText(data);
                        etAuth.setSelection(data.length());
                        tvAuthHint.setText(msg);
                        btnActive.setVisibility(View.VISIBLE);
                    }
                });

            }
            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sn = etAuth.getText().toString();
                    // Only exact 8-character input is sent. For example, "ABC12345" proceeds,
                    // while "ABC1234" only shows the length hint.
                    if (sn.length() != 8) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvAuthHint.setText(getString(R.string.lengthRequired));
                            }
                        });
                    } else {
                        // The SN is stored through setSn before activation starts, whatever the
                        // activation result.
                        instance.setSn(sn);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvAuthHint.setText(R.string.connectServer);
                                // The button stays hidden while the request runs and is shown
                                // again only on failure, which prevents a second concurrent
                                // activation from this popup.
                                btnActive.setVisibility(View.INVISIBLE);
                            }
                        });
                        instance.active(sn, new AuthManager.ActiveCallback() {
                            @Override
                            public void onResult(final AuthResult authResult) {
                                if (authResult.isSuccess()) {
                                    // Setting this flag stops onWindowFocusChanged from checking
                                    // again after the popup closes.
                                    authSuccess = true;
                                    // Every view change from onResult goes through handler, so it
                                    // runs on the main looper whatever thread calls back.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            authWindow.dismiss();
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvAuthHint.setText(getUserMsg(authResult));
                                            btnActive.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Codes 618, 617 or 711, and 614 map to the listed localized messages; any other code falls
     * back to the result's toString text.
     */
    public String getUserMsg(AuthResult authResult) {
        String msg = authResult.toString();
        switch (authResult.getCode()) {
            case 618:
                msg = getString(R.string.snIsUsedExceed);
                break;
            case 617:
            case 711:
                msg = getString(R.string.snIsExpired);
                break;
            case 614:
                msg = getString(R.string.snIsInvalid);
                break;
        }
        return msg;
    }
}
