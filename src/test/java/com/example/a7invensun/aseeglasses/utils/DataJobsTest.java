/*
 * Checks the data layer on a Robolectric application whose MyApplication start-up has already
 * written its first-run settings, database rows and folders. Before each test, setUp fetches the
 * application and the GreenDaoUtil singleton and gives the device mounted storage with write
 * permission. After each test, endProcess calls AppProcess.end. Each test drives GreenDaoUtil,
 * SetUtil, FileUtil or ProjectInfoUtils directly and reads the results back through those classes,
 * SharedPreferences or the file system. Two private helpers build ExperimentAttr rows and turn a
 * query result into a list of names.
 */
package com.example.a7invensun.aseeglasses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.a7invensun.aseeglasses.AppProcess;
import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.example.a7invensun.aseeglasses.MyApplication;
import com.example.a7invensun.aseeglasses.ProjectUnifiedInfo;
import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;
import com.example.a7invensun.aseeglasses.utils.file.ProjectInfoUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The data layer as MyApplication.onCreate sets it up (GreenDaoUtil.init, SharedPUtils.init,
 * SetUtil.initSp on a first run), on Robolectric's temp external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DataJobsTest {
    /**
     * Application under test, fetched again before every test.
     */
    private Application app;
    /**
     * Database singleton shared by all tests; rows written by start-up are already in it when a
     * test begins.
     */
    private GreenDaoUtil db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = GreenDaoUtil.getInstance();
        // The device's part: storage mounted, and the user granted the permission MainActivity asks for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void endProcess() {
        // Runs after every test, whether it passed or failed.
        AppProcess.end();
    }

    @Test
    public void settings() {
        SetUtil set = SetUtil.getInstance();
        // First-run defaults: project "Project", user "Guest", 60 for hzMode and 2 for resulotion.
        assertEquals("Project", set.getOtherMessage("projectName"));
        assertEquals("Guest", set.getOtherMessage("username"));
        assertEquals(60, set.getSetType("hzMode"));
        assertEquals(2, set.getSetType("resulotion"));
        assertEquals(app.getString(R.string.indoor), set.getSetTypeName("darkMode"));
        // The flag is read with a default of true, so false shows that start-up really wrote it.
        assertFalse(app.getSharedPreferences("SetType", 0).getBoolean("isF", true));
        // The default project also gets its own table row, holding the same 60 and 2, and its own
        // folder.
        ExperimentAttr project = db.queryFromExperimentAttrTable("Project");
        assertEquals(60, project.getGaze_ratio());
        assertEquals(2, project.getResolution_sign());
        assertTrue(new File(FileUtil.getExternalPath(app), "SiB_project/Project").isDirectory());
        // An empty default is used here, so a missing calibration key would fail these two checks.
        assertFalse(app.getSharedPreferences("calibrationUserData", 0).getString("Default_left", "").isEmpty());
        assertFalse(app.getSharedPreferences("calibrationUserData", 0).getString("Default_right", "").isEmpty());

        // After saveSetType(30, 3), hzMode reads 30 and resolution sign 3 names the camera's
        // minimum size; darkMode 2 maps to the darkness text.
        set.saveSetType(30, 3);
        set.save("darkMode", 2);
        assertEquals(30, set.getSetType("hzMode"));
        assertEquals(app.getString(R.string.frequencyTextMin), set.getSetTypeName("hzMode"));
        assertEquals(app.getString(R.string.cameraMinText), set.getSetTypeName("resulotion"));
        assertEquals(app.getString(R.string.darkness), set.getSetTypeName("darkMode"));
        // Each row is resolution sign, width, height and video fps as getPixel reports them; for
        // example, sign 2 gives 1280 by 720 at 30 fps.
        int[][] pixels = {{1, 1280, 960, 15}, {2, 1280, 720, 30}, {3, 800, 600, 30}};
        for (int[] p : pixels) {
            set.save("resulotion", p[0]);
            Data data = set.getPixel();
            assertEquals(p[1], data.getPixelList().get(0).getWidth());
            assertEquals(p[2], data.getPixelList().get(0).getHeight());
            assertEquals(p[3], data.getVideo_fps());
        }
    }

    @Test
    public void projects() {
        // The query lists rows in insertion order, so P2 follows the default Project.
        db.insertToExperimentAttrTable(project("P2", 30, 3));
        assertEquals("[Project, P2]", names(db.queryFromExperimentAttrTable()));
        // Switching to a project inserts a fresh row under its name (ProjectActivity.resetTest).
        db.insertToExperimentAttrTable(project("P2", 60, 1));
        // A second insert under the same name leaves one P2 row, and that row holds the newer 60
        // and 1.
        assertEquals("[Project, P2]", names(db.queryFromExperimentAttrTable()));
        ExperimentAttr p2 = db.queryFromExperimentAttrTable("P2");
        assertEquals(60, p2.getGaze_ratio());
        assertEquals(1, p2.getResolution_sign());
        db.deleteFromExperimentAttr(p2);
        assertEquals("[Project]", names(db.queryFromExperimentAttrTable()));
        // deleteAll also removes the default project's row.
        db.deleteAllFromExperimentAttr();
        assertTrue(db.queryFromExperimentAttrTable().isEmpty());
    }

    @Test
    public void participantsAndAttributes() {
        // The current project, P, is what queryFromAttrNameTable and queryFronContentTable read
        // further down.
        SetUtil.getInstance().save("projectName", "P");
        // alice is inserted twice for P and once for Q; only P's users are read back.
        for (String[] u : new String[][]{{"alice", "P"}, {"bob", "P"}, {"alice", "Q"}, {"alice", "P"}}) {
            UserEntity user = new UserEntity();
            user.setName(u[0]);
            user.setExperiment_name(u[1]);
            db.insertToUserTable(user);
        }
        // alice's age in P is written first as 20 and then as 21, and the result holds 21, so a
        // repeat of user, project and attribute replaces the value; Q's 99 stays separate.
        for (String[] a : new String[][]{{"alice", "P", "age", "20"}, {"alice", "P", "sex", "F"},
                {"alice", "Q", "age", "99"}, {"bob", "P", "age", "30"}, {"alice", "P", "age", "21"}}) {
            db.chooseInsertToNameTable(new NameEntity(null, a[0], a[1], a[2], a[3]));
        }
        AttributeNameEntity age = new AttributeNameEntity(null, "age", "P");
        db.chooseInsertToAttrName(age);
        db.chooseInsertToAttrName(new AttributeNameEntity(null, "age", "Q"));
        for (String[] c : new String[][]{{"20", "P"}, {"21", "P"}, {"99", "Q"}}) {
            db.chooseInsertToContent(new ContentEntity(null, c[0], "age", c[1]));
        }

        Map<String, Map<String, String>> users = new HashMap<>();
        for (UserEntity user : db.queryFromUserTable("P")) {
            Map<String, String> attrs = new HashMap<>();
            for (NameEntity n : user.getContentEntity()) {
                attrs.put(n.getAttribute_name(), n.getContent());
            }
            users.put(user.getName(), attrs);
        }
        // The expected text depends on HashMap's iteration order for these keys.
        assertEquals("{bob={age=30}, alice={sex=F, age=21}}", users.toString());
        List<AttributeNameEntity> attributes = db.queryFromAttrNameTable();
        assertEquals(1, attributes.size());
        List<String> contents = new ArrayList<>();
        // Only P's age values, 20 and 21, hang off the attribute; Q's 99 does not.
        for (ContentEntity c : attributes.get(0).getContentEntity()) {
            contents.add(c.getContent());
        }
        assertEquals("[20, 21]", contents.toString());
        // The count is 2, not 3, so Q's content is left out.
        assertEquals(2, db.queryFronContentTable("age").size());

        // Deletes alice's values in P only; her row in Q survives.
        db.deleteFromNameTableByUser("P", "alice");
        assertTrue(db.queryFromNameTable("alice", "P").isEmpty());
        assertEquals(1, db.queryFromNameTable("alice", "Q").size());
    }

    @Test
    public void records() {
        // Arguments are id (null, so the database assigns one), participant, start time, duration,
        // save path and project.
        RecordEntity p = new RecordEntity(null, "alice", "2024-01-01 10:00", "00 : 00 : 05", "SiB_project/P/alice_1", "P");
        db.insertToRecordTable(p);
        db.insertToRecordTable(new RecordEntity(null, "bob", "2024-01-01 11:00", "00 : 00 : 07", "SiB_project/Q/bob_1", "Q"));
        // Filtering by project returns only P's record; the no-argument query below returns every
        // project's records.
        List<RecordEntity> list = db.queryFromRecordTable("P");
        assertEquals(1, list.size());
        assertEquals("SiB_project/P/alice_1", list.get(0).getSavePath());
        db.deleteFromRecordTable(list.get(0));
        assertTrue(db.queryFromRecordTable("P").isEmpty());
        assertEquals(1, db.queryFromRecordTable().size());
    }

    @Test
    public void projectFolders() throws Exception {
        // Each row is resolution sign, then the front width, height and fps written to info.json;
        // the heights 736 and 608 differ from getPixel's 720 and 600.
        int[][] sizes = {{1, 1280, 960, 15}, {2, 1280, 736, 30}, {3, 896, 608, 30}};
        File dir = new File(FileUtil.getExternalPath(app), "SiB_project/P2");
        for (int[] s : sizes) {
            // The same folder is reused each pass, so info.json is rewritten and holds the latest
            // sign's values.
            ProjectInfoUtils.newProjectFileInfo(app, "P2", s[0], 30);
            ProjectUnifiedInfo info = new Gson().fromJson(new FileReader(new File(dir, "info.json")), ProjectUnifiedInfo.class);
            assertEquals("P2", info.getProjectName());
            assertEquals(s[1], info.getF_image_width());
            assertEquals(s[2], info.getF_image_height());
            assertEquals(s[3], info.getF_frames());
            assertEquals(30, info.getB_frames());
        }
        // Removes P2's folder only; the default project's folder must remain.
        assertTrue(FileUtil.deletefile(app, "SiB_project/P2"));
        assertFalse(dir.exists());
        assertTrue(new File(FileUtil.getExternalPath(app), "SiB_project/Project").isDirectory());
    }

    @Test
    public void rulesForMissingProjectAndStorage() throws Exception {
        // A missing project gives null for the single-row query and empty lists for the list
        // queries.
        assertNull(db.queryFromExperimentAttrTable("missing"));
        assertTrue(db.queryFromRecordTable("missing").isEmpty());
        assertTrue(db.queryFromUserTable("missing").isEmpty());
        // queryFromAttrNameTable takes the current project from settings, so pointing it at
        // "missing" empties the result.
        SetUtil.getInstance().save("projectName", "missing");
        assertTrue(db.queryFromAttrNameTable().isEmpty());

        // A size so large that no free space can match it.
        long tooMuch = Long.MAX_VALUE / (1024 * 1024);
        try {
            FileUtil.createFile(app, false, "SiB_project/P", "a.json", tooMuch);
            fail();
        } catch (FileUtil.DirHasNoFreeSpaceException expected) {
        }
        // With storage removed, even a size of 1 fails with the not-mounted exception.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            FileUtil.createFile(app, false, "SiB_project/P", "a.json", 1);
            fail();
        } catch (FileUtil.NoExternalStorageMountedException expected) {
        }
        // Storage is still removed here and permission is now denied as well; newProjectFileInfo
        // returns without throwing and makes no folder.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectInfoUtils.newProjectFileInfo(app, "P3", 2, 60);
        assertFalse(new File(FileUtil.getExternalPath(app), "SiB_project/P3").exists());
    }

    /**
     * Builds an unsaved project row with name, gaze ratio and resolution sign.
     */
    private static ExperimentAttr project(String name, int hz, int resolution) {
        ExperimentAttr attr = new ExperimentAttr();
        attr.setExperiment_name(name);
        attr.setGaze_ratio(hz);
        attr.setResolution_sign(resolution);
        return attr;
    }

    /**
     * Project names in query order, as a list string such as "[Project, P2]".
     */
    private static String names(List<ExperimentAttr> list) {
        List<String> names = new ArrayList<>();
        for (ExperimentAttr attr : list) {
            names.add(attr.getExperiment_name());
        }
        return names.toString();
    }
}
