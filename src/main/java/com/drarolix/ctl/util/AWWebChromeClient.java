/*
 * Passes web view load progress to the owning activity, scaled by 100, and sets the activity title
 * to the page title once loading reaches 100.
 */
package com.drarolix.ctl.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AWWebChromeClient extends WebChromeClient 
{
	AWWebViewActivity m_activity;
	
	public AWWebChromeClient(AWWebViewActivity a_activity)	
	{
		m_activity = a_activity;
	}
	
    public void onProgressChanged (WebView view, int newProgress)
    {
    	super.onProgressChanged(view, newProgress);
    	m_activity.setProgress(newProgress * 100);
    	
    	if(newProgress == 100)
    	{
    		m_activity.setTitle(view.getTitle());
    	}
    }
}
