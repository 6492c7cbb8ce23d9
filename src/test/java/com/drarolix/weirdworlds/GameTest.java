/*
 * Drives WeirdWorldsActivity with its surface view, renderer and timer under Robolectric. Engine's
 * helpers play the GL thread and read back each engine call as a trace line. Touches, keys and
 * timer ticks are queued to the GL thread, so tests hold that thread with a latch, send their
 * input, release it and wait for it to go idle before checking the lines. Engine.run draws a first
 * frame and clears the log, so later checks see only what follows the engine's start.
 */
package com.drarolix.weirdworlds;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drarolix.ctl.util.AWTools;

import java.util.Collections;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game screen: its view, renderer, touches, keys, exit dialog, pause and timer. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private ActivityController<WeirdWorldsActivity> controller;
    private WeirdWorldsActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so each test begins with a resumed game screen.
        controller = Robolectric.buildActivity(WeirdWorldsActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void gameScreenShowsTheSurfaceViewFullScreenInLandscape() {
        assertSame(activity, AWTools.getActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof WWSurfaceView);
        assertSame(content.getChildAt(0), activity.getView());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void rendererStartsTheEngineOnceThenInitsResizesAndDraws() throws Exception {
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        WWRenderer renderer = Engine.drawFirstFrame(activity);
        // A second surface creation logs nothing, and the next size change is a resize rather than
        // a fresh init.
        renderer.onSurfaceCreated(Engine.GL, null);
        renderer.onSurfaceChanged(Engine.GL, 200, 100);

        String size = display.widthPixels + " " + display.heightPixels;
        // The first size change inits GL at the display size, and the first frame runs the timer
        // before rendering.
        assertEquals(asList("startApp " + size, "glinit " + size, "runTimer", "render", "glresize 200 100"),
                Engine.lines());
        // Each size change also sets the viewport to the whole new size, as recorded by the GL
        // proxy.
        assertEquals("glViewport 0 0 200 100", Engine.glCalls.get(Engine.glCalls.size() - 1));
    }

    @Test
    public void touchesReachTheEngineOnTheGlThread() throws Exception {
        Engine.run(activity);
        WWSurfaceView view = activity.m_view;
        // With the GL thread held, the events can only queue, which shows input is not handled
        // inline.
        CountDownLatch release = Engine.holdGlThread(activity);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0);
        assertTrue(view.onTouchEvent(down));
        // Once onTouchEvent returns, the framework recycles the event and reuses it.
        down.setLocation(0, 0);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 36, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 40, 0));
        release.countDown();
        Engine.glIdle(activity);

        // The coordinates 12,34 survive the reset, so the view copied them out before queueing.
        assertEquals(asList("touchesBegan 12 34", "touchesMoved 15 36", "touchesEnded 20 40"), Engine.lines());
    }

    @Test
    public void keysReachTheEngineAsCharactersAndSystemKeysAreLeft() throws Exception {
        Engine.run(activity);
        WWSurfaceView view = activity.m_view;
        // A and Delete are consumed and passed on as character codes 97 and 8. Volume returns
        // false so the system handles it, and Menu is consumed without being passed on.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        Engine.glIdle(activity);
        assertEquals(asList("onKeyEvent 97", "onKeyEvent 8"), Engine.lines());

        // Back is consumed and opens the exit dialog.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitDialogNamesTheAppYesStopsAndNoStays() {
        activity.showDialog(WeirdWorldsActivity.AW_DIALOG_EXIT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("exit Weird Worlds?"));

        // No closes the dialog and leaves the engine alone; idling the main looper runs any work
        // the click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(Collections.emptyList(), Engine.lines());

        activity.showDialog(WeirdWorldsActivity.AW_DIALOG_EXIT);
        // showDialog reuses the same dialog object, so its button is clicked again; Yes stops the
        // engine and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(asList("stopApp"), Engine.lines());
    }

    @Test
    public void pauseAndResumeReachTheEngineOnlyOnceItRunsAndHoldTheTimer() throws Exception {
        // Before the engine's first frame, pause and resume are not passed on.
        controller.pause().resume();
        assertEquals(Collections.emptyList(), Engine.lines());

        Engine.run(activity);
        controller.pause();
        // While paused, setTimer makes no timer; after resume it does, and 0 cancels it.
        activity.setTimer(100);
        assertNull(activity.timer);
        controller.resume();
        activity.setTimer(100);
        assertNotNull(activity.timer);
        activity.setTimer(0);
        assertEquals(asList("pauseApp", "resumeApp"), Engine.lines());
    }

    @Test
    public void engineTimerQueuesRunTimerOnTheGlThreadUntilCancelled() throws Exception {
        Engine.run(activity);
        activity.setTimer(1);
        Timer timer = activity.timer;
        // A second call while a timer is running keeps that timer.
        activity.setTimer(1);
        assertSame(timer, activity.timer);
        assertTrue(Engine.waitFor(() -> Engine.lines().contains("runTimer")));

        // Zero cancels the timer and clears the field.
        activity.setTimer(0);
        assertNull(activity.timer);
    }

    @Test
    public void timerQueuesOneRunTimerAtATime() throws Exception {
        Engine.run(activity);
        CountDownLatch release = Engine.holdGlThread(activity);
        WWTimer timer = new WWTimer(activity, activity.m_view);
        // Two runs while the GL thread is held queue a single runTimer, so timer events do not
        // pile up behind a slow frame.
        timer.run();
        timer.run();
        release.countDown();
        Engine.glIdle(activity);

        assertEquals(asList("runTimer"), Engine.lines());
    }
}
