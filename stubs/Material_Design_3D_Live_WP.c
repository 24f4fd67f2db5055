/*
 * Stand-in for the app's native 3D engine (libMaterial_Design_3D_Live_WP). It draws nothing: it
 * declares the engine's settings through the view, keeps what reaches it (screen size, parameters
 * by id, input) and prints one line to stderr for each call, so a run shows what the engine got.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ENGINES 16
#define PARAMETERS 16

typedef struct {
    /* Something reached the engine since the last frame. */
    int changed;
    int width;
    int height;
    float dpi;
    int parameters[PARAMETERS];
} Engine;

/* Slot 0 takes what reaches a view whose engine has not started. */
static Engine engines[ENGINES];
static int started = 0;

static const char *RESET[] = {"reset_view"};
static const char *ROTATION[] = {"rotation"};
static const char *SPEED[] = {"speed"};
static const char *THEME[] = {"theme", "theme_light", "theme_dark"};

/* addUiElement's types: 0 Button, 1 CheckBox, 2 SeekBar, 3 ComboBox. */
static const struct {
    int type, count;
    const char **texts;
    int id, val, min, max;
} CONTROLS[] = {
    {0, 1, RESET, 1, 0, 0, 0},
    {1, 1, ROTATION, 2, 1, 0, 1},
    {2, 1, SPEED, 3, 5, 1, 10},
    {3, 3, THEME, 4, 0, 0, 0},
};
#define CONTROL_COUNT ((int) (sizeof(CONTROLS) / sizeof(CONTROLS[0])))

static jfieldID field(JNIEnv *env, jobject view, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, view), name, sig);
}

static int app(JNIEnv *env, jobject view) {
    return (*env)->GetIntField(env, view, field(env, view, "mApp", "I"));
}

/* The view's engine, marked as having got something new. */
static Engine *reached(JNIEnv *env, jobject view) {
    Engine *e = &engines[app(env, view)];
    e->changed = 1;
    return e;
}

static void declare(JNIEnv *env, jobject view, Engine *e) {
    jclass cls = (*env)->GetObjectClass(env, view);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID add = (*env)->GetMethodID(env, cls, "addUiElement", "(I[Ljava/lang/String;IIII)V");

    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, cls, "setUiElementsCount", "(I)V"),
            CONTROL_COUNT);
    for (int i = 0; i < CONTROL_COUNT; i++) {
        jobjectArray texts = (*env)->NewObjectArray(env, CONTROLS[i].count, string, NULL);
        for (int t = 0; t < CONTROLS[i].count; t++) {
            (*env)->SetObjectArrayElement(env, texts, t, (*env)->NewStringUTF(env, CONTROLS[i].texts[t]));
        }
        (*env)->CallVoidMethod(env, view, add, CONTROLS[i].type, texts, CONTROLS[i].id,
                CONTROLS[i].val, CONTROLS[i].min, CONTROLS[i].max);
        e->parameters[CONTROLS[i].id] = CONTROLS[i].val;
    }
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nResume(JNIEnv *env, jobject view) {
    if (app(env, view) == 0) {
        int handle = started++ % (ENGINES - 1) + 1;
        memset(&engines[handle], 0, sizeof(Engine));
        (*env)->SetIntField(env, view, field(env, view, "mApp", "I"), handle);
        declare(env, view, &engines[handle]);
        fprintf(stderr, "engine %d: started, %d settings declared\n", handle, CONTROL_COUNT);
    }
    reached(env, view);
    fprintf(stderr, "engine %d: resume\n", app(env, view));
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nPause(JNIEnv *env, jobject view) {
    fprintf(stderr, "engine %d: pause\n", app(env, view));
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nStop(JNIEnv *env, jobject view) {
    fprintf(stderr, "engine %d: stop\n", app(env, view));
    (*env)->SetIntField(env, view, field(env, view, "mApp", "I"), 0);
}

JNIEXPORT jboolean JNICALL Java_com_meltemex_NativeGlView_nRender(JNIEnv *env, jobject view) {
    Engine *e = &engines[app(env, view)];
    int changed = e->changed;
    e->changed = 0;
    fprintf(stderr, "engine %d: render, %s\n", app(env, view), changed ? "changed" : "unchanged");
    return changed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nSetScreenSize(JNIEnv *env, jobject view) {
    Engine *e = reached(env, view);
    e->width = (*env)->GetIntField(env, view, field(env, view, "mWidth", "I"));
    e->height = (*env)->GetIntField(env, view, field(env, view, "mHeight", "I"));
    e->dpi = (*env)->GetFloatField(env, view, field(env, view, "mDpi", "F"));
    fprintf(stderr, "engine %d: screen %d x %d, dpi %.3f\n", app(env, view), e->width, e->height,
            e->dpi);
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nParameter(JNIEnv *env, jobject view,
        jint id, jint value) {
    Engine *e = reached(env, view);
    if (id >= 0 && id < PARAMETERS) {
        e->parameters[id] = value;
    }
    fprintf(stderr, "engine %d: parameter %d = %d\n", app(env, view), id, value);
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nTouch(JNIEnv *env, jobject view, jfloat x,
        jfloat y, jfloat pressure, jint id, jint type) {
    reached(env, view);
    fprintf(stderr, "engine %d: touch %d type %d at %.3f, %.3f pressure %.3f\n", app(env, view), id,
            type, x, y, pressure);
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nKey(JNIEnv *env, jobject view, jint key,
        jint type) {
    reached(env, view);
    fprintf(stderr, "engine %d: key 0x%08x type %d\n", app(env, view), (unsigned) key, type);
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nAccelerometer(JNIEnv *env, jobject view,
        jfloat x, jfloat y, jfloat z) {
    reached(env, view);
    fprintf(stderr, "engine %d: accelerometer %.3f %.3f %.3f\n", app(env, view), x, y, z);
}

JNIEXPORT void JNICALL Java_com_meltemex_NativeGlView_nGyroscope(JNIEnv *env, jobject view,
        jfloat x, jfloat y, jfloat z) {
    reached(env, view);
    fprintf(stderr, "engine %d: gyroscope %.3f %.3f %.3f\n", app(env, view), x, y, z);
}
