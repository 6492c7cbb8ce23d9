/*
 * First screen of the game. It registers itself with AWTools, applies the same full-screen and
 * landscape rules as the game activity, shows the startup layout and starts extractAssetsTask,
 * which later launches WeirdWorldsActivity and finishes this activity.
 */
package com.drarolix.weirdworlds;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.extractAssetsTask;

public class WWStartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come first, because extractAssetsTask finds its progress bar and the activity
		// to launch from through AWTools.getActivity().
		AWTools.setActivity(this);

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
		// The layout must be in place before execute, because onPreExecute runs synchronously
		// inside execute and looks up progressBar1.
		setContentView(R.layout.startup);

		AsyncTask<Object, Integer, Object> startupTask = new extractAssetsTask();
		// doInBackground ignores these parameters.
		startupTask.execute(null, 1, null);
	}
}
