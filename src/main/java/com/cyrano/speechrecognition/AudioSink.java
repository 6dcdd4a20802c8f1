package com.cyrano.speechrecognition;

/**
 * An audio sink accepts voice data.
 * 
 */
interface AudioSink {
    public void start();

    public void stop();

    /**
     * Callers pass len bytes of buffer, starting at offset.
     */
    public void write(byte[] buffer, int offset, int len);
}
