/*
 * Screen where a participant name is typed and validated before a new test starts, with live
 * camera previews shown in side drawers. onActCreate reads display settings and picks one of two
 * front-video renderers from the width of the first pixel entry. It then builds the views and
 * loads the stored attributes for the current name and project. All tracker images arrive through
 * the single imageCallback, which sends front frames to the chosen renderer and sends eye frames
 * to the previews only while the left drawer is open. The attribute list is reloaded from the
 * GreenDao name table whenever the name changes or an EventBus event reports an added or deleted
 * attribute.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.adapter.ShowUserAttributeAdapter;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.RefreshUserAttribute;
import com.example.a7invensun.aseeglasses.fragment.AttributesFragment;
import com.example.a7invensun.aseeglasses.utils.Constants;
import com.example.a7invensun.aseeglasses.utils.DialogUtil;
import com.example.a7invensun.aseeglasses.utils.EyeImgSurfaceView;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.MenuBar;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.MySurfaceView;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.view.PlaySurfaceView;
import com.selreno.sdk.ImageCallback;
import com.selreno.sdk.entity.MpuData;

import galdelio.surfacefill.SurfaceDisplay;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Asapp_NewAddUser";
    private static final int FIND_NOT_DELETE_ATTRIBUTE = 1;
    private static final int UPDATEMSG = 1;
    private GridView userAttributeGrid;
    private Button userBackButton;
    private Button userAccomplishButton;
    private EditText usernameText;
    private Button showDialogButton;
    private AttributesFragment attributesFragment;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightDrawerLayout;
    private List<NameEntity> userAttributeList = new ArrayList<>();
    private ShowUserAttributeAdapter attributeadapter;
    private RelativeLayout videoLeftDrawerLayout;
    private RelativeLayout previewContainerLeft;
    private RelativeLayout previewContainerRight;
    private LinearLayout mainContentFrameParent;
    private Context mContext;
    private DialogUtil dialogUtil;
    private EyeImgSurfaceView mLeftEyePreview;
    private EyeImgSurfaceView mRightEyePreview;
    private Boolean isAlterShow = true;
    private Boolean isAddAttributeShow = true;
    private MenuBar menuBar;
    /**
     * Set and cleared by the left drawer's open and close callbacks; while it is false,
     * imageCallback drops eye frames.
     */
    private boolean isOpenDrawer;
    private SurfaceDisplay surfaceFilllib;
    private MySurfaceView javaSurfaceView;
    /**
     * Settings value read once in onActCreate; setGamma maps it to a gamma value.
     */
    private int darkMode;
    private String key = "YOUR_SDK_KEY";
    /**
     * Resolutions taken from settings; only the first entry is read, both to choose the renderer
     * and to size the SurfaceDisplay.
     */
    private List<Data.Pixel> pixelList;

    /**
     * Initialises the fill display once the PlaySurfaceView's surface exists, using the first
     * pixel entry's dimensions; it is attached only on the path where surfaceFilllib is created.
     */
    PlaySurfaceView.OnSurfaceCreated listener = new PlaySurfaceView.OnSurfaceCreated() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceFilllib.init(pixelList.get(0).getHeight(), pixelList.get(0).getWidth(), holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };
    private PlaySurfaceView playSurfaceView;
    /**
     * True when the first pixel entry is 800 wide; it selects MySurfaceView instead of
     * SurfaceDisplay with PlaySurfaceView for front frames.
     */
    private boolean camera800x600;

    @Override
    public int getLayout() {
        return R.layout.activity_start_test;
    }

    @Override
    protected void setGamma() {
        // Returns before touching the inherited tracker field when that field is null.
        if (trackerIsNull()) return;
        // darkMode 3 sets gamma 300 and darkMode 1 or 2 sets 100; any other value leaves the
        // tracker's gamma unchanged.
        if (darkMode == 3) {
            tracker.setGammaValue(300);
        } else if (darkMode == 1 || darkMode == 2) {
            tracker.setGammaValue(100);
        }
    }

    @Override
    protected void cameraExceptionSaveInfo() {
    }

    @Override
    protected void onHardData(MpuData arg0) {
    }

    @Override
    public void registerGazeCallback() {
    }

    @Override
    public void onActCreate(Bundle savedInstanceState) {
        mContext = this;
        // Registered here and unregistered in onDestroy, so onAddAttribute and onDeleteAttribute
        // receive events only while this screen exists.
        EventBus.getDefault().register(this);
        dialogUtil = new DialogUtil(mContext);
        darkMode = SetUtil.getInstance().getSetType("darkMode");
        Data data = SetUtil.getInstance().getPixel();
        // The frame rate is published to MsgUtil.FRAME before any view is built.
        MsgUtil.FRAME = data.getVideo_fps();
        pixelList = data.getPixelList();
        // Expects at least one entry. Example: a first entry 800 wide sets camera800x600 true, so
        // initView creates only javaSurfaceView. A first entry of any other width, such as 1280,
        // leaves it false, and initView creates surfaceFilllib and playSurfaceView instead.
        if (pixelList.get(0).getWidth() == 800) {
            camera800x600 = true;
        }else {
            camera800x600 = false;
        }
        // initView must come here: camera800x600 is already set for its renderer choice, and the
        // query below reads usernameText, which initView looks up.
        initView();
        List<NameEntity> lists = GreenDaoUtil.getInstance().queryFromNameTable(usernameText.getText().toString(), projectName);
        userAttributeList.addAll(lists);

        // The adapter wraps this same list instance, so a later clear, addAll and
        // notifyDataSetChanged refresh the grid without building a new adapter.
        attributeadapter = new ShowUserAttributeAdapter(mContext, userAttributeList);
        userAttributeGrid.setAdapter(attributeadapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The previews are created lazily in openEyeVideo, so either one may still be null here.
        if (mLeftEyePreview != null) {
            mLeftEyePreview.close();
        }
        if (mRightEyePreview != null) {
            mRightEyePreview.close();
        }
    }

    private void initView() {
        drawerLayout = findViewById(R.id.drawer_add_user);
        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);
        videoLeftDrawerLayout = findViewById(R.id.video_left_drawer_layout);
        mainContentFrameParent = findViewById(R.id.main_content_frame_parent);
        previewContainerLeft = findViewById(R.id.previewContainerLeft);
        previewContainerRight = findViewById(R.id.previewContainerRight);
        // Reads videoLeftDrawerLayout, so it has to follow that lookup.
        setLeftMenuFullScreen();

        usernameText = findViewById(R.id.username);
        usernameText.clearFocus();
        userAttributeGrid = findViewById(R.id.user_attribute_grid);
        userBackButton = findViewById(R.id.user_back_button);
        userAccomplishButton = findViewById(R.id.user_accomplish_button);
        showDialogButton = findViewById(R.id.show_dialog_button);
        menuBar = new MenuBar(mContext);
        menuBar.initEvent(drawerLayout);

        openLayout();
        showUserAttribute();

        userBackButton.setOnClickListener(this);
        userAccomplishButton.setOnClickListener(this);
        showDialogButton.setOnClickListener(this);

        // Only one renderer set is created and the other fields stay null; openFrontVideo and
        // imageCallback branch on the same flag to pick the matching one.
        if(camera800x600){
            javaSurfaceView = new MySurfaceView(this);
        }else {
            surfaceFilllib = new SurfaceDisplay();
            playSurfaceView = new PlaySurfaceView(this);
            playSurfaceView.setSurfaceListener(listener);
        }

    }

    /**
     * Stretches the left drawer to the full display width and height in pixels, so when it is open
     * it covers the whole screen.
     */
    private void setLeftMenuFullScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) videoLeftDrawerLayout.getLayoutParams();
        params.height = screenHeight;
        params.width = screenWidth;
        videoLeftDrawerLayout.setLayoutParams(params);
    }

    public void openLayout() {
        // The right drawer, which holds name entry, opens at start; the left drawer is kept in
        // whatever open state DrawerLayout reports.
        drawerLayout.openDrawer(rightDrawerLayout);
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
                // Opening the right drawer enables name editing. Opening the left drawer lets
                // imageCallback pass eye frames and attaches the eye previews.
                switch (drawerView.getId()) {
                    case R.id.right_drawer_layout:
                        usernameText.setEnabled(true);
                        break;
                    case R.id.video_left_drawer_layout:
                        isOpenDrawer = true;
                        openEyeVideo();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the right drawer disables name editing. Closing the left drawer stops
                // eye frames and reopens the right drawer, so the name panel returns after the
                // video view is dismissed.
                switch (drawerView.getId()) {
                    case R.id.right_drawer_layout:
                        usernameText.setEnabled(false);
                        break;
                    case R.id.video_left_drawer_layout:
                        isOpenDrawer = false;
                        Log.e(TAG, "onDrawerClosed: 关闭");
                        drawerLayout.openDrawer(rightDrawerLayout);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    /**
     * 正面videoprev
     */
    @Override
    public void openFrontVideo() {
        if (trackerIsNull()) return;
        // Each branch attaches its view only once, because the getParent check skips a second add.
        // The add and setImageCallback are posted to the main looper, so they run on the UI thread
        // whichever thread calls this.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(camera800x600){
            if (javaSurfaceView.getParent() == null) {
                javaSurfaceView.setLayoutParams(layoutParams);
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run ====frontTracker.setFrontCameraImageCallback(mFrontImageCallback)");
                        mainContentFrameParent.addView(javaSurfaceView);//face
                        tracker.setImageCallback(imageCallback);
                    }
                });
            }
        }else {
            if (playSurfaceView.getParent() == null) {
                playSurfaceView.setLayoutParams(layoutParams);
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run ====frontTracker.setFrontCameraImageCallback(mFrontImageCallback)");
                        mainContentFrameParent.addView(playSurfaceView);
                        tracker.setImageCallback(imageCallback);
                    }
                });
            }
        }

    }

    /**
     * Creates both eye previews on first use and attaches each to its container once. It then
     * points the tracker at imageCallback, the same callback the front video uses. synchronized
     * serialises calls on this activity around the lazy creation.
     */
    private synchronized void openEyeVideo() {
        if (trackerIsNull()) return;
        if (mLeftEyePreview == null) {
            mLeftEyePreview = new EyeImgSurfaceView(this);
        }
        if (mRightEyePreview == null) {
            mRightEyePreview = new EyeImgSurfaceView(this);
        }
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (mLeftEyePreview.getParent() == null) {
            mLeftEyePreview.setLayoutParams(leftParams);
            previewContainerLeft.addView(mLeftEyePreview);
        }
        if (mRightEyePreview.getParent() == null) {
            mRightEyePreview.setLayoutParams(rightParams);
            previewContainerRight.addView(mRightEyePreview);
        }
        tracker.setImageCallback(imageCallback);
    }

    private ImageCallback imageCallback = new ImageCallback() {

        @Override
        public void onImage(int type, byte[] data, int width, int height, long timeStamp) {
            // Every frame is logged and then routed by its type value.
            Log.w(TAG, "eye onImage:" + type + ";" + data.length + "-" + width + "x" + height);
            // type 10: front scene frame
            if (type == 10) {
                // Front frames go to the renderer chosen by camera800x600, whether or not the
                // drawer is open.
                if (camera800x600) {
                    javaSurfaceView.onFrontImage(data, width, height);
                } else {
                    surfaceFilllib.push(data);
                }
            }
            // Eye frames are shown only while the left drawer is open. If a preview is not yet
            // created or attached, the callback returns and that frame is dropped.
            if (isOpenDrawer) {
                switch (type) {
                    // left eye frame
                    case 1:
                        if (mLeftEyePreview == null || mLeftEyePreview.getParent() == null)
                            return;
                        mLeftEyePreview.onImage(data, width, height);
                        break;
                    // right eye frame
                    case 2:
                        if (mRightEyePreview == null || mRightEyePreview.getParent() == null)
                            return;
                        mRightEyePreview.onImage(data, width, height);
                        break;
                    case 10:
                    default:
                        break;
                }
            }
        }
    };

    private void showUserAttribute() {
        // Reloads the attribute list for the trimmed name on each edit; for example, typing "  ann
        // " queries "ann". An empty or whitespace-only name leaves the previous list on screen.
        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newString = s.toString().trim();
                if (!TextUtils.isEmpty(newString)) {
                    userAttributeList.clear();
                    List<NameEntity> newList = GreenDaoUtil.getInstance().queryFromNameTable(newString, projectName);
                    userAttributeList.addAll(newList);
                    attributeadapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_accomplish_button:
                // A failed check shows its toast inside isUsernameExist, and the click ends here.
                if (!isUsernameExist()) {
                    return;
                } else {
                    // The tracker is released before RecordActivity starts; this screen finishes
                    // only after the username is saved.
                    if (!trackerIsNull())
                        tracker.release();
                    Intent intent = new Intent(mContext, RecordActivity.class);
                    // BaseActivity reads the test type from "data"; a participant entered here starts
                    // a new test, as ProjectActivity's start_new_test_button does.
                    intent.putExtra("data", "newTest");
                    // The trimmed name goes into the intent and is also saved under "username" in
                    // settings.
                    intent.putExtra("username", usernameText.getText().toString().trim());
                    startActivity(intent);
                    SetUtil.getInstance().save("username", usernameText.getText().toString().trim());
                    finish();
                }
                break;
            case R.id.show_dialog_button:
                // The attribute dialog opens only for a valid name, because attributes are stored
                // under that name.
                if (isUsernameExist()) {
                    attributesFragment = new AttributesFragment();
                    attributesFragment.show(getSupportFragmentManager(), "attributes");
                }
                break;
            case R.id.user_back_button:
                // The back button and the hardware back key both release the tracker before
                // finishing.
                if (!trackerIsNull())
                    tracker.release();
                finish();
                break;
            case R.id.dialog_exit:
                // Resets both show flags and dismisses the dialog held by dialogUtil.
                isAddAttributeShow = true;
                isAlterShow = true;
                dialogUtil.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks that the trimmed name is usable, not that it exists. It must be non-empty, contain no
     * entry of Constants.illegalchars as a substring, and equal no Constants.sysReservedFileName
     * entry, ignoring case. Each failure shows its own message and returns false. Example: if the
     * reserved list held "ABC", input " abc " trims to "abc" and is rejected.
     */
    private boolean isUsernameExist() {
        String username = usernameText.getText().toString().trim();
        if (username.isEmpty()) {
            sendToast(mContext.getString(R.string.hintUsername));
            return false;
        }
        for (int i = 0; i < Constants.illegalchars.length; i++) {
            if (username.contains(Constants.illegalchars[i])) {
                Toast.makeText(mContext, getResources().getString(R.string.illegal_symbol), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        for (int i = 0; i < Constants.sysReservedFileName.length; i++) {
            if (Constants.sysReservedFileName[i].toLowerCase().equals(username.toLowerCase())) {
                Toast.makeText(mContext, getResources().getString(R.string.illegal_word), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAttribute(NameEntity nameEntity) {
        // Stored and reloaded under the trimmed name, the one the list reload and onClick use.
        nameEntity.setName(usernameText.getText().toString().trim());
        nameEntity.setExperiment_name(projectName);
        // After the entity is stored, the list is reloaded from the table instead of appending the
        // object, so the grid shows the table's rows for this name and project.
        GreenDaoUtil.getInstance().chooseInsertToNameTable(nameEntity);
        //更新
        userAttributeList.clear();
        List<NameEntity> newList = GreenDaoUtil.getInstance().queryFromNameTable(usernameText.getText().toString().trim(), projectName);
        userAttributeList.addAll(newList);
        attributeadapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAttribute(RefreshUserAttribute refresh) {
        //更新
        userAttributeList.clear();
        // Same reload as in onAddAttribute; the event's contents are not read, it only signals
        // that rows changed.
        List<NameEntity> newList = GreenDaoUtil.getInstance().queryFromNameTable(usernameText.getText().toString().trim(), projectName);
        userAttributeList.addAll(newList);
        attributeadapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back releases the tracker, finishes the screen and returns true to consume the key;
            // any other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (!trackerIsNull())
                    tracker.release();
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * True when the inherited tracker field is null; every tracker call in this class is guarded
     * by it.
     */
    private boolean trackerIsNull() {
        if (tracker == null)
            return true;
        return false;
    }
}
