/*
 * Unity player activity that hosts the game and answers its calls: it reports device facts (free
 * memory, low-memory threshold, total RAM, CPU entry count, OS version, brand and model), forwards
 * listening commands to a CyranoYuyin instance, and hands local-notification work to the
 * TankLocalNotificationController singleton. Replies to the game go through CallUnity, and
 * UnityLog is built on it. onCreate must run before the memory getters or the listening methods
 * can be used, because it creates CyranoYuyinManager and caches mActivityManager.
 */
package com.ralbelia.tankbaselib;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

public class BaseActivity extends UnityPlayerActivity {
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static, so any class can read it; it is true between onResume and onPause.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralbelia.tstank.MESSAGE_RECEIVED_ACTION";

	private static String TAG = "TOOLS";
	
	/**
	 * Created in onCreate and released in onDestroy; the listening methods call it with no null
	 * check.
	 */
	public CyranoYuyin CyranoYuyinManager;

	private ActivityManager		mActivityManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化调用JPush
		TankLocalNotificationController.GetInstance().InitJPush();
		// Keeps the display awake while this window is shown; DisallowLockScreen sets the same
		// flag again later on the UI thread.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 神马语音初始化
		CyranoYuyinManager = new CyranoYuyin();
		CyranoYuyinManager.Init(this);

		// get the systemservice ActivityManager
		this.mActivityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	}
	
	// Get current system aviliable Memory size
	public String getSystemAvaialbeMemorySize()
	{
		// 获取android当前可用内存大小
		MemoryInfo memoryInfo = new MemoryInfo();
		// 给memoryInfo赋值
		mActivityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes, and formatFileSize turns it into a readable string with a unit.
		long memSize = memoryInfo.availMem;
		
		// 字符类型转换
		String availMemStr = formatFileSize(memSize);
		
		return availMemStr;
	}
	
	// Get Memory not enought threshold
	public String getSystemMemoryNotEnoughThreshold()
	{
		// 获取android内存不足阈值
		MemoryInfo memoryInfo = new MemoryInfo();
		// 给memoryInfo赋值
		mActivityManager.getMemoryInfo(memoryInfo);
		// threshold is the available-memory level, in bytes, below which the system counts memory
		// as low.
		long thresholdSize = memoryInfo.threshold;
		
		// 字符类型转换
		String threshold = formatFileSize(thresholdSize);
				
		return threshold;
	}
	
	// 调用系统函数，字符串转换
	private String formatFileSize(long size) {
		return Formatter.formatFileSize(BaseActivity.this, size);
	}
	
	public void StartListening()
	{
		Log.i("baseActivity", "StartListening");
		CyranoYuyinManager.StartListening();
	}
	
	public void StopListening()
	{
		Log.i("baseActivity", "StopListening");
		CyranoYuyinManager.StopListening();
	}

	public void CancelListening()
	{
		Log.i("baseActivity", "CancelListening");
		CyranoYuyinManager.CancelListening();
	}
	
	public int GetSDKPlatformID()
	{
		// Logs to the game that the ID is not set, then returns 0.
		UnityLog("SDKPlatformID has not init!!!");
		return 0;
	}

	public void InitPlatformSDK()
	{
	}

	public void BeginLoginPlatform()
	{
	}

	public void OnLoginComplate(String loginInfo)
	{
	}
	
	public void ChangeAccount(){
		// Only tells the game that a logoff happened, passing an empty parameter.
		CallUnity("OnGamePlatformLogOff", "");
	}

	public void SDKFlowShow()
	{
		UnityLog("SDKPlatform 尚未实现该功能");
	}

	public void SDKFlowHide()
	{
		UnityLog("SDKPlatform 尚未实现该功能");
	}

	public void ExitGame()
	{
		UnityLog("Andriod exitGame!!!");
	}

	public void CallUnity(String method, String param)
	{
		// Unity finds the GameObject named ExternalInteractionController and calls the named
		// method on it, with param as its single string argument.
		UnityPlayer.UnitySendMessage("ExternalInteractionController", method, param);
	}

	public void UnityLog(String logString)
	{
		CallUnity("OnLog", logString);
	}
	
	public void DisallowLockScreen()
	{
		// Window flags are changed on the UI thread, so the change is posted with runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			}
		});
	}

	public String GetAndroidOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public String GetMobileType()
	{
		return Build.BRAND + "_" + Build.MODEL;
	}
	
	public long GetMobileMemTotal()
	{
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader, 8);
			try {
				firstLine = br.readLine();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				// Close the breader when done with it
	            if (br != null) {
	                try {
						br.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
	            }
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		// If the file could not be opened or read, the result stays 0.
		if(firstLine == null)
		{
			return totalRam;
		}
		else
		{
			// Value between ':' and the "kB" unit
			int begin = firstLine.indexOf(':');
			int end = firstLine.indexOf('k');
			// A first line such as "MemTotal:  3884532 kB" gives "  3884532 " between the colon
			// and the first 'k'; that is trimmed and parsed to 3884532, so the result is in kB.
			String memSize = firstLine.substring(begin + 1, end).trim();
			totalRam = Long.parseLong(memSize);
		}
		return totalRam;
	}
	
	public int GetCPUCoresNum()
	{
		try {
			// Get directory containing CPU info
		    File dir = new File("/sys/devices/system/cpu/");
		    // Filter to only list the devices we care about
		    File[] files = dir.listFiles(new CpuFilter());
		    // If listFiles returns null, files.length throws, and the catch below returns 0.
		    Log.d(TAG, "CPU Count: "+files.length);
		    // Return the number of cores (virtual CPU devices)
		    return files.length;
		} catch (Exception e) {
			Log.d(TAG, "CPU Count: Failed.");
			return 0;
		}
	}

	@Override
	  protected void onResume() {
		// Set before the superclass resume, so it is already true when the notification
		// controller's Resume runs.
		isForeground = true;
	    super.onResume();
	    Log.d("Tank", "onResume!!!!!!!!!!!");

	    // For JPush
	    TankLocalNotificationController.GetInstance().Resume(this);
	  }
	  
	@Override
	  protected void onPause() {
		isForeground = false;
	    super.onPause();
	    Log.d("Tank", "onPause!!!!!!!!");
	    TankLocalNotificationController.GetInstance().Pause(this);
	  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CyranoYuyinManager.OnDestroy();
	}
	
	/**
	* Push Local Message
	* @param Title
	* Title of Message
	* @param context
	* Content of Message
	* @param sendtime
	* Time to send message
	* @param notificationID
	* ID of the notification
	* @return 0
	*/
	public int PushASimpleLocalMessage(String Title, String context, long sendtime, int notificationID)
	{
	    // Logs the title, content and send time, then hands the message to the notification
	    // controller; the return value is always 0.
	    Log.d("Tank", MessageFormat.format("{0} : {1} broadcastTime {2}", Title, context, String.valueOf(sendtime) ));
	    TankLocalNotificationController.GetInstance().PushASimpleLocalMessage(Title, context, sendtime, notificationID);
	    return (0);
	}
	
	/**
	* Send a test message to LogCat
	* @return 1
	*/
	public int SendALogCatMessage()
	{
	  Log.d("Tank", "SendMessage!!!!!!!!!!");
	  return (1);
	}
}
