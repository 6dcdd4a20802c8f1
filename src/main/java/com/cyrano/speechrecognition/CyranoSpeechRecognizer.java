package com.cyrano.speechrecognition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

/**
 * 语音识别入口: 保存配置, 每次 startListening 开始一个识别会话; 回调在主线程到达 listener
 *
 */
public final class CyranoSpeechRecognizer {
    private final Context context;
    private final RecognizerConfig config = new RecognizerConfig();
    private final RequestParams params = new RequestParams();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean developMode;
    private RecognitionListener listener;
    private ListenerGuard guard;
    private CyranoRecognitionService session;

    private CyranoSpeechRecognizer(Context context, String appKey, String secret) {
        this.context = context;
        config.setAppKey(appKey);
        config.setSecret(secret);
        // A setting points the recognizer at another server, such as one on this machine.
        String serverUrl = System.getProperty("cyrano.server.url");
        if (serverUrl != null) {
            config.setServerUrl(serverUrl);
        }
        params.setDeviceid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        CookieStore.InstanceHolder.instance.init(context);
    }

    public static CyranoSpeechRecognizer createSpeechRecognizer(Context context, String appKey, String secret) {
        return new CyranoSpeechRecognizer(context, appKey, secret);
    }

    public void setDevelopMode(Boolean developMode) {
        this.developMode = developMode;
    }

    public void setVadConfig(String fb, String ft, String nn) {
        config.setVadConfig(fb, ft, nn);
    }

    public void setVadState(boolean open) {
        config.setVadState(open);
        EventListener.InstanceHolder.instance.notifyVadChange(open);
    }

    public void setRealTimeOutput(boolean realTimeOutput) {
        config.setRealTimeOutput(realTimeOutput);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.listener = listener;
        this.guard = new ListenerGuard(listener);
    }

    public void startListening() {
        if (session != null && session.isAlive()) {
            listener.onError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        params.setNetwork(network == null ? null : network.getTypeName());
        session = new CyranoRecognitionService(config, params, guard, mainHandler, developMode);
        session.start();
    }

    public void stopListening() {
        if (session != null) {
            session.stopListening();
        }
    }

    public void cancel() {
        if (session != null) {
            session.cancel();
        }
    }

    public void destroy() {
        cancel();
        session = null;
    }
}
