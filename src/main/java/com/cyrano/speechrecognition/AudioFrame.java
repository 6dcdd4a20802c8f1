package com.cyrano.speechrecognition;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A copy of one piece of recorded audio; frames are ordered by arrival, so a priority queue gives
 * them back in the order they were written.
 */
final class AudioFrame implements Comparable<AudioFrame> {
    private static final AtomicLong arrivals = new AtomicLong();
    final byte[] data;
    private final long arrival;

    AudioFrame(int len, byte[] data, int off) {
        this.data = Arrays.copyOfRange(data, off, off + Math.max(len, 0));
        this.arrival = arrivals.getAndIncrement();
    }

    @Override
    public int compareTo(AudioFrame other) {
        return Long.compare(arrival, other.arrival);
    }
}
