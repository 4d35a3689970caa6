/*
 * Writes one recording to a JSON file in three stages that run in call order on a single-thread
 * executor. A header opens the file and writes "[{Attribute…},{User…},{\"EyeData\":[". Each body
 * adds an eye-data object. The end closes the array, appends {"Data":…} and closes the streams.
 * The whole file reads [{Attribute},{User},{"EyeData":[b1,b2]},{"Data":{…}}]. Callers must write a
 * header before any body or end. The open writer, file fields, onlyHasHeader and the static
 * RecordActivity.writeJsonRunning flag are shared between caller threads and the executor.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.example.a7invensun.aseeglasses.RecordActivity;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.EyeToJson;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseFiletoJsonUtil {

    private Context mContext;
    private Gson gson;
    private Map<String ,Data> dataMap;


    /**
     * Set from GlobalField when a header opens a file; it names local files and is cleared when
     * that file's end completes.
     */
    String testStartTime;
    String fileName;

    /**
     * 单线程池
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static final String TAG = "Asapp_FiletoJsonUtil";
    /**
     * Stage codes passed to exportDataToJson: -1 opens the file, 0 appends and 1 appends and
     * closes.
     */
    private final int writeHeader  = -1;
    private final int writeBody = 0;
    private final int writeEnd = 1;

    /**
     * Chosen at the next header: false builds a path under rootPath, the project setting and
     * user_time; true uses the names from setRemoteInfo.
     */
    private boolean isRemote = false;

    /**
     * True between writeJsonHead and the first writeJsonBody, so that first body carries no
     * leading comma.
     */
    private boolean onlyHasHeader = false;

    /**
     * json文件
     */
    File file = null;
    FileWriter fw = null;
    BufferedWriter out = null;
    /**
     * Header JSON ends with "]"; that bracket is cut off and this is appended, which leaves the
     * outer array and the EyeData array open for bodies.
     */
    String frontStr =",{\"EyeData\":[";
    String endStr = "]}]";
    /**
     * Replaced by writeJsonHead; remote files always go under RECORD_ROOT_PATH instead.
     */
    private String rootPath = Constants.RECORD_ROOT_PATH;
    private String projectName;
    private String recordName;
    public DatabaseFiletoJsonUtil(Context context) {
        mContext = context;
        gson = new Gson();
    }



    //模拟自定义的Header
    public List<Map<String,List<String>>> attributeListToJson(){
        // All attributes are merged into one map from attribute name to its content strings, and
        // the list returned holds just that map. An attribute with no content entries is never
        // added, because the put is inside the inner loop. Duplicate names keep the later list.
        List<AttributeNameEntity> list = GreenDaoUtil.getInstance().queryFromAttrNameTable();
        List<Map<String,List<String>>> attributeList = new ArrayList<>();
        Map<String,List<String>> listMap = new HashMap<>();

        for(int i = 0;i<list.size();i++){

            List<ContentEntity> contentEntity = list.get(i).getContentEntity();
            List<String> contentList = new ArrayList<>();

            for(int j = 0;j<contentEntity.size();j++){
                contentList.add(contentEntity.get(j).getContent());
                listMap.put(list.get(i).getAttribute_name(),contentList);
            }
        }

        attributeList.add(listMap);
        return attributeList;

    }

    public void setRemoteInfo(String projectName, String recordName) {
        this.projectName = projectName;
        this.recordName = recordName;
    }

    public void exportDataToJson(String jsonobject, int state){
        if(state == writeHeader){
            // Under this object's monitor, so a queued end of the previous recording cannot
            // clear the state of the file opened here; the running flag is set only once it is open.
            synchronized (this) {
                try {

                    // Both names embed this timestamp, so two headers with the same start time
                    // resolve to the same file name.
                    testStartTime = GlobalField.localTestStartTs;
                    fileName = testStartTime+".json";
                    if(!isRemote) {
                        fileName = GlobalField.userName + "_" + testStartTime + ".json";
                        file = FileUtil.createFile(mContext, false,
                                rootPath + "/" + SetUtil.getInstance().getOtherMessage(Constants.projectName) +
                                        "/" + GlobalField.userName + "_" + testStartTime, fileName, 1);
                    }else{

                        fileName = recordName+".json";
                        file = FileUtil.createFile(mContext, false, Constants.RECORD_ROOT_PATH+"/"+projectName+"/"+recordName, fileName, 1);


                    }
//                上传到媒体库
                    MediaScannerConnection.scanFile(mContext, new String[] { file.getAbsolutePath() }
                            , null, null);
                    // Opened in append mode, so if createFile returns an existing file, new chunks
                    // follow its old content.
                    fw = new FileWriter(file, true);
                    out = new BufferedWriter(fw);
                    RecordActivity.writeJsonRunning = true;
                } catch (FileUtil.NoExternalStoragePermissionException e) {
                    e.printStackTrace();
                } catch (FileUtil.NoExternalStorageMountedException e) {
                    e.printStackTrace();
                } catch (FileUtil.DirHasNoFreeSpaceException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An end with no open file is dropped before queueing. Header and body chunks are still
        // queued and are skipped in the task if no writer exists.
        if(state == writeEnd&&RecordActivity.writeJsonRunning == false){
            return;
        }
        // Each chunk goes to the writer open when it was queued, so a recording's end closes its
        // own file even after the next header has opened another one.
        final BufferedWriter writer = out;
        final FileWriter fileWriter = fw;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no file was ever opened, writer is null and every chunk is silently
                    // skipped.
                    if(writer!=null) {
                        writer.flush();
                        writer.write(jsonobject);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    // Only the end stage closes the streams, after its own chunk has been written,
                    // and clears the per-file state unless a newer header has opened another file.
                    if(state == writeEnd&&writer!=null) {

                        try {
                            writer.flush();
                            writer.close();
                            fileWriter.close();
                            synchronized (DatabaseFiletoJsonUtil.this) {
                                if (out == writer) {
                                    RecordActivity.writeJsonRunning = false;
                                    file = null;
                                    fileName = null;
                                    testStartTime = null;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

    }

    public File getJsonFile(){
        return file;
    }

    public void shutdownNow(){
        // Queued chunks that have not run are discarded and a running one is interrupted. A fresh
        // executor then takes the end record for the writer that is currently open.
        mExecutor.shutdownNow();
        mExecutor = Executors.newSingleThreadExecutor();
        writeJsonEnd(RecordActivity.data);
    }





    public String getTestStartTime(){
        // 14-digit local time, yyyyMMddHHmmss; nothing is stored.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis()));
    }

    public String  getTimeFormatAndSave(long time){

        // 12 digits with a two-digit year. The SSS variant below adds milliseconds for 17 digits.
        // Both only format the given time.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",Locale.getDefault());
        return df.format(new Date(time));
    }
    public String  getTimeSSFormatAndSave(long time){

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.getDefault());
        return df.format(new Date(time));
    }

    public void writeJsonHead(String user_name, String path){
        this.rootPath = path;
        // Gson turns the two maps into "[{\"Attribute\":[…]},{\"User\":[…]}]". Dropping the last
        // character and adding frontStr opens the EyeData array.
        Map<String,List<Map<String,List<String>>>> headerMap = new HashMap<>();//大Map
        Map<String,List<Map<String,String>>> userHeadMap = new HashMap<>();//大Map

        //Attribute
        List<Map<String,List<String>>> attributeList = attributeListToJson();

        Log.i(TAG, "createJson: "+attributeList.size());
        headerMap.put("Attribute",attributeList);

        //nameTable
        List<NameEntity> _userList = GreenDaoUtil.getInstance().queryFromNameTable(user_name, SetUtil.getInstance().getOtherMessage(Constants.projectName));
        List<Map<String,String>> userList = new ArrayList<>();

        Map<String,String> userMap = new HashMap<>();
        // With no stored rows the participant is just user_name. Otherwise the first row's name is
        // used, and every row adds its attribute name mapped to its content, a later duplicate
        // name overwriting an earlier one.
        if(_userList.size() ==0){
            userMap.put("参试者",user_name);
        }
        for(int j = 0; j<_userList.size(); j++){
            //每个User
            if(j ==0)
            {
                userMap.put("参试者",_userList.get(j).getName());
            }
            userMap.put(_userList.get(j).getAttribute_name(),_userList.get(j).getContent());

        }
        userList.add(userMap);
        userHeadMap.put("User",userList);
        List<Map> Header = new ArrayList<Map>();
        Header.add(headerMap);
        Header.add(userHeadMap);
        String JsonHeader = gson.toJson(Header);
        String Hdstr =JsonHeader.substring(0,JsonHeader.length()-1);
        String json = Hdstr+frontStr;
        exportDataToJson(json, writeHeader);
        // Set after queueing the header, on the caller's thread, so the next writeJsonBody omits
        // its comma.
        onlyHasHeader = true;
    }

    /**
     * Unlike writeJsonHead, rootPath is left unchanged, the user entry holds only the name, and
     * the first body is written in the same call.
     */
    public void writeJsonHeadNoA(String user_name, EyeToJson eyeToJson) {

        Map<String,List<Map<String,List<String>>>> headerMap = new HashMap<>();//大Map

        //Attribute
        List<Map<String,List<String>>> attributeList = attributeListToJson();

        headerMap.put("Attribute",attributeList);


        Map<String,List<Map<String,String>>> userHeadMap = new HashMap<>();//大Map
        List<Map<String,String>> userList = new ArrayList<>();
        Map<String,String> userMap = new HashMap<>();

        userMap.put("参试者",user_name);

        userList.add(userMap);
        userHeadMap.put("User",userList);

        List<Map> Header = new ArrayList<Map>();
        Header.add(headerMap);
        Header.add(userHeadMap);
        String JsonHeader = gson.toJson(Header);
        String Hdstr =JsonHeader.substring(0,JsonHeader.length()-1);
        String json = Hdstr+frontStr;

        exportDataToJson(json, writeHeader);

        // The first body is written straight after the header with no comma, and onlyHasHeader is
        // left alone, so a later writeJsonBody adds a comma.
        exportDataToJson(gson.toJson(eyeToJson),writeBody);
    }

    public void writeJsonBody(EyeToJson eyeToJson) {

        String json;
        // Every body but the first after writeJsonHead gets a leading comma. For example, bodies
        // A, B and C give "A", ",B" and ",C", so the EyeData array stays valid.
        if (onlyHasHeader){
            onlyHasHeader = false;
             json = gson.toJson(eyeToJson);
        }else {
            json = "," + gson.toJson(eyeToJson);
        }
            exportDataToJson(json, writeBody);
    }

    public void writeJsonEnd(Data data) {
        onlyHasHeader = false;
        // Mutates the caller's Data, filling gaze and video frame rates before it is serialised.
        data.setGaze_fps(SetUtil.getInstance().getSetType(Constants.hzMode));
        data.setVideo_fps(MsgUtil.FRAME);
        dataMap = new HashMap<>();
        dataMap.put("Data",data);

        String jsonObject = gson.toJson(dataMap);
        // "]}" closes EyeData and its object, then ",{\"Data\":…}]" adds the last element and
        // closes the outer array.
        String json = endStr.substring(0,endStr.length()-1)+","+jsonObject+"]";
        exportDataToJson(json, writeEnd);

    }public void writeCustomJsonEnd(Data data) {
        // Same closing JSON as writeJsonEnd, but the frame-rate fields are left as they are and
        // onlyHasHeader is not reset.
        dataMap = new HashMap<>();
        dataMap.put("Data",data);

        String jsonObject = gson.toJson(dataMap);
        String json = endStr.substring(0,endStr.length()-1)+","+jsonObject+"]";
        exportDataToJson(json, writeEnd);

    }
    public void setEnvironment(boolean isRemote){
        this.isRemote = isRemote;
    }
}
