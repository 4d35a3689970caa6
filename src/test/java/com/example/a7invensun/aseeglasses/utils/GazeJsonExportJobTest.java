/*
 * Checks the gaze JSON file that DatabaseFiletoJsonUtil writes for a recording. writeJsonHead, any
 * number of writeJsonBody calls and writeJsonEnd, in that order, yield a four-element array:
 * attributes, user, EyeData samples and the Data trailer. The record helper runs that sequence and
 * waits while RecordActivity.writeJsonRunning is set before parsing the file. The static
 * GlobalField.localTestStartTs and userName choose the file and the participant, so each test sets
 * them before writing.
 */
package com.example.a7invensun.aseeglasses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.example.a7invensun.aseeglasses.AppProcess;
import com.example.a7invensun.aseeglasses.MyApplication;
import com.example.a7invensun.aseeglasses.RecordActivity;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.EyeToJson;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * The gaze JSON of a recording as RecordActivity drives DatabaseFiletoJsonUtil: a header with the
 * project's attributes and the participant's values from the database, one element per gaze
 * sample, and the Data trailer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class GazeJsonExportJobTest {

    @After
    public void endProcess() {
        // Runs after every test.
        AppProcess.end();
    }

    /**
     * Writes one whole recording with the given number of samples and returns the parsed file.
     */
    private JsonArray record(DatabaseFiletoJsonUtil json, String ts, int samples) throws Exception {
        // The timestamp names both the recording's folder and its file.
        GlobalField.localTestStartTs = ts;
        json.writeJsonHead("alice", "SiB_project");
        for (int i = 0; i < samples; i++) {
            EyeToJson sample = new EyeToJson();
            // Each sample's timestamp is its index, so sample order can be checked.
            sample.setTimestmp(i);
            json.writeJsonBody(sample);
        }
        Data data = new Data();
        // Data is given an empty pixel list.
        data.setPixelList(new ArrayList<>());
        json.writeJsonEnd(data);
        // Waits up to 2 s, 100 times 20 ms, while the writer's background work still runs.
        for (int i = 0; i < 100 && RecordActivity.writeJsonRunning; i++) {
            Thread.sleep(20);
        }
        // The file lands under Project, the default project, although writeJsonHead is passed only
        // SiB_project.
        File file = new File(FileUtil.getExternalPath(RuntimeEnvironment.getApplication()),
                "SiB_project/Project/alice_" + ts + "/alice_" + ts + ".json");
        return JsonParser.parseReader(new FileReader(file)).getAsJsonArray();
    }

    @Test
    public void recordingsJsonHoldsTheProjectParticipantAndSamples() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GreenDaoUtil db = GreenDaoUtil.getInstance();
        // The project has attribute age with values 20 and 30; alice's value is 30.
        db.chooseInsertToAttrName(new AttributeNameEntity(null, "age", "Project"));
        db.chooseInsertToContent(new ContentEntity(null, "20", "age", "Project"));
        db.chooseInsertToContent(new ContentEntity(null, "30", "age", "Project"));
        db.chooseInsertToNameTable(new NameEntity(null, "alice", "Project", "age", "30"));
        GlobalField.userName = "alice";
        DatabaseFiletoJsonUtil json = new DatabaseFiletoJsonUtil(app);

        JsonArray file = record(json, "240101100000", 2);
        // The header lists each attribute with all of its values, followed by the user element
        // holding the participant label key and alice's own values.
        assertEquals("{\"Attribute\":[{\"age\":[\"20\",\"30\"]}]}", file.get(0).toString());
        assertEquals("{\"User\":[{\"参试者\":\"alice\",\"age\":\"30\"}]}", file.get(1).toString());
        JsonArray samples = file.get(2).getAsJsonObject().getAsJsonArray("EyeData");
        assertEquals(2, samples.size());
        assertEquals(1, samples.get(1).getAsJsonObject().get("timestmp").getAsInt());
        // 60, although the test never sets gaze_fps on Data; it matches the default hzMode
        // setting.
        assertEquals(60, file.get(3).getAsJsonObject().getAsJsonObject("Data").get("gaze_fps").getAsInt());

        // a recording stopped before any sample still closes as JSON, in its own file
        file = record(json, "240101100100", 0);
        // Still four elements, with an empty EyeData array.
        assertEquals(4, file.size());
        assertTrue(file.get(2).getAsJsonObject().getAsJsonArray("EyeData").isEmpty());
    }

    @Test
    public void recordingStoppedWhileTheDiskIsBehindClosesItsOwnFileAndTheNextOneToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlobalField.userName = "alice";
        DatabaseFiletoJsonUtil json = new DatabaseFiletoJsonUtil(app);
        // The writer's own executor; a task queued on it holds back every later write until it is
        // released.
        ExecutorService disk = ReflectionHelpers.getField(json, "mExecutor");
        CountDownLatch behind = new CountDownLatch(1);

        GlobalField.localTestStartTs = "240101110000";
        json.writeJsonHead("alice", "SiB_project");
        // a slow disk: the first recording's sample and end still wait when the next one starts
        disk.execute(() -> {
            try {
                behind.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        json.writeJsonBody(new EyeToJson());
        Data data = new Data();
        data.setPixelList(new ArrayList<>());
        json.writeJsonEnd(data);
        // The second recording starts while the first one's sample and end are still waiting.
        GlobalField.localTestStartTs = "240101110100";
        json.writeJsonHead("alice", "SiB_project");
        // The disk is released only after the second head has been issued.
        behind.countDown();
        json.writeJsonBody(new EyeToJson());
        json.writeJsonEnd(data);
        for (int i = 0; i < 100 && RecordActivity.writeJsonRunning; i++) {
            Thread.sleep(20);
        }
        // Each file must hold four elements and exactly one sample, so the first recording's late
        // writes went to its own file.
        for (String ts : new String[]{"240101110000", "240101110100"}) {
            File file = new File(FileUtil.getExternalPath(app), "SiB_project/Project/alice_" + ts + "/alice_" + ts + ".json");
            JsonArray recording = JsonParser.parseReader(new FileReader(file)).getAsJsonArray();
            assertEquals(4, recording.size());
            assertEquals(1, recording.get(2).getAsJsonObject().getAsJsonArray("EyeData").size());
        }
    }

    @Test
    public void recordingWhoseFileCannotBeMadeIsNotLeftWriting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With permission denied, the recording's file cannot be made.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlobalField.userName = "alice";
        GlobalField.localTestStartTs = "240101120000";
        DatabaseFiletoJsonUtil json = new DatabaseFiletoJsonUtil(app);

        json.writeJsonHead("alice", "SiB_project");
        // After the failed head, the running flag is clear, so waits on it like the ones above end
        // at once.
        assertFalse(RecordActivity.writeJsonRunning);
    }
}
