/*
 * Runs on the UI thread to call the page's getLocalData with the server reply, whose toString is
 * inserted into the script as written.
 */
package com.zaltedex.smc.auth;

final class JsCallbackTask implements Runnable {
    private final Object data;

    final AuthService service;
    JsCallbackTask(AuthService service, Object result) {
        this.service = service;
        data = result;
    }

    @Override
    public final void run() {
        service.webView.loadUrl(
                "javascript:getLocalData(" + data + ",'SDK');");

    }
}
