package com.drarolix.ctl.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.drarolix.weirdworlds.R;
import com.drarolix.weirdworlds.WWStartupActivity;
import com.drarolix.weirdworlds.WeirdWorldsActivity;

public class extractAssetsTask extends AsyncTask<Object, Integer, Object>{
	
	int totalcount;	
	
	 @Override
	 protected void onPreExecute() {
		super.onPreExecute();
		WWStartupActivity act = ((WWStartupActivity) AWTools
				.getActivity());
		ProgressBar pb = (ProgressBar)act.findViewById(R.id.progressBar1);
	    pb.setMax(909);	
	 }
	 
	@Override
		protected Object doInBackground(Object... params) {
			AWTools.unpackAllAssets(this);
			return null;
		}


	@Override
	protected void onProgressUpdate(Integer... progress){	    
	      ProgressBar pb = (ProgressBar)((WWStartupActivity) AWTools
		            .getActivity()).findViewById(R.id.progressBar1);
	      pb.setProgress(progress[0]);
	    }

	@Override
	protected void onPostExecute(Object result) {
		WWStartupActivity startupActivity = ((WWStartupActivity) AWTools
				.getActivity());
		AWTools.trace(AWTools.AWTRACE_DEBUG, "total count "+totalcount);

		Intent intent = new Intent(startupActivity,
				WeirdWorldsActivity.class);
		startupActivity.startActivity(intent);
		startupActivity.finish();
	}

public void AWupdateProgress(){
	totalcount++;
	publishProgress(totalcount);
}


}
