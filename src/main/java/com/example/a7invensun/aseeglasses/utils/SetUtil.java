/*
 * Keeps the service settings (sampling rate, camera resolution, brightness mode, project name and
 * user name) in the "SetType" preferences file, and turns the stored codes into display labels and
 * capture sizes. One shared instance comes from getInstance. initSp must run on it first, because
 * it sets the preferences and the context that every other method reads. On a fresh install initSp
 * seeds default values and a project record. After that, save and saveSetType write values, the
 * getters read them, and getSetTypeName, getPixel and getCompressPixel map the stored codes.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.MyApplication;
import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 对应图标参数设置：服务人员设置(相机分辨率，采样频率，视野明暗度)
 * 用于进行sp存储
 */
public class SetUtil {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SetUtil instance;
    private SharedPreferences sp;
    private Context mContext;

    /**
     * Editor reused by save and saveSetType, each of which replaces it with a fresh one from sp
     * before writing.
     */
    private SharedPreferences.Editor edit;

    /**
     * Codes stored under "resulotion": getPixel maps 1, 2 and 3 to 1280x960, 1280x720 and 800x600.
     */
    private static final int SET_TYPE_ONE = 1;
    private static final int SET_TYPE_TWO = 2;
    private static final int SET_TYPE_THREE = 3;

    /**
     * Created empty by initSp; nothing else in this class reads or fills it.
     */
    public List<TextView> textViewList;

    /**
     * The unlocked null test skips the lock once the instance exists, and the second test inside
     * the lock keeps two threads that both saw null from each creating one.
     */
    public static SetUtil getInstance() {
        if (instance == null) {
            synchronized (SetUtil.class) {
                if (instance == null) {
                    instance = new SetUtil();
                }
            }
        }
        return instance;
    }

    public void initSp(Context mContext) {
        this.mContext = mContext;
        textViewList = new ArrayList<>();
        sp = mContext.getSharedPreferences("SetType", Context.MODE_PRIVATE);
        // isF defaults to true when the key is absent, so only a preferences file that has never
        // stored the flag takes the first-run branch.
        boolean isF = sp.getBoolean("isF", true);
        if (isF) {
            ExperimentAttr experimentAttr=new ExperimentAttr();
            experimentAttr.setExperiment_name("Project");
            experimentAttr.setResolution_sign(SET_TYPE_TWO);
            experimentAttr.setGaze_ratio(60);
            // Records the default project in the database with resolution code 2 and gaze ratio
            // 60, matching the values saved below.
            GreenDaoUtil.getInstance().insertToExperimentAttrTable(experimentAttr);
            String path =FileUtil.getExternalPath(mContext);
            File file = new File(path+"/SiB_project/Project");
            if (!file.exists()) {
                file.mkdirs();
            }
            sp.edit();
            SharedPreferences.Editor ed = sp.edit();
            save("projectName", "Project");
            save("hzMode", 60);
            save("resulotion", 2);
            save("darkMode", 0);
            // The first-run flag goes through the separate editor ed, so it is stored only when
            // ed.commit runs below, after every default has been saved.
            ed.putBoolean("isF", false);
            save("username", "Guest");
            ed.commit();
            MyApplication.isFirstInstall=true;
        }
    }

    /**
     * Commits on each call. A value of a type other than Integer, String, Boolean or Long writes
     * nothing, though the empty edit is still committed.
     */
    public void save(String key, Object object) {
        //获取编辑器
        edit = sp.edit();
        if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);
        } else if (object instanceof String) {
            edit.putString(key, String.valueOf(object));
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);
        }
        edit.commit();
    }

    public void saveSetType(int hzMode, int resulotion) {
        //获取编辑器
        edit = sp.edit();
        edit.putInt("hzMode", hzMode);
        edit.putInt("resulotion", resulotion);
        edit.commit();
    }

    /**
     * Returns 0 when the key is missing, which matches darkMode's indoor code but no hzMode or
     * resolution code.
     */
    public int getSetType(String key) {
        return sp.getInt(key, 0);
    }

    /**
     * Maps a stored code to a localized label for hzMode (60 or 30), darkMode (0 to 2) or
     * resolution (1 to 3). Any other key or value gives null. Needs initSp to have set mContext.
     */
    public String getSetTypeName(String key) {
        int type = getSetType(key);
        Log.e("SetUtil","key:"+key+",value:"+type);
        String name = null;
        if (key.equals("hzMode")) {
            switch (type) {
                case 60:
                    name = mContext.getString(R.string.frequencyTextMax);
                    break;
                case 30:
                    name = mContext.getString(R.string.frequencyTextMin);
                    break;
            }
        } else if (key.equals("darkMode")) {
            switch (type) {
                case 0:
                    name = mContext.getString(R.string.indoor);
                    break;
                case 1:
                    name = mContext.getString(R.string.outdoor);
                    break;
                case 2:
                    name = mContext.getString(R.string.darkness);
                    break;
            }
        } else if (key.equals("resulotion")) {
            switch (type) {
                case SET_TYPE_ONE:
                    name = mContext.getString(R.string.cameraMaxText);
                    break;
                case SET_TYPE_TWO:
                    name = mContext.getString(R.string.cameraMedianText);
                    break;
                case SET_TYPE_THREE:
                    name = mContext.getString(R.string.cameraMinText);
                    break;
            }
        }
        return name;
    }

    public String getOtherMessage(String key) {
        return sp.getString(key,"");
    }

    public long getLong(String key) {
        return sp.getLong(key,0);
    }

    /**
     * Full capture size and frame rate for the stored resolution code, wrapped as a one-entry
     * pixel list. Code 2, the first-run default, yields 1280x720 at 30 fps, and an unknown code
     * yields 0x0 at 0 fps.
     */
    public Data getPixel() {
        int setType = SetUtil.getInstance().getSetType("resulotion");
        int width = 0;
        int height = 0;
        int videoFps = 0;
        if (setType == SetUtil.SET_TYPE_ONE) {
            width = 1280;
            height = 960;
            videoFps = 15;
        } else if (setType == SetUtil.SET_TYPE_TWO) {
            width = 1280;
            height = 720;
            videoFps = 30;
        } else if (setType == SetUtil.SET_TYPE_THREE) {
            width = 800;
            height = 600;
            videoFps = 30;
        }
        Data data=new Data();
        List<Data.Pixel> list=new ArrayList<>();
        list.add(new Data.Pixel(width,height));
        data.setPixelList(list);
        data.setVideo_fps(videoFps);
        return data;
    }

    /**
     * Same mapping for the compressed stream. Codes 1 and 2 give half the full size (640x480,
     * 640x360), code 3 stays 800x600, every known code gives 15 fps, and an unknown code gives 0x0
     * at 0 fps.
     */
    public Data getCompressPixel() {
        int setType = SetUtil.getInstance().getSetType("resulotion");
        int width = 0;
        int height = 0;
        int videoFps = 0;
        if (setType == SetUtil.SET_TYPE_ONE) {
            width = 640;
            height = 480;
            videoFps = 15;
        } else if (setType == SetUtil.SET_TYPE_TWO) {
            width = 640;
            height = 360;
            videoFps = 15;
        } else if (setType == SetUtil.SET_TYPE_THREE) {
            width = 800;
            height = 600;
            videoFps = 15;
        }
        Data data=new Data();
        List<Data.Pixel> list=new ArrayList<>();
        list.add(new Data.Pixel(width,height));
        data.setPixelList(list);
        data.setVideo_fps(videoFps);
        return data;
    }
}
