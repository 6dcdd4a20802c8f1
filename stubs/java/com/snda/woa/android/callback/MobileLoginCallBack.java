// Part of the stand-in for the WOA sign-in service (see OpenAPI): the login callback.
package com.snda.woa.android.callback;

public interface MobileLoginCallBack {
    void callBack(int status, String describe, String sessionId);
}
