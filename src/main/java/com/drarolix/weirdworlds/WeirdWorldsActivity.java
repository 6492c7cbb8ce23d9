/*
 * Main game activity: it hosts a WWSurfaceView, forwards pause and resume to the view and to
 * native code, owns the java.util.Timer that drives WWTimer ticks, and builds the exit
 * confirmation dialog. The static m_active is reset in onCreate and set by WWRenderer once native
 * setup is done; until then onPause and onResume skip the native calls. setTimer starts, restarts
 * or cancels the tick timer, and timerPaused or quitRequested keep it from starting a new one.
 */
package com.drarolix.weirdworlds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarolix.ctl.util.AWTools;

import java.util.Timer;

public class WeirdWorldsActivity extends Activity {

	/**
	 * Static and shared with WWRenderer, so a recreated activity resets it, and native startup and
	 * glinit then run again on the new surface.
	 */
	public static boolean m_active = false;

	private Handler m_handler;

	protected boolean timerPaused;
	protected Timer timer;
	protected int timerTimeout = 5;

	WWSurfaceView m_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Registered before anything else, because the surface view, the renderer and the native
		// path getters all reach this activity through AWTools.
		AWTools.setActivity(this);

		m_active = false;

		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AWTools.trace(AWTools.AWTRACE_WARN,
				"Manufacturer - " + android.os.Build.MANUFACTURER);
		if (!((android.os.Build.MANUFACTURER.equals("BN LLC") || android.os.Build.MANUFACTURER
				.equals("Barnes&Noble")) && (metrics.heightPixels >= 580 && metrics.heightPixels <= 600))) {
			// BN Nooks come with statusbar fixed - request a full screen display
			// on any other device
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.main);

		m_view = new WWSurfaceView(AWTools.getActivity());
		// The surface view replaces the layout set just above as the window content.
		setContentView(m_view);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	protected void onPause() {
		super.onPause();

		if (m_active) { // only once the native app is running

			// Pause the timer
			timerPaused = true;

			// The GLSurfaceView is paused along with its activity so its render thread stops, and
			// native code is paused after it. Setting timerPaused only stops setTimer from
			// creating a timer; a timer already scheduled keeps firing.
			m_view.onPause();
			WWJNILib.pauseApp();
		}
	}

	protected void onResume() {
		super.onResume();

		if (m_active) {
			// The render thread resumes before the native app, the reverse of the pause order.
			m_view.onResume();
			WWJNILib.resumeApp();

			// Allow the timer to be restarted
			timerPaused = false;
		}

	}

	public View getView() {
		return m_view;
	}

	public void setView(WWSurfaceView a_view) {
		m_view = a_view;
	}

	public boolean quitRequested;

	/**
	 * Set (or reset) the global timer to signal the next "frame". Set it to 0 to cancel the timer.
	 */
	public void setTimer(int ticks) {
		// Zero cancels any timer and stores 0 as the timeout, so the next nonzero call always
		// starts a new timer.
		if (ticks == 0) {
			// Cancel the timer
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timerTimeout = 0;

			AWTools.trace(AWTools.AWTRACE_DEBUG,
					"WeirdWorldsActivity:setTimer() Timer cancelled");
		} else {
			// If the timeout has not been changed, leave the timer
			// intact

			if (((ticks != timerTimeout) || (timer == null))
					&& (!quitRequested) && (!timerPaused)) {

				// A new timer is created only when the period changes or no timer exists, and only
				// while neither quitting nor pausing is in effect. For example, setTimer(5) while
				// a 5-tick timer runs does nothing, whereas setTimer(3) cancels that timer and
				// starts one at 30 ms.
				if (timer != null) {
					timer.cancel();
				}

				timer = new java.util.Timer();
				// Each tick is 10 ms and is used for both the first delay and the period, so 5
				// ticks fire every 50 ms; a negative value makes scheduleAtFixedRate throw
				// IllegalArgumentException.
				timer.scheduleAtFixedRate(new WWTimer(this, m_view),
						ticks * 10, ticks * 10); // ms

				AWTools.trace(AWTools.AWTRACE_DEBUG,
						"WeirdWorldsActivity:setTimer() Timer @ " + ticks);
				timerTimeout = ticks;
			}
		}
	}

	/**
	 * Dialog ids for showDialog; onCreateDialog here handles only AW_DIALOG_EXIT and returns null
	 * for any other id.
	 */
	public static final int AW_DIALOG_ERROR = 0;
	public static final int AW_DIALOG_ERROR_EMAILLOG = 1;
	public static final int AW_DIALOG_MESSAGE = 2;
	public static final int AW_DIALOG_LVLNAG = 3;
	public static final int AW_DIALOG_LVLBLOCK = 4;
	public static final int AW_DIALOG_LVLNOTPURCHASED = 5;
	public static final int AW_DIALOG_DELETESAVEDATA = 6;
	public static final int AW_DIALOG_RECOVERYMODE = 7;
	public static final int AW_DIALOG_EXIT = 8;		

	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		PackageManager pm = AWTools.getActivity().getPackageManager();
		String applicationName = (String) pm.getApplicationLabel(AWTools
				.getActivity().getApplicationInfo());

		switch (id) {
		case AW_DIALOG_EXIT:

			String msg = "Are you sure you want to exit "
					+ applicationName
					+ "? Any game in progress will not be saved!";

			String yes = "Yes";
			String no = "No";

			// The dialog is not cancelable, so the back key cannot dismiss it; the No button does
			// nothing beyond the default dismissal.
			dialog = new AlertDialog.Builder(this)
					.setMessage(msg)
					.setNegativeButton(no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setPositiveButton(yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									AWTools.trace(AWTools.AWTRACE_DEBUG, "AW_DIALOG_EXIT WWJNILib.stopApp()");
									// The native app is stopped before the activity finishes.
									WWJNILib.stopApp();
									AWTools.getActivity().finish();
								}
							}).setCancelable(false).create();
			break;

		}
		return dialog;
	}	
}
