package com.selreno.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** SDK log calls go to logcat only; nothing is written to shared external storage. */
    @Test
    public void logCallsWriteNoFileToExternalStorage() {
        LogUtil.d("gaze 0.5,0.5");
        LogUtil.e("calibration failed");
        assertFalse(new File(ReflectionHelpers.<String>getStaticField(LogUtil.class, "basePath")).exists());
    }

    /** A file written as the class docs show, with spaces around '=', is read by its plain key. */
    @Test
    public void iniValueWithSpacesAroundEqualsIsFound() throws Exception {
        IniParser parser = IniParser.readFromInputStream(new ByteArrayInputStream(
                "[airSec]\nmvKey0 = mvVal1\n".getBytes("UTF-8")));
        assertEquals("mvVal1", parser.getValue("airSec", "mvKey0"));
    }
}
