/*
 * Unity-facing entry point for JPush. InitJPush starts the service and registers the notification
 * builder, PushASimpleLocalMessage schedules a local notification built by TankLocalNotification,
 * and Resume and Pause forward activity lifecycle events. InitJPush should run before any push so
 * the builder id on each notification is registered. Resume and Pause take their activity as a
 * parameter; the other calls use UnityPlayer.currentActivity.
 */
package com.ralbelia.tankbaselib;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.unity3d.player.UnityPlayer;

public class TankLocalNotificationController {
    private static final String TAG = "JPush";
    private static TankLocalNotificationController _tankLocalNotificationController;
    private static Object lock = new Object();

    public void PushASimpleLocalMessage(String title, String description, long sendtime, int notificationID) {

            JPushLocalNotification localNotification = TankLocalNotification.GetInstance().CreateASimpleNotification(title, description, sendtime, notificationID);
            if (localNotification != null) {
                try {
                    // Failures are logged and not rethrown, so Unity gets no signal that
                    // scheduling failed.
                    JPushInterface.addLocalNotification(GetCurActivity(), localNotification);

                } catch (Exception e)
                { Log.e(TAG, e.toString()); }
            }
    }

    public void InitJPush()
    {
        JPushInterface.init(GetCurActivity());
        TankLocalNotification.GetInstance().CreateLocalNotificationBuilder();
    }

    public void StopJPush()
    {
        JPushInterface.stopPush(GetCurActivity());
    }

    public void Resume(Activity activity) {
        JPushInterface.onResume(activity);
    }

    public void Pause(Activity activity) {
        JPushInterface.onPause(activity);
    }

    private Activity GetCurActivity()
    {
        return UnityPlayer.currentActivity;
    }


    public static TankLocalNotificationController GetInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating an
        // instance.
        if (_tankLocalNotificationController == null) {
            synchronized (lock)
            {
                if (_tankLocalNotificationController == null)
                { _tankLocalNotificationController = new TankLocalNotificationController(); }
                
            }

        }
        return _tankLocalNotificationController;
    }
}
