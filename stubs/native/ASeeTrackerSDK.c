/*
 * libASeeTrackerSDK stand-in: takes the place of the eye-tracking glasses' tracker (a device)
 * so the Java side of com.selreno.sdk can run without the hardware; it holds no tracking code.
 * The dongle licence check always refuses. Started "cameras" deliver plain mid-grey frames;
 * while tracking, each eye frame also yields an EyeData with a valid gaze at the scene centre.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) Java_com_selreno_sdk_ASeeTracker_##name
#define EYE_W 640
#define EYE_H 480
#define EYE_FPS 30
#define MAX_POINTS 9

/* A camera thread: the scene camera (front) or the two eye cameras (eyes). */
struct camera {
    int running, eyes, w, h, fps;  /* running: a thread exists and should keep going */
    pthread_t thread;
};

/* All state below is guarded by lock; calls into Java are made with lock released. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t callback_lock = PTHREAD_MUTEX_INITIALIZER;  /* one calibration callback at a time */
static JavaVM *vm;
static jobject image_cb, eye_cb;    /* global refs to the registered callbacks, or NULL */
static int sub_mask, subscribed;    /* last nativeSubscribeCameraImage mask; whether one was set */
static int tracking;
static struct camera front = { .eyes = 0 }, eyes = { .eyes = 1 };

/* Calibration points per eye (1 or 2) and point number (1..9). */
static struct point { int set; float x, y; } cal[3][MAX_POINTS + 1];
static int cal_gen[3], cal_cancel_gen[3];
/* Points asked for by nativeStartCalibration, and each eye's score once calibration completes:
 * 10 times the share of those points that the eye calibrated (0: no completed calibration). */
static int cal_wanted;
static float cal_score[3];

/* Classes are looked up in JNI_OnLoad, where the app's class loader is in effect. */
static jclass cls_point3d, cls_pointf, cls_gaze, cls_pupil, cls_exdata, cls_eyedata, cls_result, cls_eval;
static jmethodID new_point3d, new_pointf, new_gaze, new_pupil, new_exdata, new_eyedata, new_result, new_eval;

#define P3 "Lcom/selreno/sdk/Point3D;"
static const struct { jclass *cls; jmethodID *ctor; const char *name, *sig; } classes[] = {
    { &cls_point3d, &new_point3d, "com/selreno/sdk/Point3D", "(FFF)V" },
    { &cls_pointf, &new_pointf, "com/selreno/sdk/PointF", "(FF)V" },
    { &cls_gaze, &new_gaze, "com/selreno/sdk/GazePoint", "(I" P3 P3 P3 P3 P3 "FI[F)V" },
    { &cls_pupil, &new_pupil, "com/selreno/sdk/PupilInfo", "(ILcom/selreno/sdk/PointF;FFFFFI[F)V" },
    { &cls_exdata, &new_exdata, "com/selreno/sdk/EyeExData", "(IIFFFI[F)V" },
    { &cls_eyedata, &new_eyedata, "com/selreno/sdk/EyeData",
      "(JILcom/selreno/sdk/GazePoint;Lcom/selreno/sdk/GazePoint;Lcom/selreno/sdk/GazePoint;"
      "Lcom/selreno/sdk/PupilInfo;Lcom/selreno/sdk/PupilInfo;"
      "Lcom/selreno/sdk/EyeExData;Lcom/selreno/sdk/EyeExData;I[F)V" },
    { &cls_result, &new_result, "com/selreno/sdk/NativeResult", "([B)V" },
    { &cls_eval, &new_eval, "com/selreno/sdk/EvaluateInfo",
      "(ILcom/selreno/sdk/PointF;Lcom/selreno/sdk/PointF;)V" },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
    JNIEnv *env;
    vm = jvm;
    if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    for (size_t i = 0; i < sizeof classes / sizeof classes[0]; i++) {
        jclass local = (*env)->FindClass(env, classes[i].name);
        if (local == NULL)
            return JNI_ERR;
        *classes[i].cls = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
        *classes[i].ctor = (*env)->GetMethodID(env, *classes[i].cls, "<init>", classes[i].sig);
        if (*classes[i].ctor == NULL)
            return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static long long now_ns(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Sleeps until *next (monotonic ns), then moves *next on by period_ns. */
static void wait_tick(long long *next, long long period_ns)
{
    struct timespec ts = { (time_t)(*next / 1000000000LL), (long)(*next % 1000000000LL) };
    clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &ts, NULL);
    *next += period_ns;
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static JNIEnv *attach(const char *name)
{
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)name, NULL };
    return (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &args) == JNI_OK ? env : NULL;
}

/* Replaces the global ref in *slot with one to obj (or NULL). */
static void set_ref(JNIEnv *env, jobject *slot, jobject obj)
{
    jobject ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_lock(&lock);
    jobject old = *slot;
    *slot = ref;
    pthread_mutex_unlock(&lock);
    if (old)
        (*env)->DeleteGlobalRef(env, old);
}

/* Calls method (name, sig) on the callback held in *slot, if any; arg is an object or NULL. */
static void call_back(JNIEnv *env, jobject *slot, const char *name, const char *sig,
                      int type, jobject arg, int w, int h)
{
    pthread_mutex_lock(&lock);
    jobject cb = *slot ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&lock);
    if (cb == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m != NULL && slot == &image_cb)  /* timestamp: monotonic milliseconds, as in EyeData */
        (*env)->CallVoidMethod(env, cb, m, type, arg, w, h, (jlong)(now_ns() / 1000000LL));
    else if (m != NULL)
        (*env)->CallVoidMethod(env, cb, m, arg);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, cb);
}

