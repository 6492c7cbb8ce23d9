/*
 * Loads the game's native libraries and declares the native lifecycle and timer entry points, plus
 * three path getters. The getters read directories from the activity held by AWTools, so one must
 * be registered before they are used. getExternalDataPath builds a path under external storage
 * only when m_enableSDCardStoreage is true and the medium is mounted; otherwise it returns the
 * internal files directory.
 */
package com.drarolix.weirdworlds;

import android.app.Activity;
import android.os.Environment;

import com.drarolix.ctl.util.AWTools;

import java.io.File;

import proguard.annotation.Keep;

public class WWJNILib {
    static {
        // Runs once, on first use of the class and before any native method here can be called;
        // openal is loaded ahead of WeirdWorlds.
        System.loadLibrary("openal");
        System.loadLibrary("WeirdWorlds");
        m_enableSDCardStoreage = false;
    }
    
    public static boolean m_enableSDCardStoreage;

    public static native int startApp(int width, int height);
    public static native int stopApp();
    public static native int pauseApp();
    public static native int resumeApp();
    public static native void runTimer();
    
    /**
     * Keep, here and on the two getters below, stops shrinking tools from removing or renaming the
     * method, so it can still be looked up by its exact name.
     */
    @Keep
    public static String getDataPath(){
    	Activity act = AWTools.getActivity();
    	    	
    	File filesDir = act.getFilesDir();
    	return filesDir.getAbsolutePath();  
    	
    }
    
    @Keep
    public static String getCachePath(){
    	Activity act = AWTools.getActivity();
    	File filesDir = act.getCacheDir();
    	return filesDir.getAbsolutePath();    		
    }
    
    @Keep
    public static String getExternalDataPath(){

    	// Return the path on the external storage.
    	String state = Environment.getExternalStorageState();
    	
    	if (m_enableSDCardStoreage && state.equals(Environment.MEDIA_MOUNTED)) {
    	    // we can read and write the media
    		File sdCardPath = Environment.getExternalStorageDirectory();    		
    		
    		// <external storage>/Android/data/<package>/files
    		
    		File filesDir;
    		
    		String pkgName = AWTools.getActivity().getPackageName();
    		
    		filesDir = new File(sdCardPath.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + pkgName + File.separatorChar + "files");
    		return filesDir.getAbsolutePath();    		
    	} 
    	else {
    	    // Fall back to internal storage
            return getDataPath();    		
    	}
    }
}
