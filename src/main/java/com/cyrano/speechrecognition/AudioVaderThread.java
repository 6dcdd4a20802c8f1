package com.cyrano.speechrecognition;

import android.util.Log;

import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Voice activity detection: decides speech or silence for each frame from its level, and reports
 * the beginning of speech and, after enough silence, its end. A frame of length 0 or quit() ends
 * it.
 */
final class AudioVaderThread extends Thread {
    private static final float SPEECH_DB = 40f;
    private static final int SILENCE_MS_AT_END = 600;
    private static final int BYTES_PER_MS = 32;
    private final UUID sessionId;
    private final CyranoRecognitionService.ServiceCallback callback;
    private final PriorityBlockingQueue<AudioFrame> queue;

    AudioVaderThread(UUID sessionId, RecognizerConfig config, CyranoRecognitionService.ServiceCallback callback,
            PriorityBlockingQueue<AudioFrame> queue) {
        this.sessionId = sessionId;
        this.callback = callback;
        this.queue = queue;
    }

    final void quit() {
        interrupt();
    }

    @Override
    public void run() {
        boolean inSpeech = false;
        int silentBytes = 0;
        try {
            while (!isInterrupted()) {
                AudioFrame frame = queue.take();
                if (frame.data.length == 0) {
                    break;
                }
                if (CyranoRecognitionService.levelDb(frame.data, frame.data.length) >= SPEECH_DB) {
                    silentBytes = 0;
                    if (!inSpeech) {
                        inSpeech = true;
                        callback.onBeginningOfSpeech();
                    }
                } else if (inSpeech) {
                    silentBytes += frame.data.length;
                    if (silentBytes >= SILENCE_MS_AT_END * BYTES_PER_MS) {
                        callback.onEndOfSpeech();
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d("AudioVaderThread", "quit " + sessionId);
        }
    }
}
