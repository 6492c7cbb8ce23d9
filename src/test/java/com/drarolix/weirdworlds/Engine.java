package com.drarolix.weirdworlds;

import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: plays the GL thread's part and reads the engine stand-in's trace lines. */
public class Engine {

    /** The GL calls that the renderer made, as "name arg arg ...". */
    public static final List<String> glCalls = new ArrayList<>();

    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                StringBuilder call = new StringBuilder(method.getName());
                for (Object arg : args) {
                    call.append(' ').append(arg);
                }
                glCalls.add(call.toString());
                return null;
            });

    private static WWRenderer renderer(WeirdWorldsActivity activity) throws Exception {
        Field field = WWSurfaceView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (WWRenderer) field.get(activity.m_view);
    }

    /** Surface created, surface changed, one frame: what a device's GL thread does first. */
    public static WWRenderer drawFirstFrame(WeirdWorldsActivity activity) throws Exception {
        WWRenderer renderer = renderer(activity);
        renderer.onSurfaceCreated(GL, null);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        renderer.onSurfaceChanged(GL, metrics.widthPixels, metrics.heightPixels);
        renderer.onDrawFrame(GL);
        return renderer;
    }

    /** The engine running, its first lines read. */
    public static void run(WeirdWorldsActivity activity) throws Exception {
        drawFirstFrame(activity);
        ShadowLog.clear();
    }

    /** Keeps the GL thread busy until the latch is counted down. */
    public static CountDownLatch holdGlThread(WeirdWorldsActivity activity) {
        CountDownLatch release = new CountDownLatch(1);
        activity.m_view.queueEvent(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Waits until the GL thread has run what was queued before. */
    public static void glIdle(WeirdWorldsActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.m_view.queueEvent(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** Waits up to 5 s for what other threads do, running the main thread's messages meanwhile. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AWTRACE_INFO:J")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