/* ImageCallback.onImage(type, image, width, height, timestamp) with a new byte[] per call. */
static void send_image(JNIEnv *env, int type, const jbyte *data, int len, int w, int h)
{
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr == NULL) {
        clear_exception(env);
        return;
    }
    (*env)->SetByteArrayRegion(env, arr, 0, len, data);
    call_back(env, &image_cb, "onImage", "(I[BIIJ)V", type, arr, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

/*
 * Gaze convention: RecordActivity.sendPiexlToSdk sends (imageX - 0.5) * width, and getSdkPixel
 * turns a gaze back with x / width + 0.5, so the tracker works in pixels measured from the
 * centre of the scene frame: the centre is (0, 0) for any frame size.
 * Validity: DataUtil.isValid reads Integer.toBinaryString(mask) from its first character, so
 * 0x3F ("111111") makes all six GazePoint checks true, gazePointIsValid included.
 * Pupils and eyelids are not measured here: their masks are 0 (nothing valid).
 */
static jobject point3d(JNIEnv *env, float z)
{
    return (*env)->NewObject(env, cls_point3d, new_point3d, 0.0f, 0.0f, z);
}

/* Each field gets its own Point3D: the app rewrites the gaze point in place. */
static jobject gaze_point(JNIEnv *env, float score)
{
    /* exData[0] is read by RemoteControlActivity as a calibration score; 0 means none. */
    jfloatArray ex = (*env)->NewFloatArray(env, 1);
    if (ex != NULL)
        (*env)->SetFloatArrayRegion(env, ex, 0, 1, &score);
    return (*env)->NewObject(env, cls_gaze, new_gaze, 0x3F, point3d(env, 0), point3d(env, 0),
                             point3d(env, 0), point3d(env, 0), point3d(env, 1), 0.0f, 0, ex);
}

static void send_eye_data(JNIEnv *env)
{
    if ((*env)->PushLocalFrame(env, 64) != 0) {
        clear_exception(env);
        return;
    }
    float score[3];
    pthread_mutex_lock(&lock);
    memcpy(score, cal_score, sizeof score);
    pthread_mutex_unlock(&lock);
    jobject pupil[2], ex[2];
    for (int i = 0; i < 2; i++) {
        jobject c = (*env)->NewObject(env, cls_pointf, new_pointf, 0.0f, 0.0f);
        pupil[i] = (*env)->NewObject(env, cls_pupil, new_pupil, 0, c, 0.0f, 0.0f, 0.0f, 0.0f,
                                     0.0f, 0, (*env)->NewFloatArray(env, 0));
        ex[i] = (*env)->NewObject(env, cls_exdata, new_exdata, 0, 0, 0.0f, 0.0f, 0.0f, 0,
                                  (*env)->NewFloatArray(env, 0));
    }
    jobject data = (*env)->NewObject(env, cls_eyedata, new_eyedata, (jlong)(now_ns() / 1000000LL),
            0, gaze_point(env, 0), gaze_point(env, score[1]), gaze_point(env, score[2]), pupil[0], pupil[1], ex[0], ex[1],
            0, (*env)->NewFloatArray(env, 0));
    if (data != NULL)
        call_back(env, &eye_cb, "onEyeData", "(Lcom/selreno/sdk/EyeData;)V", 0, data, 0, 0);
    clear_exception(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* ---- camera threads ---- */

static void *camera_loop(void *arg)
{
    struct camera *cam = arg;
    JNIEnv *env = attach(cam->eyes ? "standin-eyes" : "standin-front");
    pthread_mutex_lock(&lock);
    int w = cam->w, h = cam->h, fps = cam->fps;
    pthread_mutex_unlock(&lock);
    /* One mid-grey buffer (all bytes 0x80) serves grey eye frames, RGB24 and YUV420SP. */
    size_t size = (size_t)w * h * 3;
    jbyte *buf = malloc(size);
    long long period = 1000000000LL / fps, next = now_ns();
    if (buf != NULL)
        memset(buf, 0x80, size);
    while (env != NULL && buf != NULL) {
        pthread_mutex_lock(&lock);
        /* A thread left behind by a stop from its own callback must not outlive a restart. */
        int run = cam->running && pthread_equal(cam->thread, pthread_self());
        int mask = sub_mask, any = subscribed, track = tracking;
        pthread_mutex_unlock(&lock);
        if (!run)
            break;
        if (cam->eyes) {
            send_image(env, 1, buf, w * h, w, h);      /* left eye, 8-bit grey */
            send_image(env, 2, buf, w * h, w, h);      /* right eye */
            if (track)
                send_eye_data(env);
        } else {
            /* Bit 4 (16): the scene, as RGB24 preview (type 10) and as YUV420SP (type 12): the
             * record screen records type 12 under both masks it subscribes, 17 and 273. */
            if (!any || (mask & 16))
                send_image(env, 10, buf, w * h * 3, w, h);
            if (any && (mask & 16))
                send_image(env, 12, buf, w * h * 3 / 2, w, h);
        }
        wait_tick(&next, period);
    }
    free(buf);
    if (env != NULL)
        (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Starts cam's thread unless it already runs (the first stream is then kept). */
static jint start_camera(struct camera *cam, int w, int h, int fps)
{
    pthread_mutex_lock(&lock);
    if (!cam->running) {
        cam->w = w;
        cam->h = h;
        cam->fps = fps < 1 ? 15 : fps > 60 ? 60 : fps;
        cam->running = pthread_create(&cam->thread, NULL, camera_loop, cam) == 0;
    }
    int ok = cam->running;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

/* Stops cam's thread and joins it, unless called from that thread (from a callback). */
static void stop_camera(struct camera *cam)
{
    pthread_mutex_lock(&lock);
    int was_running = cam->running;
    pthread_t th = cam->thread;
    cam->running = tracking = 0;
    pthread_mutex_unlock(&lock);
    if (was_running && pthread_equal(th, pthread_self()))
        pthread_detach(th);
    else if (was_running)
        pthread_join(th, NULL);
}

/* ---- licence, init, release, cameras ---- */

/* The stand-in has no dongle: every licence check is refused. */
JNIEXPORT jint JNICALL JNI(nativeCheckDeviceHidString)(JNIEnv *env, jclass c, jstring hid) { return -1; }
JNIEXPORT jint JNICALL JNI(nativeInitSDK)(JNIEnv *env, jobject t, jint camType, jint wearGlass, jstring dir) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeReleaseSDK)(JNIEnv *env, jclass c)
{
    stop_camera(&front);
    stop_camera(&eyes);
    set_ref(env, &image_cb, NULL);
    set_ref(env, &eye_cb, NULL);
    pthread_mutex_lock(&lock);
    sub_mask = subscribed = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL JNI(nativeGetSdkVersion)(JNIEnv *env, jobject t)
{ return (*env)->NewStringUTF(env, "stand-in 1.0 (no tracker)"); }

JNIEXPORT jint JNICALL JNI(nativeStartFrontCamera)(JNIEnv *env, jobject t, jint vid, jint pid, jint fd,
        jstring fsName, jint bus, jint dev, jint imageType, jint w, jint h, jint fps)
{
    return w <= 0 || h <= 0 || w > 8192 || h > 8192 ? -1 : start_camera(&front, w, h, fps);
}

/* The eye cameras always run at 640x480, 30 fps, whatever the caller passes. */
JNIEXPORT jint JNICALL JNI(nativeStartCameraEx)(JNIEnv *env, jobject t, jint vid, jint pid, jint fd,
        jstring fsName, jint bus, jint dev, jint imageType, jint w, jint h, jint gazeFps)
{
    return start_camera(&eyes, EYE_W, EYE_H, EYE_FPS);
}

JNIEXPORT jint JNICALL JNI(nativeStopCamera)(JNIEnv *env, jobject t)
{
    stop_camera(&front);
    stop_camera(&eyes);
    return 0;
}

JNIEXPORT jint JNICALL JNI(nativeSubscribeCameraImage)(JNIEnv *env, jobject t, jint mask)
{
    pthread_mutex_lock(&lock);
    sub_mask = mask;
    subscribed = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(nativeSetCameraImageCallback__Lcom_selreno_sdk_ImageCallback_2)(JNIEnv *env,
        jobject t, jobject cb) { set_ref(env, &image_cb, cb); return 0; }
JNIEXPORT jint JNICALL JNI(nativeSetEyeGazeCallback)(JNIEnv *env, jobject t, jint type, jint w, jint h,
        jint dataType, jobject cb) { set_ref(env, &eye_cb, cb); return 0; }

JNIEXPORT jint JNICALL JNI(nativeStopEyeGazeCallback)(JNIEnv *env, jobject t, jint flag) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeSetFrontCameraGamma)(JNIEnv *env, jobject t, jint v) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeChangeEnvironmentMode)(JNIEnv *env, jobject t, jint v) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeSetExposure)(JNIEnv *env, jobject t, jint v) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeSetBrightness)(JNIEnv *env, jobject t, jint v) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeSetVideoGain)(JNIEnv *env, jobject t, jint v) { return 0; }

/* ---- calibration and tracking ---- */

JNIEXPORT jint JNICALL JNI(nativeSetDefaultCalibration)(JNIEnv *env, jobject t, jint eye,
        jfloat minX, jfloat maxX, jfloat minY, jfloat maxY) { return 0; }
JNIEXPORT jint JNICALL JNI(nativeCompleteCalibration)(JNIEnv *env, jobject t)
{
    pthread_mutex_lock(&lock);
    for (int e = 1; e <= 2; e++) {
        int n = 0;
        for (int i = 1; i <= MAX_POINTS; i++)
            n += cal[e][i].set;
        cal_score[e] = cal_wanted > 0 ? 10.0f * n / cal_wanted : 0;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(nativeStartCalibration)(JNIEnv *env, jobject t, jint count, jint images)
{
    pthread_mutex_lock(&lock);  /* a new calibration starts with no points and no score */
    memset(cal, 0, sizeof cal);
    memset(cal_score, 0, sizeof cal_score);
    cal_wanted = count;
    pthread_mutex_unlock(&lock);
    return 0;
}

struct cal_job {
    int eye, serial, gen;
    float x, y;
    jobject process_cb, finish_cb;  /* global refs owned by the job */
};

/*
 * Tracker.calibrationPoint calls eye 1, then eye 2, resetting each eye's state just before its
 * call, and reports a point only once both eyes' onFinishCalPoint have arrived. So the
 * callbacks come from a short thread, a quarter second apart, well after both calls have
 * returned: onCalProcess(eye, point, 25..100), then onFinishCalPoint(eye, point, 0). The two
 * eyes' callbacks never overlap, as Tracker keeps each eye's progress and finish unlocked. A
 * cancelled point ends with -2, which RecordActivity treats as "calibration cancelled".
 */
static void *cal_loop(void *arg)
{
    struct cal_job *job = arg;
    JNIEnv *env = attach("standin-calibration");
    if (env != NULL) {
        jclass pc = (*env)->GetObjectClass(env, job->process_cb);
        jclass fc = (*env)->GetObjectClass(env, job->finish_cb);
        jmethodID on_process = (*env)->GetMethodID(env, pc, "onCalProcess", "(III)V");
        jmethodID on_finish = (*env)->GetMethodID(env, fc, "onFinishCalPoint", "(III)V");
        int code = 0;
        long long next = now_ns() + 250000000LL;
        for (int percent = 25; percent <= 100 && on_process && on_finish; percent += 25) {
            wait_tick(&next, 250000000LL);
            pthread_mutex_lock(&lock);
            code = cal_cancel_gen[job->eye] == job->gen ? -2 : 0;
            if (code == 0 && percent == 100)
                cal[job->eye][job->serial] = (struct point){ 1, job->x, job->y };
            pthread_mutex_unlock(&lock);
            if (code != 0)
                break;
            pthread_mutex_lock(&callback_lock);
            (*env)->CallVoidMethod(env, job->process_cb, on_process, job->eye, job->serial, percent);
            clear_exception(env);
            pthread_mutex_unlock(&callback_lock);
        }
        pthread_mutex_lock(&callback_lock);
        if (on_finish)
            (*env)->CallVoidMethod(env, job->finish_cb, on_finish, job->eye, job->serial, code);
        clear_exception(env);
        pthread_mutex_unlock(&callback_lock);
        (*env)->DeleteGlobalRef(env, job->process_cb);
        (*env)->DeleteGlobalRef(env, job->finish_cb);
        (*vm)->DetachCurrentThread(vm);  /* also frees the local refs */
    }
    free(job);
    return NULL;
}

JNIEXPORT jint JNICALL JNI(nativeStartCalibrationPoint)(JNIEnv *env, jobject t, jint eye, jint serial,
        jfloat x, jfloat y, jobject processCb, jobject finishCb)
{
    struct cal_job *job;
    pthread_t th;
    if (eye < 1 || eye > 2 || serial < 1 || serial > MAX_POINTS || !processCb || !finishCb
        || (job = malloc(sizeof *job)) == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    *job = (struct cal_job){ eye, serial, ++cal_gen[eye], x, y,
                             (*env)->NewGlobalRef(env, processCb), (*env)->NewGlobalRef(env, finishCb) };
    pthread_mutex_unlock(&lock);
    if (pthread_create(&th, NULL, cal_loop, job) != 0) {
        (*env)->DeleteGlobalRef(env, job->process_cb);
        (*env)->DeleteGlobalRef(env, job->finish_cb);
        free(job);
        return -1;
    }
    pthread_detach(th);
    return 0;
}

JNIEXPORT jint JNICALL JNI(nativeCancelCalibrationPoint)(JNIEnv *env, jobject t, jint eye)
{
    pthread_mutex_lock(&lock);
    if (eye >= 1 && eye <= 2)
        cal_cancel_gen[eye] = cal_gen[eye];  /* the point in progress, if any, ends with -2 */
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Coefficient block: 20 native-order floats (80 bytes): eye, number of points, then x and y of
 * points 1..9 (0 where a point is missing). No points for the eye gives NativeResult(null),
 * which Tracker reports as RETURN_CODE_COMPUTE_RETURN_NULL.
 */
JNIEXPORT jobject JNICALL JNI(nativeComputeCalibrationCoe)(JNIEnv *env, jobject t, jint eye)
{
    float block[2 + 2 * MAX_POINTS] = { 0 };
    int count = 0;
    pthread_mutex_lock(&lock);
    for (int i = 1; eye >= 1 && eye <= 2 && i <= MAX_POINTS; i++) {
        if (cal[eye][i].set) {
            block[2 * i] = cal[eye][i].x;
            block[2 * i + 1] = cal[eye][i].y;
            count++;
        }
    }
    pthread_mutex_unlock(&lock);
    jbyteArray bytes = NULL;
    if (count > 0) {
        block[0] = (float)eye;
        block[1] = (float)count;
        if ((bytes = (*env)->NewByteArray(env, sizeof block)) == NULL)
            return NULL;
        (*env)->SetByteArrayRegion(env, bytes, 0, sizeof block, (const jbyte *)block);
    }
    return (*env)->NewObject(env, cls_result, new_result, bytes);
}

/* One EvaluateInfo per calibrated point: its target, and the gaze this stand-in reports (centre). */
JNIEXPORT jobjectArray JNICALL JNI(nativeComputeCalibrationData)(JNIEnv *env, jobject t, jint eye)
{
    struct point pts[MAX_POINTS + 1] = { { 0 } };
    int n = 0;
    pthread_mutex_lock(&lock);
    for (int i = 1; eye >= 1 && eye <= 2 && i <= MAX_POINTS; i++)
        n += (pts[i] = cal[eye][i]).set;
    pthread_mutex_unlock(&lock);
    jobjectArray arr = (*env)->NewObjectArray(env, n, cls_eval, NULL);
    for (int i = 1, k = 0; arr != NULL && i <= MAX_POINTS; i++) {
        if (!pts[i].set)
            continue;
        jobject target = (*env)->NewObject(env, cls_pointf, new_pointf, pts[i].x, pts[i].y);
        jobject gaze = (*env)->NewObject(env, cls_pointf, new_pointf, 0.0f, 0.0f);
        jobject info = (*env)->NewObject(env, cls_eval, new_eval, i, target, gaze);
        if (info == NULL)
            return NULL;
        (*env)->SetObjectArrayElement(env, arr, k++, info);
        (*env)->DeleteLocalRef(env, target);
        (*env)->DeleteLocalRef(env, gaze);
        (*env)->DeleteLocalRef(env, info);
    }
    return arr;
}

JNIEXPORT jint JNICALL JNI(nativeStartTracking)(JNIEnv *env, jobject t, jint eyeMode, jbyteArray coefs)
{
    pthread_mutex_lock(&lock);
    tracking = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}
