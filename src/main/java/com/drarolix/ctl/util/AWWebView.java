/*
 * A WebView that, on the back key, posts a Loading toast on its activity's UI thread and then lets
 * WebView handle the key.
 */
package com.drarolix.ctl.util;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

public class AWWebView extends WebView 
{
	Context m_context;
	
	public AWWebView(Context context)	
	{
		super(context);
		m_context = context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// m_context must be an AWWebViewActivity, or the cast throws.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			((AWWebViewActivity) m_context).runOnUiThread
			(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(m_context, "Loading", Toast.LENGTH_SHORT).show();
				}
			});			
		}
		return super.onKeyDown(keyCode, event);
	}
}
