// Stand-in for the WOA sign-in service's OpenAPI (a sign-in service, not rebuilt here). Every
// login is answered through its callback, on another thread, with a failed status and no session
// id; only a test's own call to answerWith can make it answer a session id. A sign-in asked from
// a closed (finishing) activity, which can show no sign-in, fails too.
package com.snda.woa.android;

import android.app.Activity;

import com.snda.woa.android.callback.MobileLoginCallBack;

public class OpenAPI {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;
    private static int status = STATUS_FAILED;
    private static String sessionId = null;

    /** For tests only: the status and session id that the following logins answer. */
    public static void answerWith(int newStatus, String newSessionId) {
        status = newStatus;
        sessionId = newSessionId;
    }

    public static void setAppId(String appId) {
    }

    public static void setAreaId(String areaId) {
    }

    public static void setFastCallBack(Activity activity, boolean fast) {
    }

    public static void init(Activity activity) {
    }

    public static void init(Activity activity, int simIndex) {
    }

    public static void simLogin(MobileLoginCallBack callback, boolean auto, Activity activity, String extra) {
        answer(callback, activity);
    }

    public static void mobileLogin(MobileLoginCallBack callback, boolean auto, Activity activity, String extra) {
        answer(callback, activity);
    }

    public static String getStatusText(int code) {
        return code == STATUS_SUCCESS ? "success" : "failed (" + code + ")";
    }

    private static void answer(final MobileLoginCallBack callback, Activity activity) {
        final int answerStatus = activity.isFinishing() ? STATUS_FAILED : status;
        final String answerSessionId = activity.isFinishing() ? null : sessionId;
        new Thread(new Runnable() {
            public void run() {
                callback.callBack(answerStatus, getStatusText(answerStatus), answerSessionId);
            }
        }).start();
    }
}
