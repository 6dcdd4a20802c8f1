/*
 * Persists one cookie string in a private SharedPreferences file through a single shared instance;
 * init must run before any other method, because prefs stays null until then.
 */
package com.cyrano.speechrecognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 使用 SharedPreferences 保存 cookie 信息
 * 
 */
final class CookieStore {
    private SharedPreferences prefs;

    private CookieStore() {
    }

    public final void init(Context context) {
        prefs = context.getSharedPreferences("CyranoSpeech", Context.MODE_PRIVATE);
    }

    public final void setCookie(String cookie) {
        prefs.edit().putString("cookie", cookie).commit();
    }

    public final String getCookie() {
        // An unset key yields "", which hasCookie treats the same as a stored empty cookie.
        return prefs.getString("cookie", "");
    }

    public final boolean hasCookie() {
        return !TextUtils.isEmpty(getCookie());
    }

    static final class InstanceHolder {
        static CookieStore instance = new CookieStore();
    }
}
