/*
 * Connects GLSurfaceView's render-thread callbacks to the native game. The shared static
 * WeirdWorldsActivity.m_active decides first-time setup: while it is false, onSurfaceCreated
 * starts the native app with the display size, and the next onSurfaceChanged calls glinit and sets
 * it true. Later surface changes only call glresize, and each frame runs the native timer and then
 * renders.
 */
package com.drarolix.weirdworlds;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.drarolix.ctl.util.AWTools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WWRenderer implements GLSurfaceView.Renderer{

	/**
	 * Last surface size seen by onSurfaceChanged; both stay 0 until the first call.
	 */
	static int m_width = 0;
	static int m_height = 0;

	public static native int render();
	public static native int glinit(int width, int height);
	public static native int glresize(int width, int height);

	   public void onDrawFrame(GL10 gl){
		    // runTimer runs here once per frame, on top of any runs queued by WWTimer.
		    WWJNILib.runTimer();
		    render();
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height){
			// Set the OpenGL viewport to fill the entire surface
			gl.glViewport(0, 0, width, height);

			WeirdWorldsActivity app = 
				(WeirdWorldsActivity)AWTools.getActivity();
			
			if (!app.m_active) { // Initialise once; later changes only resize
				AWTools.trace(AWTools.AWTRACE_DEBUG, "glinit("+width+","+height+")");
				glinit(width, height);
				app.m_active = true;
			} 
			else 
			{
				AWTools.trace(AWTools.AWTRACE_DEBUG, "glresize("+width+","+height+")");
                glresize(width, height);
			}
            
			m_width = width;
			m_height = height;			
 
		}
		
		public void onSurfaceCreated(GL10 gl, EGLConfig config){
			WeirdWorldsActivity app = 
				(WeirdWorldsActivity)AWTools.getActivity();
			
			if (!app.m_active) { // Start the native app only on first creation

		        DisplayMetrics metrics = new DisplayMetrics();
		        app.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                
		        AWTools.trace(AWTools.AWTRACE_DEBUG, "onSurfaceCreated() " + metrics.widthPixels +" x " + metrics.heightPixels);	
		        // The native app gets the display-metrics size, which can differ from the surface
		        // size later passed to glinit.
		        WWJNILib.startApp(metrics.widthPixels, metrics.heightPixels);	            
	 
			} 
			
		}
		
	    public WWRenderer(){
	    	AWTools.trace(AWTools.AWTRACE_DEBUG, "WWRenderer");
	    }
	    
	    
	}
