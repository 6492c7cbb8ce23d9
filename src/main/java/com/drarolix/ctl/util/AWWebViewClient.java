package com.drarolix.ctl.util;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AWWebViewClient extends WebViewClient {
	
	AWWebViewActivity m_activity;
	    
	public AWWebViewClient(AWWebViewActivity a_activity){
		m_activity =  a_activity;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        // contains matches the scheme anywhere in the URL, not only as a prefix.
        if (url.contains("market://")){
        	Uri uri = Uri.parse(url);
        	AWTools.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
        else {
        	view.loadUrl(url);
        }
        // True tells the WebView the URL was handled here, by the intent or by the explicit
        // loadUrl.
        return true;
    }	
 
 
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Leave the back key to the activity
            return true;
        }
        return super.shouldOverrideKeyEvent(view, event);
    } // shouldOverrideKeyEvent	

} // class AWWebViewClient
