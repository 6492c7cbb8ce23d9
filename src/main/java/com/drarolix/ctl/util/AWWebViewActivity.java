/*
 * Shows a single web page filling the window in landscape. onCreate chooses the window flags and
 * orientation, builds an AWWebView wired to WebView and Chrome clients that both receive this
 * activity, enables JavaScript with a bridge object, and loads m_url. onCreateDialog supplies a
 * spinner dialog for the AW_DIALOG_SPINNER id, for use with showDialog.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class AWWebViewActivity extends Activity {
	
	public static final int AW_DIALOG_SPINNER=0;

    /**
     * Static, so it is shared by every instance; it is read once, at the end of onCreate.
     */
    static String m_url = "https://www.studio.example";

    AWWebView m_webView;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	DisplayMetrics metrics = new DisplayMetrics();
        
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AWTools.trace(AWTools.AWTRACE_WARN, "Manufacturer - " + android.os.Build.MANUFACTURER);
        // Full screen is requested unless the manufacturer matches one of the two names and the
        // display height is between 580 and 600 pixels inclusive. For example, a matching device
        // reporting 600 keeps its title and status bars, while one reporting 601 goes full screen.
        if (!(  (android.os.Build.MANUFACTURER.equals("BN LLC") || 
        		android.os.Build.MANUFACTURER.equals("Barnes&Noble"))   
        		            &&
        		             (metrics.heightPixels >= 580 && metrics.heightPixels <=600) )
           ) {
        	// BN Nooks come with statusbar fixed - request a full screen display on any other device
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);	        
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);	        
        }
	
        // Sensor landscape, which allows either landscape direction, is requested only where the
        // platform level supports it; older levels get fixed landscape.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );		        	
        }
        else
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );		        	
        }
        

        // Window features must be requested before setContentView, so the progress feature is
        // enabled here and only switched to visible after the content is set.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        m_webView = new AWWebView(this);
        m_webView.setWebViewClient(new AWWebViewClient(this));
        m_webView.setWebChromeClient(new AWWebChromeClient(this));
        setContentView(m_webView);

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                                  Window.PROGRESS_VISIBILITY_ON);

        m_webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the new interface object under the global name Android.
        m_webView.addJavascriptInterface(new AWWebViewJavascriptInterface(), "Android");
        
        m_webView.loadUrl(m_url);
	}
	
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	ProgressDialog dialog = null;
    	
       	// Any id other than AW_DIALOG_SPINNER returns null, so no dialog is created for it. The
       	// spinner has an empty title and message and is indeterminate.
       	switch (id) {
    	
    		case AW_DIALOG_SPINNER:
    			dialog = ProgressDialog.show(this, "", "", true );

    			break;

           
		}


		return dialog;
	}	

	}
