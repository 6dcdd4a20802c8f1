package com.cyrano.speechrecognition;

import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Feed audio data to vad if vad is enabled.
 * 
 */
final class VadAudioFeeder implements EventListener.IVadChangeListener, AudioSink {
    private final PriorityBlockingQueue<AudioFrame> frameQueue = new PriorityBlockingQueue<AudioFrame>();
    private final UUID sessionId;
    private final RecognizerConfig config;
    private final CyranoRecognitionService.ServiceCallback callback;
    private AudioVaderThread vadThread;
    private boolean vadEnabled;

    public VadAudioFeeder(UUID sessionId, RecognizerConfig config,
            CyranoRecognitionService.ServiceCallback callback) {
        this.sessionId = sessionId;
        this.config = config;
        this.callback = callback;
        vadEnabled = config.isOpenVad();
    }

    @Override
    public final void start() {
        // A thread that is running already goes on: a second one would compete for its frames.
        if (vadEnabled && vadThread == null) {
            // Clearing here drops frames left over from an earlier run before the new thread
            // starts reading.
            frameQueue.clear();
            vadThread = new AudioVaderThread(sessionId, config, callback, frameQueue);
            vadThread.start();
        }
    }

    /**
     * VAD 开启时将音频放入队列; len 为 1 时注册 VAD 状态监听, len 不大于 0 时注销.
     * @param data 音频数据
     * @param off  偏移量
     * @param len  数据长度
     */
    @Override
    public final void write(byte[] data, int off, int len) {
        if (vadEnabled && vadThread != null) {
            // A frame is queued only while a thread exists. Writes before start or after stop are
            // dropped.
            frameQueue.add(new AudioFrame(len, data, off));
        }
        // These checks run even when VAD is off, so the listener can re-enable it. A len of 1 or 0
        // is still queued first if VAD is running.
        if (len == 1) {
            EventListener.InstanceHolder.instance.registerVadChangeListener(this);
        }
        if (len <= 0) {
            EventListener.InstanceHolder.instance.unregisterVadChangeListener();
        }
    }

    @Override
    public final void stop() {
        if (vadThread != null) {
            vadThread.quit();
            // Setting this to null stops write() from queuing and makes a repeated stop() a no-op.
            vadThread = null;
        }
    }

    @Override
    public final void change(boolean newEnabled) {
        // The flag must be set before start(), because start() checks it.
        this.vadEnabled = newEnabled;
        if (newEnabled) {
            start();
        } else {
            stop();
        }
    }
}
