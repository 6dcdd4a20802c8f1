package com.cyrano.speechrecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次识别会话: 录音, 将音频交给 VAD 与识别服务器, 并在主线程回调 listener
 *
 */
final class CyranoRecognitionService extends Thread {
    private static final String TAG = "CyranoRecognition";
    private static final int SAMPLE_RATE = 16000;
    // 100 ms of 16-bit mono audio a read; a partial request every second of audio.
    private static final int READ_BYTES = 3200;
    private static final int PARTIAL_BYTES = 32000;

    private final UUID sessionId = UUID.randomUUID();
    private final RecognizerConfig config;
    private final RequestParams params;
    private final RecognitionListener listener;
    private final Handler mainHandler;
    private final boolean developMode;
    private volatile boolean stopped;
    private volatile boolean cancelled;

    interface ServiceCallback {
        void onBeginningOfSpeech();

        void onEndOfSpeech();
    }

    CyranoRecognitionService(RecognizerConfig config, RequestParams params, RecognitionListener listener,
            Handler mainHandler, boolean developMode) {
        this.config = config;
        this.params = params;
        this.listener = listener;
        this.mainHandler = mainHandler;
        this.developMode = developMode;
    }

    final void stopListening() {
        stopped = true;
    }

    final void cancel() {
        cancelled = true;
        stopped = true;
    }

    @Override
    public void run() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, READ_BYTES * 4));
            recorder.startRecording();
        } catch (RuntimeException e) {
            postError(SpeechRecognizer.ERROR_AUDIO);
            return;
        }
        VadAudioFeeder feeder = new VadAudioFeeder(sessionId, config, new ServiceCallback() {
            public void onBeginningOfSpeech() {
                post(new Runnable() {
                    public void run() {
                        listener.onBeginningOfSpeech();
                    }
                });
            }

            public void onEndOfSpeech() {
                post(new Runnable() {
                    public void run() {
                        listener.onEndOfSpeech();
                    }
                });
                stopListening();
            }
        });
        post(new Runnable() {
            public void run() {
                listener.onReadyForSpeech(new Bundle());
            }
        });
        byte[] buffer = new byte[READ_BYTES];
        ByteArrayOutputStream unsent = new ByteArrayOutputStream();
        feeder.start();
        feeder.write(buffer, 0, 1);
        try {
            while (!stopped) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    postError(SpeechRecognizer.ERROR_AUDIO);
                    return;
                }
                final float db = levelDb(buffer, read);
                post(new Runnable() {
                    public void run() {
                        listener.onRmsChanged(db);
                    }
                });
                feeder.write(buffer, 0, read);
                unsent.write(buffer, 0, read);
                if (config.isRealTimeOutput() && unsent.size() >= PARTIAL_BYTES) {
                    final Bundle partial = send(unsent, false);
                    post(new Runnable() {
                        public void run() {
                            listener.onPartialResults(partial);
                        }
                    });
                }
            }
            if (!cancelled) {
                final Bundle results = send(unsent, true);
                post(new Runnable() {
                    public void run() {
                        listener.onResults(results);
                    }
                });
            }
        } catch (IOException e) {
            Log.w(TAG, "recognition request failed: " + e);
            postError(SpeechRecognizer.ERROR_NETWORK);
        } catch (RecognitionError e) {
            postError(e.code);
        } finally {
            feeder.write(buffer, 0, 0);
            feeder.stop();
            recorder.stop();
            recorder.release();
        }
    }

    /**
     * Sends the audio not yet sent and turns the server's answer into the Bundle that the listener
     * gets; the last request of a session asks for the final answer.
     */
    private Bundle send(ByteArrayOutputStream audio, boolean last) throws IOException, RecognitionError {
        String query = "?appkey=" + URLEncoder.encode(String.valueOf(config.getAppKey()), "UTF-8")
                + "&sessionid=" + sessionId + "&last=" + (last ? 1 : 0)
                + "&params=" + URLEncoder.encode(params.toJson(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(config.getServerUrl() + query).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "audio/L16; rate=" + SAMPLE_RATE);
        if (CookieStore.InstanceHolder.instance.hasCookie()) {
            connection.setRequestProperty("Cookie", CookieStore.InstanceHolder.instance.getCookie());
        }
        OutputStream out = connection.getOutputStream();
        audio.writeTo(out);
        out.close();
        audio.reset();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new RecognitionError(SpeechRecognizer.ERROR_SERVER);
        }
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            CookieStore.InstanceHolder.instance.setCookie(cookie.split(";")[0]);
        }
        String answer = new String(readAll(connection), "UTF-8");
        connection.disconnect();
        if (developMode) {
            Log.d(TAG, "answer: " + answer);
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.has("error")) {
                throw new RecognitionError(json.getInt("error"));
            }
            if (last && json.getJSONArray("nbest").length() == 0) {
                throw new RecognitionError(SpeechRecognizer.ERROR_NO_MATCH);
            }
        } catch (JSONException e) {
            throw new RecognitionError(SpeechRecognizer.ERROR_SERVER);
        }
        Bundle bundle = new Bundle();
        bundle.putString("results_recognition", answer);
        return bundle;
    }

    private static byte[] readAll(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        InputStream in = connection.getInputStream();
        for (int n; (n = in.read(chunk)) != -1;) {
            body.write(chunk, 0, n);
        }
        in.close();
        return body.toByteArray();
    }

    /** The level of 16-bit little-endian PCM in dB, 0 for silence. */
    static float levelDb(byte[] pcm, int len) {
        double sum = 0;
        int samples = len / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
    }

    private void postError(final int code) {
        post(new Runnable() {
            public void run() {
                listener.onError(code);
            }
        });
    }

    /** Runs a callback on the main thread, unless the session was cancelled by then. */
    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    callback.run();
                }
            }
        });
    }

    private static final class RecognitionError extends Exception {
        final int code;

        RecognitionError(int code) {
            this.code = code;
        }
    }
}
