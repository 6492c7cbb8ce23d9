/*
 * Timer task that, on each tick of its Timer thread, queues a native runTimer call on the view's
 * render thread. The static events counter keeps at most one call pending: a tick that finds one
 * still waiting is dropped, and the queued Runnable decrements the counter after running.
 */
package com.drarolix.weirdworlds;

import com.drarolix.ctl.util.AWTools;

import java.util.TimerTask;

class WWTimer extends TimerTask{

    WeirdWorldsActivity m_app;
    WWSurfaceView m_view;
    static volatile int events;

    public WWTimer(WeirdWorldsActivity a_activity, WWSurfaceView a_view){
	    m_app = a_activity;
	    m_view = a_view;
	    WWTimer.events = 0;
    }

    @Override
    public void run(){
	AWTools.trace(AWTools.AWTRACE_DEBUG, "timer fires");
	// Limit timer overlap - only one runTimer queued at a time.
	if (WWTimer.events < 1) {
	    WWTimer.events ++;
	    AWTools.trace(AWTools.AWTRACE_DEBUG, "runtimer queued");
	    m_view.queueEvent(new Runnable(){
		public void run() {
		    WWJNILib.runTimer();
		    if (WWTimer.events > 0) WWTimer.events --;
		}});

	}
    }
}
