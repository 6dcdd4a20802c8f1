/*
 * Connects a Cyrano speech recognizer to the Unity side. Init builds the recognizer, points it at
 * three voice-activity config files (copying them from assets when any is missing) and attaches a
 * listener. StartListening, StopListening and CancelListening then post the matching recognizer
 * call to the UI thread. Listener callbacks push recognized text with a final flag, numeric error
 * codes and volume levels to Unity by message name through _activity.CallUnity. OnDestroy releases
 * the recognizer and clears the field, so the control methods throw on a null recognizer until
 * Init runs again.
 */
package com.ralbelia.tankbaselib;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.text.TextUtils;
import android.util.Log;

import com.cyrano.speechrecognition.CyranoSpeechRecognizer;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Cyrano speech recognizer and forwards its callbacks to Unity through
 * _activity.CallUnity. Init must run before any Start, Stop or Cancel call, since those use
 * _SpeechRecognizer.
 */
public class CyranoYuyin {
    private BaseActivity _activity;

    private static final String mAppId = "YOUR_APP_ID";
    private static final String mAppSecret = "YOUR_APP_SECRET";
    private CyranoSpeechRecognizer _SpeechRecognizer;
    private static final Boolean _isDebugMode = false;
    /**
     * Order matters: _activity must be set before initSpeech uses it, and initSpeech must create
     * _SpeechRecognizer before installListener attaches the listener to it.
     */
    public void Init(BaseActivity activity){
        _activity = activity;
        initSpeech();
        installListener();
    }

    public void StartListening(){
        // The recognizer call is posted to the UI thread whatever thread Unity calls from, so this
        // method returns before listening actually starts.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tsCyrano", "StartListening");
                _SpeechRecognizer.startListening();
            }
        });
    }

    public void StopListening(){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tsCyrano", "StopListening");
                _SpeechRecognizer.stopListening();
            }
        });
    }

    public void CancelListening(){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tsCyrano", "StopListening");
                _SpeechRecognizer.cancel();
            }
        });
    }

    public void OnDestroy (){
        // The null check makes a repeat OnDestroy, or one before Init, do nothing.
        if (_SpeechRecognizer != null) {
            _SpeechRecognizer.destroy();
            _SpeechRecognizer = null;
        }
    }

    private void initSpeech() {
        _SpeechRecognizer = CyranoSpeechRecognizer.createSpeechRecognizer(_activity,mAppId, mAppSecret);
        _SpeechRecognizer.setDevelopMode(_isDebugMode);
        // Mode 0 is the private mode, so getDir returns an app-private directory and creates it if
        // needed.
        File configDir = _activity.getDir("config", 0);
        File fbFile = new File(configDir,"fb.cfg");
        File ftFile = new File(configDir,"ft.cfg");
        File nnFile = new File(configDir,"nn.cfg");
        // FileUtils.copyConfigFromAsset gets all three files as soon as any one is missing; when
        // all three already exist, nothing is copied.
        if(!fbFile.exists() || !ftFile.exists() || !nnFile.exists()){
            FileUtils.copyConfigFromAsset(_activity,configDir,fbFile,ftFile,nnFile);
        }
        _SpeechRecognizer.setVadConfig( fbFile.getPath(),ftFile.getPath(),nnFile.getPath());
        _SpeechRecognizer.setVadState(false);
        _SpeechRecognizer.setRealTimeOutput(true);
    }

    // Maps recognizer error codes to readable messages; unknown codes give the number itself
    private String getError(int error) {
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case -8:
                sb.append("网络不给力");
                break;
            case -7:
                sb.append("服务器忙");
                break;
            case -6:
                sb.append("识别等待超时");
                break;
            case -5:
                sb.append("识别失败");
                break;
            case -4:
                sb.append("语音数据无效");
                break;
            case -3:
                sb.append("回话过长");
                break;
            case -2:
                sb.append("语音包过长");
                break;
            case -1:
                sb.append("语音包过多");
                break;
            case 1:
                sb.append("网络超时");
                break;
            case 2:
                sb.append("网络出问题");
                break;
            case 3:
                sb.append("录音出错");
                break;
            case 4:
                sb.append("服务器出错");
                break;
            case 5:
                sb.append("客户端错误");
                break;
            case 6:
                sb.append("没有检测到声音");
                break;
            case 7:
                sb.append("没有识别内容");
                break;
            case 8:
                sb.append("录音机忙");
                break;
            default: {
                // Unknown codes fall through to the number itself, so 9 yields "9".
                sb.append(error);
                break;
            }
        }
        return sb.toString();
    }

    //返回结果部分
    private void installListener() {
        _SpeechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onBeginningOfSpeech() {
                Log.d("CyranoYuyin", "onBeginningOfSpeech");

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("CyranoYuyin", "onEndOfSpeech");
            }

            @Override
            public void onError(int error) {
                // Only the numeric code reaches Unity; the text from getError is used only for the
                // log line.
                String err = getError(error);
                Log.d("CyranoYuyin", "Error :code=" + error +", error" + err);
                _activity.CallUnity("OnYuyinError",String.valueOf(error));
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                // The bundle's results_recognition string holds a JSON object whose nbest array
                // lists candidates, and only the first candidate's result field is used. A missing
                // key or bad JSON throws JSONException, which is logged and swallowed.
                if (partialResults != null) {
                    try {
                        JSONArray nBest;
                        JSONObject result = new JSONObject(partialResults
                                .getString("results_recognition"));
                        nBest = result.getJSONArray("nbest");
                        // An empty nbest array, or a result that is absent or empty (optString
                        // then gives ""), sends nothing to Unity.
                        if(nBest != null && nBest.length() > 0) {
                            String content = nBest.getJSONObject(0).optString(
                                    "result");
                            if (!TextUtils.isEmpty(content)) {
                                handleSuccess(content,false);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("CyranoYuyin",
                                "JSONException in parsing partial response, exception="
                                        + e.toString());
                    }
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d("CyranoYuyin", "onReadyForSpeech");
            }

            @Override
            public void onResults(Bundle results) {
                if (results != null) {
                    try {
                        JSONArray nBest;
                        JSONObject result = new JSONObject(
                                results.getString("results_recognition"));
                        nBest = result.getJSONArray("nbest");
                        // isNull(0) is also true for an empty array, so an empty nbest sends
                        // nothing here either.
                        if(nBest != null && !nBest.isNull(0)) {
                            String content = nBest.getJSONObject(0).optString(
                                    "result");
                            if (!TextUtils.isEmpty(content)) {
                                // Final text is sent with isFinal true, so Unity receives "1"
                                // right after it.
                                handleSuccess(content,true);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("CyranoYuyin",
                                "JSONException in parsing response, exception="
                                        + e.toString());
                    }
                }
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The pattern ".00" keeps exactly two decimals in the default locale and drops a
                // leading zero: 3.456 becomes "3.46" and 0.5 becomes ".50".
                DecimalFormat fnum =  new DecimalFormat(".00");
                String dd = fnum.format(rmsdB);
                _activity.CallUnity("OnRmsChanged",dd);
            }
        });
    }


    /**
     * Unity receives two separate messages in this order: the text first, then "1" for a final
     * result or "0" for a partial one. The receiver has to pair each flag with the text sent just
     * before it.
     */
    private void handleSuccess(String content,boolean isFinal) {
        _activity.CallUnity("OnGetYuyinText", content);
        _activity.CallUnity("OnGetYuyinIsFinal",isFinal?"1":"0");
    }

}
