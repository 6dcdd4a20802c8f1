// Stand-in for Tencent MSDK's WeChat entry activity (a sign-in service, not rebuilt here): it
// takes WeChat's intent, logs it and finishes.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXEntry", "WeChat intent: " + getIntent());
        finish();
    }
}
