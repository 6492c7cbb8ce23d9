/*
 * Unpacks assets off the UI thread while filling progressBar1 on the current AWTools activity,
 * then replaces that activity with WeirdWorldsActivity. The task passes itself to
 * AWTools.unpackAllAssets; each AWupdateProgress call bumps totalcount and publishes it, so the
 * bar advances by one per call against a fixed maximum of 909.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.drarolix.weirdworlds.R;
import com.drarolix.weirdworlds.WeirdWorldsActivity;

public class extractAssetsTask extends AsyncTask<Object, Integer, Object>{
	
	int totalcount;	
	
	 @Override
	 protected void onPreExecute() {
		super.onPreExecute();
		Activity act = AWTools.getActivity();
		ProgressBar pb = act.findViewById(R.id.progressBar1);
	    pb.setMax(909);	
	 }
	 
	@Override
		protected Object doInBackground(Object... params) {
			AWTools.unpackAllAssets(this);
			return null;
		}


	@Override
	protected void onProgressUpdate(Integer... progress){	    
	      ProgressBar pb = AWTools.getActivity().findViewById(R.id.progressBar1);
	      pb.setProgress(progress[0]);
	    }

	@Override
	protected void onPostExecute(Object result) {
		Activity startupActivity = AWTools.getActivity();
		AWTools.trace(AWTools.AWTRACE_DEBUG, "total count "+totalcount);

		Intent intent = new Intent(startupActivity,
				WeirdWorldsActivity.class);
		// Finishing the startup activity right after launching the game activity removes it from
		// the back stack.
		startupActivity.startActivity(intent);
		startupActivity.finish();
	}

public void AWupdateProgress(){
	totalcount++;
	publishProgress(totalcount);
}


}
