package com.elnenia.grandpianizator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start under Robolectric: the loaders run inline, and each of the 73 samples
 * is reported loaded, as SoundPool does on a device.
 */
public class Host {

    public static ActivityController<MainActivity> start() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the note threads play at the same time, and the shadow records plays in a plain list
        ReflectionHelpers.setField(shadowOf(activity.zvuki.mSoundPool), "playedSounds",
                Collections.synchronizedList(new ArrayList<>()));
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

    /**
     * A touch event with one pointer (id = index) at each point, in the view's own coordinates.
     */
    public static MotionEvent touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Whether the sample of a note ("c#4", "click") was played; note threads are waited for first.
     */
    public static boolean played(MainActivity activity, String sample) throws InterruptedException {
        for (Thread thread : activity.dj.Potoki) {if (thread != null) thread.join();}
        int resId = activity.getResources().getIdentifier(sample.replace("#", "d"), "raw", activity.getPackageName());
        return shadowOf(activity.zvuki.mSoundPool).wasResourcePlayed(resId);
    }

    public static int note(MainActivity activity, String name) {
        return java.util.Arrays.asList(activity.notenames).indexOf(name);
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
