/*
 * A lazily created singleton that gives Unity code access to the current activity. It opens URLs
 * and a Facebook page, reports device, app and store details, and launches the feedback email. The
 * activity is read once from UnityPlayer.currentActivity in the constructor and never refreshed.
 * loadSite, openBrasaVoFacebook and openMailbox post their work to the UI thread with
 * runOnUiThread, while the getters run on the caller's thread. Each email is built by a new
 * MailManager, so loaded strings are not kept between emails.
 */
package com.bramemex.unitygeckohelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

public class PlatformHelper
{
	/**
	 * These form two separate code sets that reuse the values 0 and 1. Compare AMAZON/GOOGLE_PLAY
	 * only with getAndroidStore, and FULL/LITE only with getAppTypeVersion.
	 */
	public static final int AMAZON_VERSION = 0;
	public static final int GOOGLE_PLAY_VERSION = 1;
	public static final int FULL_VERSION = 0;
	public static final int LITE_VERSION = 1;
	
	private static PlatformHelper sInstance = null;
	
	private Activity activity;
	
	/**
	 * The instance is created on the first call, which captures whatever activity Unity holds at
	 * that moment.
	 */
	public static PlatformHelper instance()
	{
		if ( sInstance == null )
			sInstance = new PlatformHelper();
		
		return sInstance;
	}
	
	/**
	 * The constructor is public, so separate instances can exist. instance() always returns the
	 * shared one.
	 */
	public PlatformHelper()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	public Activity GetCurrentActivity()
	{
		return activity;
	}
	
	public void loadSite( final String url )
	{
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run()
			{
				Intent i = new Intent( Intent.ACTION_VIEW );
				i.setData( Uri.parse( url ) );
				activity.startActivity( i );
			}
		});
	}
	
	public void openBrasaVoFacebook()
	{
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run()
			{
				PlatformHelper.instance().openFacebook();
			}
		});
	}
	
	private void openFacebook()
	{
	    String pageId = "123456789012345";
	    String uri;
	    
	    Intent sharingIntent;
	    Context context = activity.getApplicationContext();
	    try
	    {
	        // Check if the Facebook app is installed on the phone
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        uri = "fb://page/" + pageId;
	        sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// A new task is needed because the intent is started from the application context, not
			// from an activity.
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
	    catch (Exception e)
	    {
	        sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + pageId));
	        // Started from the application context, so a new task is required here as well
	        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
	    context.startActivity(sharingIntent);
	}
	
	public int getAppTypeVersion()
	{
		// This is a substring test anywhere in the package name. For example, "com.x.paidgame"
		// gives FULL_VERSION, and any name without "paid" gives LITE_VERSION.
		if (activity.getApplicationContext().getPackageName().contains("paid"))
		{
			return FULL_VERSION;
		}
		else
		{
			return LITE_VERSION;
		}
	}
	
	public String getAppTypeVersionByName()
	{
		return (PlatformHelper.instance().getAppTypeVersion() == LITE_VERSION) ? "LITE" : "PAID"; 
	}

	public int getAndroidStore()
	{
		// Any package name containing "amazon" counts as the Amazon store. Every other name is
		// reported as Google Play.
		if (activity.getApplicationContext().getPackageName().contains("amazon"))
		{
			return AMAZON_VERSION;
		}
		else
		{
			return GOOGLE_PLAY_VERSION;
		}
	}
	
	public String getVersionName()
	{
		try
		{
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// An empty string is returned when the package info cannot be found.
		return "";
	}
	
	public String getAndroidVersion()
	{
		String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, SDK 30 with release "11" gives "Android SDK: 30 (11)".
        return "Android SDK: " + sdkVersion + " (" + release +")";
	}
	
	public String getDeviceLanguage()
	{
		// The display name is written in the default locale's language, for example "English
		// (United States)".
		return activity.getResources().getConfiguration().locale.getDisplayName();
	}
	
	public String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This check is case-sensitive. Manufacturer "samsung" with model "SM-G991B" gives
		// "Samsung SM-G991B", while a model that already starts with the manufacturer name is
		// returned alone.
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Uppercases only the first character and leaves the rest unchanged. Null or empty input
	 * returns "".
	 */
	private String capitalize(String s)
	{
	    if (s == null || s.length() == 0)
	    {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first))
	    {
	        return s;
	    }
	    else
	    {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	public String getScreenDimension()
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Formatted as width x height in pixels, for example "1080x2220".
		return width + "x" + height;
	}
	
	public int getCurrentVolumeInfo()
	{ 
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// This is the raw volume index of the music stream, not a percentage. Its maximum depends
		// on the device.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Reached only through the runnable posted by openMailbox.
	 */
	private void sendEmail(String strings_xml_file, String aat_version, String receiver_mail_adress, String game_title)
	{
		final MailManager mailManager = new MailManager();
		mailManager.sendEmail(strings_xml_file, aat_version, receiver_mail_adress, game_title);
	}
	
	/**
	 * The parameters are final so the anonymous Runnable can capture them. The method returns at
	 * once, and the email is built later on the UI thread.
	 */
	public void openMailbox(final String strings_xml_file, final String aat_version, final String receiver_mail_adress, final String game_title)
	{
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run()
			{
				PlatformHelper.instance().sendEmail(strings_xml_file, aat_version, receiver_mail_adress, game_title);
			}
		});
	}	
}
