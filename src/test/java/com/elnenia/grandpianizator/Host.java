package com.elnenia.grandpianizator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of a start under Robolectric: the loaders run inline, and each of the 73 samples
 * is reported loaded, as SoundPool does on a device.
 */
public class Host {

    public static ActivityController<MainActivity> start() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        for (String note : activity.notenames) {reportLoaded(activity, note.replace("#", "d"));}
        reportLoaded(activity, "click");
        idle();
        return controller;
    }

    static void reportLoaded(Activity activity, String sample) {
        int resId = activity.getResources().getIdentifier(sample, "raw", activity.getPackageName());
        shadowOf(((MainActivity) activity).zvuki.mSoundPool).notifyResourceLoaded(resId, true);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
