/*
 * OpenGL view for the game: it configures a 16-bit colour surface, attaches a WWRenderer in
 * continuous mode, and forwards input to native code. Touch down, move and up events and key
 * presses are each wrapped in a Runnable passed to queueEvent. The native handlers therefore run
 * on the render thread, in arrival order, instead of on the UI thread. The back key also opens the
 * exit dialog of the current AWTools activity.
 */
package com.drarolix.weirdworlds;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.drarolix.ctl.util.AWTools;

public class WWSurfaceView extends GLSurfaceView {
	
    public WWSurfaceView(Context context){
        super(context);
        
        // RGB565 colour buffer with a 16-bit depth buffer
        setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        
        // Set the renderer for drawing on the GLSurfaceView
        renderer = new WWRenderer();
        // setRenderer starts the render thread, which calls the renderer's surface and frame
        // callbacks.
        setRenderer(renderer);
        
        // Render continuously
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        // Accept key and touch focus
        setFocusable(true);
        setFocusableInTouchMode(true);           
        
    }
    
    private WWRenderer renderer;

    public static native int touchesBegan(int x, int y);
    public static native int touchesMoved(int x, int y);
    public static native int touchesEnded(int x, int y);
    public static native int onKeyEvent(char keycode);

    
    @Override 
    public boolean onTouchEvent(final MotionEvent event) { 
        
	// Coordinates are copied into final locals now because the MotionEvent can be reused once this
	// method returns, before the queued Runnable runs; fractional pixels are truncated.
	int action = event.getAction();
	final int x = (int)event.getX();
	final int y = (int)event.getY();
        // Other action values, such as cancel or extra-pointer actions, queue nothing but are
        // still reported as handled.
        switch (action) { 
            case MotionEvent.ACTION_DOWN:
		// Native calls must run on the GL thread, so queue them.
                queueEvent(new Runnable(){
                    public void run() {
                        WWSurfaceView.touchesBegan(x, y);
                    }});
                break;
            case MotionEvent.ACTION_UP:
		queueEvent(new Runnable(){
		    public void run() {
			WWSurfaceView.touchesEnded(x, y);
		    }});
                break;
            case MotionEvent.ACTION_MOVE:
		queueEvent(new Runnable(){
		    public void run() {
			WWSurfaceView.touchesMoved(x, y);
		    }});
                break;
        }
	
        return true; 
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
            // Every key except the five system keys below is reported as handled, so
            // super.onKeyDown only sees those five.
            boolean handled = true;
            
            switch(keyCode)
            {

            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                    // Leave these keys to the system
                    handled = false;
                    break;

            default:
                    // getUnicodeChar gives 0 for keys that have no character, so such keys reach
                    // native code as code 0.
                    char charCode = (char)msg.getUnicodeChar();
                    
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "onKeyDown keycode =" + keyCode + "msg.keycode"+ msg.getKeyCode()); 
                    
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    	// Back shows the exit dialog and still falls through to queue its
                    	// character code.
                    	AWTools.getActivity().showDialog(WeirdWorldsActivity.AW_DIALOG_EXIT);
                    	break;
                    	
                    case KeyEvent.KEYCODE_DEL:  // Backspace
                    	// Delete has no Unicode character, so it is mapped to the backspace
                    	// control code before queueing.
                    	charCode = 0x08;
                    	break;
                        default:
                        	break;	
                    }
                    queueKeyEvent(charCode);
                    break;
            }
            

            return handled || super.onKeyDown(keyCode, msg);
    }
    
    public void queueKeyEvent(final char charCode){
        queueEvent(new Runnable(){
            public void run() {
                WWSurfaceView.onKeyEvent(charCode);
            }});    	
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {            boolean handled = false;
            
            AWTools.trace(AWTools.AWTRACE_DEBUG, "onKeyUp keycode =" + keyCode + "msg.keycode"+ msg.getKeyCode()); 

            // Menu and back releases are consumed; every other release goes to the default
            // handling.
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                        // Consume these keys
                        handled = true;
                        break;
            }

            return handled || super.onKeyUp(keyCode, msg);
    }

}
