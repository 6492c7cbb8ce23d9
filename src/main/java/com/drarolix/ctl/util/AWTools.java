/*
 * Static helpers used across the app: a hundredths-of-a-second clock and random numbers,
 * level-filtered logging, asset streaming and copying of assets onto device storage, and launchers
 * for dialogs, browser, mail, rating and music intents plus soft-keyboard control. Asset, file,
 * package, dialog and intent work all goes through the activity stored by setActivity, so that
 * must be called first. Unpacking flows from unpackSuitableAssets or the recursive unpackAllAssets
 * into unpackAsset, which reads through getInputStream and copies only files that are missing or
 * older than the installed package. Intent launchers post to the UI thread and show a toast when
 * no app handles the request, while the alert methods run their dialog on a new looper thread.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarolix.weirdworlds.WWJNILib;
import com.drarolix.weirdworlds.WeirdWorldsActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import proguard.annotation.Keep;

@Keep public class AWTools
{
	/**
	 * Created on first use by srand or either random, so unseeded calls get a default-seeded
	 * generator.
	 */
	static Random rand = null;
	/**
	 * Gates the DEBUG and USER trace levels; it starts false, which mutes them.
	 */
	static boolean debug = false;
	
	public final static int AWTRACE_NONE = 0;
	public final static int AWTRACE_DEBUG = 1;
	public final static int AWTRACE_USER1 = 2;
	public final static int AWTRACE_USER2 = 3;
	public final static int AWTRACE_USER3 = 4;
	public final static int AWTRACE_USER4 = 5;
	public final static int AWTRACE_USER5 = 6;
	public final static int AWTRACE_INFO = 7;
	public final static int AWTRACE_WARN = 8;
	public final static int AWTRACE_ERROR = 9;
	public final static int AWTRACE_FATAL = 10;

	static final String AWTRACE_LEVEL_STR = "#@AWTRACE_LEVEL_STR@#";

	public final static boolean AWTRACE_LEVEL = 
		((AWTRACE_LEVEL_STR == "DEBUG") ? true:true);
	
	static long baseTime;
	
	/**
	 * Tick of the last keyboard show or hide, shared by both so each debounces the other.
	 */
	static long keyboardTime;
	
	static 
	{
		baseTime = 1199145600000L;
	}
	
	/**
	 * Hundredths of a second since baseTime, masked to 31 bits so the int is never negative and
	 * wraps instead of overflowing; 2,500 ms after baseTime gives 250.
	 */
	public static int getTicks ()
	{
		long timeNow = System.currentTimeMillis();
		long hundredths = (timeNow - baseTime)/10;
		return (int)(hundredths & 0x7fffffff);
	}

	/**
	 * Seeding makes the following random calls repeat the same sequence for the same seed.
	 */
	public static void srand (long seed)
	{
		if (rand == null)
		{
			rand = new Random();
		}
		rand.setSeed(seed);
	}
	
	/**
	 * Returns a value from 0 to max-1; a max of 0 returns 0 instead of reaching nextInt, which
	 * throws for zero, and max must not be negative.
	 */
	public static int random(int max)
	{
		if (rand == null)
		{
			rand = new Random();
		}
		if (max == 0)
		{
			return 0;
		}
	    return rand.nextInt(max);
	}

	/**
	 * A max of 0 returns 0 because the remainder by zero would throw ArithmeticException;
	 * otherwise nextLong is reduced modulo max.
	 */
	public static long random(long max)
	{
		if (rand == null)
		{
			rand = new Random();
		}
		if (max == 0)
		{
			return 0;
		}
		return rand.nextLong() % max;
	}

	/**
	 * True when random(2) gives 1, about half of calls, and each call advances the shared
	 * generator.
	 */
	public static boolean AWCatIsDead()
	{
		if (random(2) == 1)
			return true;
		return false;
	}
	
	/**
	 * AWAssetManager also reads this when that class loads, so it must be set before then.
	 */
	static Activity thisActivity = null;

	public final static void setActivity(Activity activity)
	{
		thisActivity = activity;
	}
	
	public final static Activity getActivity()
	{
		return thisActivity;
	}
	
	/**
	 * Routes text to Logcat under a per-level tag; DEBUG and the five USER levels return early
	 * unless debug is set, NONE logs nothing, and an unlisted level number goes to System.err.
	 */
	public static void trace(int level, String text)
	{
      if (AWTRACE_LEVEL)
      {
        switch (level)
        {
          case AWTRACE_NONE:
            break;
          case AWTRACE_DEBUG:
            if (!debug) return;
          	Log.d("AWTRACE_DEBUG:J", text);
            break;
          case AWTRACE_USER1:
          case AWTRACE_USER2:
          case AWTRACE_USER3:
          case AWTRACE_USER4:
          case AWTRACE_USER5:
            if (!debug) return;
          	Log.v("AWTRACE_USER:J", text);
            break;
          case AWTRACE_INFO:
          	Log.i("AWTRACE_INFO:J", text);
            break;
          case AWTRACE_WARN:
          	Log.w("AWTRACE_WARN:J", text);
            break;
          case AWTRACE_ERROR:
            	Log.e("AWTRACE_ERROR:J", text);
            break;
          case AWTRACE_FATAL:
          	Log.e("AWTRACE_FATAL:J", text);
            break;
          default:
        	System.err.println(text);
            break;
        }
      }
	}

	/**
	 * Asset names are relative, so one leading slash is stripped first; the name must be non-empty
	 * since charAt(0) is read. Returns null when the asset cannot be opened, and the caller must
	 * close a non-null stream.
	 */
	public final static InputStream getInputStream(String a_fileName)
	{
		String fileName = a_fileName;
		if (fileName.charAt(0) == '/')
		{
			fileName = fileName.substring(1);
		}
	
		InputStream stream = null;
		try
		{
			stream = thisActivity.getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
		}
		catch (IOException e)
		{
		}
		
		return stream;
	}

	@Keep public final static String GetDeviceModel()
	{
		String model = android.os.Build.MODEL;
		if ( model.equals("sdk") ) model = "Android Simulator";
		return model;
	}

	@Keep public final static String getDeviceUniqueID()
	{
		String Android_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Android_ID == null) Android_ID = "Android Simulator";
		return Android_ID;
	}

	/**
	 * Returns this package's versionName, or an empty string when the package lookup fails.
	 */
	@Keep public final static String getApplicationVersion()
	{
		PackageManager pM = getActivity().getPackageManager();
		   String appVersion = "";
		   try {
			   appVersion = pM.getPackageInfo(getActivity().getPackageName(), 0).versionName;		   
		   } catch (PackageManager.NameNotFoundException e) {
			   e.printStackTrace();
		   }
	       return appVersion;
	}

	@Keep public final static String getSystemLanguage()
	{
		Locale currentLocale = Locale.getDefault();
		return currentLocale.toString();
	}

	/**
	 * Shows a non-cancelable dialog from a new thread; Looper.prepare gives that thread the
	 * message queue the dialog needs, and Looper.loop keeps the thread serving it. The call
	 * returns at once, without waiting for the user.
	 */
	@Keep public static void messageAlert(final String message)
	{		
		Thread messageThread = new Thread(new Runnable()
		{
		    public void run()
		    {
		    	Looper.prepare();
	            new AlertDialog.Builder(getActivity())
	            .setMessage(message)
	            .setCancelable(false)
	            .setNeutralButton(android.R.string.ok,
	                            new DialogInterface.OnClickListener()
	            {
	            	public void onClick(DialogInterface dialog, int whichButton)
	            	{
	            	}
	            }).show();
	            Looper.loop();
	            Looper.getMainLooper().quit();
		    }
		});
		messageThread.start();
	}

	/**
	 * Same as messageAlert, except that OK finishes the stored activity; the 0 is returned
	 * immediately, before the user answers.
	 */
	@Keep public static int errorAlert(final String message)
	{	
		Thread messageThread = new Thread(new Runnable()
		{
		    public void run()
		    {
		    	Looper.prepare();
	            new AlertDialog.Builder(getActivity())
	            .setMessage(message)
	            .setCancelable(false)
	            .setNeutralButton(android.R.string.ok,
	                            new DialogInterface.OnClickListener()
	            {
	            	public void onClick(DialogInterface dialog, int whichButton)
	            	{
	            		AWTools.getActivity().finish();
	            	}
	            }).show();
	            Looper.loop();
	            Looper.getMainLooper().quit();
		    }
		});
		messageThread.start();
		return 0;
	}

	/**
	 * Copies one asset to app storage under the same relative name. The target is the external
	 * files folder when a_external is set, the WWJNILib flag allows it and the card is mounted;
	 * otherwise it is internal storage.
	 */
	public final static void unpackAsset(String a_fileName, long packageModDate, boolean a_external)
	{
		String externalStorageState = Environment.getExternalStorageState();
		File dir;
		if (a_external && WWJNILib.m_enableSDCardStoreage && externalStorageState.equals(Environment.MEDIA_MOUNTED))
		{
			File sddir = Environment.getExternalStorageDirectory();
			String pname = AWTools.getActivity().getPackageName();
			dir = new File(sddir.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar +pname+ File.separatorChar + "files" );
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		else
		{
			dir = AWTools.getActivity().getFilesDir();
		}
		
		String destName = dir.toString() + File.separator + a_fileName; 
		File destFile = new File (destName);
		
		// A target stamped 1000 with packageModDate 1000 is kept, while a later package date makes
		// the asset be copied again.
		if (!destFile.exists() || destFile.lastModified() < packageModDate)
		{
			InputStream stream = getInputStream(a_fileName);
			
			if (stream != null)
			{
				boolean doneRead = false;
				
				DataInputStream dis = new DataInputStream(stream);

				try
				{
					// Parents are made here, so a name with folders such as a/b.zip works even
					// when the caller created no directories.
					destFile.getParentFile().mkdirs();
					destFile.createNewFile();
					FileOutputStream output = new FileOutputStream(destFile); 
					DataOutputStream dos = new DataOutputStream(output);
					
					// Reads chunks of at most 4096 bytes as reported by available(); a report of
					// 4096 or less is read whole and ends the loop. If available() reports the
					// full remainder, a 10,000-byte asset is copied as 4096, 4096 and 1808.
					while (!doneRead)
					{
						int avail = dis.available();  // get the number of bytes available in the stream.
						
						if (avail > 0)
						{
							if (avail > 4096)  // if it is over the max size, good.
							{
								avail = 4096;
							}
							else
							{
								doneRead = true;  // we are done reading.
							}
							
							byte[] buffer = new byte[avail];
							dis.readFully(buffer);
							dos.write(buffer);
						}
						else
						{
							doneRead = true;
						}
					}
					
					// Tell the OS to flush its buffers to disk
					try
					{
						// A failed sync is ignored; the copy is still closed and stamped.
						output.getFD().sync();
					}
					catch (IOException rv)
					{
					}
					
					dos.close();
					
					// Stamping the copy with the package date makes the next call with the same
					// date skip it.
					destFile.setLastModified(packageModDate);
				}
				catch (IOException e)
				{
					 e.printStackTrace();
					 PackageManager pm = getActivity().getPackageManager();
				     String name = (String) pm.getApplicationLabel(getActivity().getApplicationInfo());
				     errorAlert(name+" needs more space to install than you currently have available on your device or SD card. Please free up some space and try again.");
				}
				// The asset stream is closed whether or not the copy succeeded.
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unpacks root-level .pdb and .zip assets whose names contain UI, Common or the number picked
	 * from the screen size, preferring external storage. Returns true if at least one asset
	 * matched; a listing failure returns what was found so far.
	 */
	public static boolean unpackSuitableAssets()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		int targetSuffix = 240;

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The shorter side is snapped down to 240, 320, 480 or 600: 720x1280 gives 720 and then
		// 600, 480x800 gives 480. A side below 240 is kept as is, so 200 looks for names
		// containing 200.
		if (metrics.widthPixels < metrics.heightPixels)
			targetSuffix = metrics.widthPixels;
		else
			targetSuffix = metrics.heightPixels;

		if (targetSuffix >= 240)
		{
			if (targetSuffix >= 320)
			{
				if (targetSuffix >= 480)
				{
					if (targetSuffix >= 600)
					{
						targetSuffix = 600;
					}
					else
					{
						targetSuffix = 480;
					}
				}
				else
				{
					targetSuffix = 320;
				}
			}
			else
			{
				targetSuffix = 240;
			}
		}

		boolean result = false;
		
		try
		{
			File packageFile = new File(getActivity().getPackageCodePath());
			long packageLastModified = packageFile.lastModified();
			String[] list = getActivity().getAssets().list("");
			for (int i=0; i< list.length; i++) 
			{
				String file = list[i];
				// contains matches anywhere in the name, not only at the end.
				if (file.contains("UI") || file.contains("Common")|| file.contains(Integer.toString(targetSuffix)))
				{
					if (file.endsWith(".pdb") || file.endsWith(".zip"))
					{
						unpackAsset(file, packageLastModified, true);
						result = true;
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		return result;
	}

	public static void unpackAllAssets(extractAssetsTask task)
	{
		unpackAllAssets(task, "");
	}
	
	/**
	 * Names without a dot are taken as folders, created under internal storage and descended into;
	 * names containing .png or .jpg are skipped; every other entry is copied with unpackAsset.
	 * task.AWupdateProgress runs once per entry at every level, for a folder only after its
	 * subtree is done. A listing failure silently ends the walk of that folder.
	 */
	public static void unpackAllAssets(extractAssetsTask task, String dir)
	{
		try
		{
			File packageFile = new File(getActivity().getPackageCodePath());
			long packageLastModified = packageFile.lastModified();
			String[] list = getActivity().getAssets().list(dir);
			for (int i=0; i< list.length; i++) 
			{
				String strFile = list[i];

				String pathFile;
				// Root entries get no prefix; deeper ones keep the folder path so unpackAsset and
				// getInputStream see the full asset name.
				if (dir.equals(""))
					pathFile = strFile;
				else
					pathFile = dir + File.separatorChar + strFile;

				if (!pathFile.contains("."))
				{
					File destDir = getActivity().getFilesDir();
					
					// Make the required directory.
					File destDirAndFolder = new File (destDir.getAbsolutePath() + File.separatorChar + pathFile);
					destDirAndFolder.mkdirs();
					
					unpackAllAssets(task, pathFile);
				}
				else if (pathFile.contains(".png") || pathFile.contains(".jpg"))
				{
					// skip these
				}
				else
				{
					unpackAsset(pathFile, packageLastModified, true);
				}
				task.AWupdateProgress();
			}
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Removes the named file from both places unpackAsset may write it: the external files folder
	 * when the card is mounted, then internal storage. Missing files are skipped, and each
	 * delete's result is only traced.
	 */
	public static void deleteDataFile(String a_fileName)
	{
		String externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED))
		{
			File sddir = Environment.getExternalStorageDirectory();
			String pname = AWTools.getActivity().getPackageName();
			File dir = new File(sddir.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar +pname+ File.separatorChar + "files" );
			if (dir.exists())
			{
				String destName = dir.toString() + File.separator + a_fileName; 
				File destFile = new File (destName);
				if (destFile.exists())
				{
					boolean result = destFile.delete();
					AWTools.trace(AWTools.AWTRACE_DEBUG, "deleteDataFile "+destName+": "+result);
				}			
			}
		}
		File dir = AWTools.getActivity().getFilesDir();
		String destName = dir.toString() + File.separator + a_fileName; 
		File destFile = new File (destName);
		if (destFile.exists())
		{
			boolean result = destFile.delete();
			AWTools.trace(AWTools.AWTRACE_DEBUG, "deleteDataFile "+destName+": "+result);
		}			
	}
	
	/**
	 * The work is posted to the UI thread, where the toast can be shown, and this returns at once;
	 * a URL no installed app can view gives a toast instead of an exception.
	 */
	@Keep public static void launchBrowserURL(final String url)
	{
		getActivity().runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	try
		    	{
		    		Uri uri = Uri.parse(url);
		    		AWTools.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    	}
		    	catch (ActivityNotFoundException e)
		    	{
		    		Toast.makeText(AWTools.getActivity(), "Failed to display page", Toast.LENGTH_SHORT).show();
		    	}
		    }
		});
	}

	@Keep public static void AWShowWebViewForm(final String url)
	{
		launchBrowserURL(url);
	}
	
	/**
	 * Tries the rate action first and the review action only when rate has no handler; the EAN
	 * extra is set either way.
	 */
	@Keep public static void AWShowRateAppNook(final String EAN)
	{
		getActivity().runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	try
		    	{
		    		trace (AWTools.AWTRACE_DEBUG, "AWShowRateAppNook EAN = "+EAN);
		    		Intent shopIntent = new Intent();
		    		if (AWTools.hasIntent("com.encore.intent.action.share.rate"))
		    		{
		    			shopIntent.setAction("com.encore.intent.action.share.rate");
		    		}
		    		else if (AWTools.hasIntent("com.encore.intent.action.share.review"))
		    		{
		    			shopIntent.setAction("com.encore.intent.action.share.review");
		    		}
		    		shopIntent.putExtra("product_details_ean",EAN);
		    		AWTools.getActivity().startActivity(shopIntent);
		    	}
		    	catch (ActivityNotFoundException e)
		    	{
		    		Toast.makeText(AWTools.getActivity(), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();
		    	}
		    }
		});
	}
	
	/**
	 * True when at least one activity matches the action under MATCH_DEFAULT_ONLY; a miss is
	 * traced as a warning.
	 */
	@Keep public static boolean hasIntent(String action)
	{
		boolean result = true;
		PackageManager packageManager = getActivity().getPackageManager();

		Intent intent = new Intent();
		intent.setAction(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0)
		{
			trace (AWTools.AWTRACE_DEBUG, "hasIntent true");
		}
		else
		{
			trace (AWTools.AWTRACE_WARN, "hasIntent false");
			result = false;
		}
		return result;
	}
		
	@Keep public static boolean hasNookShopIntent ()
	{
		return hasIntent("com.bn.sdk.shop.details");
	}
		
	/**
	 * Opens a mailto compose screen with empty subject and body on the UI thread, with a toast
	 * when no mail app answers.
	 */
	@Keep public static void sendSupportEmail()
	{
		getActivity().runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	Uri uri = Uri.parse("mailto:support@vendor.example");
		    	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		    	intent.putExtra(Intent.EXTRA_SUBJECT, "");
		    	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
		    	try
		    	{
		    		AWTools.getActivity().startActivity(intent);
		    	}
		    	catch (ActivityNotFoundException e)
		    	{
		    		Toast.makeText(AWTools.getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		    	}
		    }
		});	
	}
	
	@Keep public static void AWShowMusicForm()
	{
		getActivity().runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
		    	try
		    	{
		    		AWTools.getActivity().startActivity(intent);
		    	}
		    	catch (ActivityNotFoundException e)
		    	{
		    		Toast.makeText(AWTools.getActivity(), "There are no music player clients installed.", Toast.LENGTH_SHORT).show();
		    	}			
		    }
		});
	}
	
	/**
	 * Same check as hasIntent, for the music player action that AWShowMusicForm launches.
	 */
	@Keep public static boolean AWHasMusicForm ()
	{
		boolean result = true;
		PackageManager packageManager = getActivity().getPackageManager();

		Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0)
		{
			trace (AWTools.AWTRACE_DEBUG, "AWHasMusicForm true");
		}
		else
		{
			trace (AWTools.AWTRACE_WARN, "AWHasMusicForm false");
			result = false;
		}
		return result;
	}
	
	/**
	 * Debounced through getTicks: a call within 30 hundredths (0.3 s) of the last show or hide is
	 * ignored. With keyboardTime 1000, a call at tick 1020 does nothing, and one at 1031 shows the
	 * keyboard and sets keyboardTime to 1031. The activity must be a WeirdWorldsActivity for the
	 * cast.
	 */
	@Keep public static void show_keyboard()
	{
		long ticks = AWTools.getTicks();
		if ((ticks - keyboardTime) > 30)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "show keyboard");
			InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(((WeirdWorldsActivity)AWTools.getActivity()).getView(), 0);
			keyboardTime = ticks;
		}
	}
	
	/**
	 * Shares keyboardTime with show_keyboard, so a hide right after a show is dropped too.
	 */
	@Keep public static void hide_keyboard()
	{
		long ticks = AWTools.getTicks();
		if ((ticks - keyboardTime) > 30)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "hide keyboard");
			InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);			
			mgr.hideSoftInputFromWindow(((WeirdWorldsActivity)AWTools.getActivity()).getView().getWindowToken(), 0);
			keyboardTime = ticks;
		}	
	}
}
