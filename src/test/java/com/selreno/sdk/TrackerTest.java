/*
 * Robolectric tests that drive Tracker through licence check, calibration, tracking and camera
 * streaming. Each test gets a fresh Tracker on the test Application, builds USB devices into the
 * shadow UsbManager with attach, and releases the tracker afterwards. The dongle check is either
 * left to refuse, or skipped by calling the tracker's verifyCallBack with 0 so later steps can
 * run. Callbacks from calibration, cameras and gaze arrive on other threads, so those tests
 * collect results in concurrent containers and wait on latches with a five-second limit.
 */
package com.selreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;

import com.selreno.sdk.callback.CalibrationStatusCallback;
import com.selreno.sdk.tools.EncryptionCheckNative;
import com.selreno.sdk.tools.UsbMonitorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;
    private Tracker tracker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static singleton before constructing the Tracker keeps devices or state
        // held by an earlier test's monitor from carrying into this test.
        ReflectionHelpers.setStaticField(UsbMonitorManager.class, "INSTANCE", null);
        tracker = new Tracker(app);
    }

    @After
    public void tearDown() {
        // Release runs after every test; initAfterReleaseRunsTheDongleCheckAgain shows that a
        // released tracker can be initialised again.
        tracker.release();
    }

    /** The glasses' part: a USB device with one interface of two endpoints, permission granted. */
    public static UsbDevice attach(Context context, String name, int productId) {
        // Interface 0, alternate setting 0, class 3 (HID in the USB standard), subclass and
        // protocol 0.
        UsbInterface usbInterface = new UsbInterface(0, 0, "hid", 3, 0, 0);
        // 0x81 has the direction bit set, so it is IN endpoint 1, and 0x01 is OUT endpoint 1; type
        // 2 is bulk, with 64-byte packets.
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        // Every device gets vendor id 1155, and productId is what tells the parts apart: 9328 is
        // the dongle in these tests, and 9312 and 9232 are the cameras.
        UsbDevice device = new UsbDevice.Builder(name, 1155, productId, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[]{configuration}, "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "sn";
                    }
                });
        ShadowUsbManager usb = shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));
        // Passing true grants permission up front, so no permission request is needed for the
        // device.
        usb.addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Licence check: the dongle is read, the check refuses, and native init is never reached. */
    @Test
    public void dongleRefusalEndsInitInFailure() {
        attach(app, "/dev/bus/usb/001/004", 9328);
        final List<Integer> failures = new ArrayList<>();
        // A one-element array lets the anonymous callback record success, since locals captured by
        // it must be effectively final.
        final boolean[] success = {false};
        tracker.init(new OnInitCallBack() {
            @Override
            public void onInitSuccess() {
                success[0] = true;
            }

            @Override
            public void onInitFailure(int errorCode) {
                failures.add(errorCode);
            }
        });
        // Exactly one failure with a negative code, and no success call, means init reported once
        // and stopped there.
        assertEquals(1, failures.size());
        assertTrue(failures.get(0) < 0);
        assertFalse(success[0]);
        // The state stays NONE_INIT, so a refused check leaves the tracker uninitialised.
        assertEquals(tracker.NONE_INIT, tracker.getCurrentState());
    }

    /** Release, then init again on the same tracker: the dongle check runs again and reports. */
    @Test
    public void initAfterReleaseRunsTheDongleCheckAgain() {
        attach(app, "/dev/bus/usb/001/004", 9328);
        final List<Integer> failures = new ArrayList<>();
        OnInitCallBack callBack = new OnInitCallBack() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailure(int errorCode) {
                failures.add(errorCode);
            }
        };
        tracker.init(callBack);
        tracker.release();
        tracker.init(callBack);
        // Two failures show the second init ran the check again instead of reusing the first
        // result.
        assertEquals(2, failures.size());
    }

    /** An app that targets Android 14 registers the USB receiver as the platform asks. */
    @Test
    public void dongleCheckRunsInAnAppTargetingAndroid14() {
        attach(app, "/dev/bus/usb/001/004", 9328);
        // With target 34 and this property, Robolectric checks receiver export flags the way
        // Android 14 does, so a receiver registered without one would throw instead of init
        // reporting a failure.
        app.getApplicationInfo().targetSdkVersion = 34;
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        final List<Integer> failures = new ArrayList<>();
        try {
            tracker.init(new OnInitCallBack() {
                @Override
                public void onInitSuccess() {
                }

                @Override
                public void onInitFailure(int errorCode) {
                    failures.add(errorCode);
                }
            });
        } finally {
            // The property is cleared in finally so later tests do not run with the check on, even
            // if init throws.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertEquals(1, failures.size());
    }

    /** Starts behind the dongle check: the test calls the step a passed check calls, with code 0. */
    private void passedDongleCheck() {
        final boolean[] success = {false};
        tracker.init(new OnInitCallBack() {
            @Override
            public void onInitSuccess() {
                success[0] = true;
            }

            @Override
            public void onInitFailure(int errorCode) {
            }
        });
        // verifyCallBack is private, so it is read by reflection; calling it with 0 stands for a
        // check that passed.
        EncryptionCheckNative.OnEncryptionDogVerify verify = ReflectionHelpers.getField(tracker, "verifyCallBack");
        verify.onVerifyCompleted(0);
        // The assertion right after the call requires onInitSuccess to be called during
        // onVerifyCompleted itself.
        assertTrue(success[0]);
    }

    @Test
    public void calibrationStoresCoefficientsAndTrackingStarts() throws Exception {
        passedDongleCheck();
        // The prefix set here becomes the start of the saved keys: "proj_user_left" and
        // "proj_user_right" below.
        tracker.currentUserKey("proj_user_");
        assertEquals(0, tracker.startCalibration(1, "user"));
        // A copy-on-write list lets the callback thread add entries while the test thread reads
        // them safely.
        final List<Integer> finished = new CopyOnWriteArrayList<>();
        final int[] percent = {0};
        final CountDownLatch done = new CountDownLatch(1);
        assertEquals(0, tracker.calibrationPoint(1, 0.5f, 0.5f, new CalibrationStatusCallback() {
            @Override
            public void onCalProcess(int pointNumber, int p) {
                percent[0] = Math.max(percent[0], p); // the two eyes report from their own threads
            }

            @Override
            public void onFinishCalPoint(int pointNumber, int returnCode) {
                finished.add(returnCode);
                done.countDown();
            }
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The largest progress value seen must reach 100, whichever eye reported it last.
        assertEquals(100, percent[0]);
        assertEquals(1, finished.size());
        assertEquals(0, (int) finished.get(0));

        assertEquals(0, tracker.completeCali());
        // completeCali has written both eyes' coefficients as non-empty Base64 strings and added
        // "user" to the calibratedUsers set in the "calibrationUserData" preferences.
        SharedPreferences sp = app.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE);
        assertTrue(Base64.decode(sp.getString("proj_user_left", ""), Base64.DEFAULT).length > 0);
        assertTrue(Base64.decode(sp.getString("proj_user_right", ""), Base64.DEFAULT).length > 0);
        assertTrue(sp.getStringSet("calibratedUsers", null).contains("user"));
        assertEquals(tracker.TRACKING, tracker.getCurrentState());
    }

    /** Right-eye-only glasses: calibration saves a right code only, and tracking starts on it. */
    @Test
    public void rightEyeOnlyCalibrationStartsTracking() throws Exception {
        passedDongleCheck();
        // The field is set after init, so the single-right-eye type is in force when calibration
        // starts.
        tracker.mCameraType = ASeeTracker.CAMERA_TYPE_SINGLE_RIGHT_EYE;
        tracker.currentUserKey("proj_user_");
        assertEquals(0, tracker.startCalibration(1, "user"));
        final CountDownLatch done = new CountDownLatch(1);
        assertEquals(0, tracker.calibrationPoint(1, 0.5f, 0.5f, new CalibrationStatusCallback() {
            @Override
            public void onCalProcess(int pointNumber, int p) {
            }

            @Override
            public void onFinishCalPoint(int pointNumber, int returnCode) {
                done.countDown();
            }
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(0, tracker.completeCali());
        assertEquals(tracker.TRACKING, tracker.getCurrentState());
        // Calling startTracking again while already TRACKING still returns 0.
        assertEquals(0, tracker.startTracking("user"));
    }

    @Test
    public void camerasConnectAndDeliverFramesAndGaze() throws Exception {
        attach(app, "/dev/bus/usb/001/002", 9312);
        // Two cameras are attached before the check passes, so both can be found when startCamera
        // runs.
        attach(app, "/dev/bus/usb/001/003", 9232);
        passedDongleCheck();
        final List<String> connected = new CopyOnWriteArrayList<>();
        final CountDownLatch both = new CountDownLatch(2);
        tracker.startCamera(new CameraAdapter() {
            @Override
            public void onConnectSuccess(boolean isBack, boolean isFront) {
                connected.add(isFront ? "front" : "back");
                both.countDown();
            }
        }, 640, 480, 1, 15, 30);
        assertTrue(both.await(5, TimeUnit.SECONDS));
        // Front connects before back; the order of the recorded list is part of the assertion.
        assertEquals("[front, back]", connected.toString());

        // A concurrent set is used because image callbacks come from camera threads.
        final Set<Integer> types = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<Integer, Boolean>());
        final CountDownLatch gaze = new CountDownLatch(1);
        final EyeData[] data = {null};
        tracker.subscribeCameraImage(17);
        tracker.setImageCallback(new ImageCallback() {
            @Override
            public void onImage(int code, byte[] image, int width, int height, long timestamp) {
                types.add(code);
            }
        });
        tracker.setEyeGazeCallback(640, 480, new EyeDataCallback() {
            @Override
            public void onEyeData(EyeData eyeData) {
                data[0] = eyeData;
                gaze.countDown();
            }
        });
        // Idling the main looper runs work that the subscribe and callback setters posted there,
        // before tracking starts.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.currentUserKey("proj_user_");
        // commit writes synchronously, so the "Default_" codes are stored before startTracking
        // runs.
        app.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE).edit()
                .putString("Default_left", Base64.encodeToString(new byte[]{1, 2}, Base64.DEFAULT))
                .putString("Default_right", Base64.encodeToString(new byte[]{3, 4}, Base64.DEFAULT)).commit();
        assertEquals(0, tracker.startTracking("user"));
        assertTrue(gaze.await(5, TimeUnit.SECONDS));
        assertNotNull(data[0].getRecomGaze().getGazePoint());
        // Polls every 20 ms for at most 250 rounds, about five seconds, until image codes 1, 2 and
        // 10 have all arrived.
        for (int i = 0; i < 250 && !(types.contains(1) && types.contains(2) && types.contains(10)); i++) Thread.sleep(20);
        // The set's contents are the failure message, showing which codes were missing.
        assertTrue(types.toString(), types.contains(1) && types.contains(2) && types.contains(10));
    }

    /**
     * Empty bodies for every other callback, so a test overrides only onConnectSuccess; the class
     * is abstract because that method is left to the subclass.
     */
    abstract static class CameraAdapter implements CameraCallback {
        public void onAttached() {
        }

        public void onDetached(boolean isFront) {
        }

        public void onConnectNotFound() {
        }

        public void onConnectFail(boolean isBusy, int code, boolean isFront) {
        }

        public void onCancel() {
        }

        public void onPermitRefuse(int vendorId) {
        }

        public void onDisconnectSuccess(boolean isFront) {
        }

        public void onDisconnectNotFound() {
        }

        public void onDisconnectFail(boolean isFront, int code) {
        }
    }
}
