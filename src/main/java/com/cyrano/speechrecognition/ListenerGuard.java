/*
 * Forwards recognition callbacks to a wrapped listener but lets through only the first final
 * outcome of a session: after onResults or onError, every callback is dropped until
 * onReadyForSpeech or reset clears the flag.
 */
package com.cyrano.speechrecognition;

import android.os.Bundle;
import android.speech.RecognitionListener;

/**
 * 包装 RecognitionListener: 收到结果或错误后, 在 onReadyForSpeech 或 reset 之前不再转发回调
 * 
 */
final class ListenerGuard implements RecognitionListener {
    private final RecognitionListener delegate;
    /**
     * Set by the first onResults or onError; onReadyForSpeech is the one callback forwarded
     * regardless of it.
     */
    private boolean finished;

    public ListenerGuard(RecognitionListener listener) {
        this.delegate = listener;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        finished = false;
        delegate.onReadyForSpeech(params);
    }

    @Override
    public final void onBeginningOfSpeech() {
        if (!finished) {
            delegate.onBeginningOfSpeech();
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        if (!finished) {
            delegate.onRmsChanged(rmsdB);
        }
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
        if (!finished) {
            delegate.onBufferReceived(buffer);
        }
    }

    @Override
    public final void onEndOfSpeech() {
        if (!finished) {
            delegate.onEndOfSpeech();
        }
    }

    @Override
    public final void onError(int error) {
        if (!finished) {
            // Set before delegating, so if the delegate's handling leads to another result or
            // error callback, that call is already dropped. Example: onResults followed by onError
            // in one session reaches the delegate as results only.
            finished = true;
            delegate.onError(error);
        }
    }

    @Override
    public final void onResults(Bundle results) {
        if (!finished) {
            finished = true;
            delegate.onResults(results);
        }
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        if (!finished) {
            delegate.onPartialResults(partialResults);
        }
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
        if (!finished) {
            delegate.onEvent(eventType, params);
        }
    }

    /**
     * Reopens forwarding without waiting for the next onReadyForSpeech.
     */
    public final void reset() {
        finished = false;
    }
}
