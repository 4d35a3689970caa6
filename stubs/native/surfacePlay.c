/*
 * libsurfacePlay stand-in: takes the place of the renderer that draws scene frames onto an
 * Android Surface. It draws nothing; every call returns at once.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_galdelio_surfacefill_SurfaceDisplay_init(JNIEnv *env, jobject self,
        jint width, jint height, jobject surface)
{
}

JNIEXPORT void JNICALL Java_galdelio_surfacefill_SurfaceDisplay_push(JNIEnv *env, jobject self, jbyteArray data)
{
}

JNIEXPORT void JNICALL Java_galdelio_surfacefill_SurfaceDisplay_release(JNIEnv *env, jobject self)
{
}
