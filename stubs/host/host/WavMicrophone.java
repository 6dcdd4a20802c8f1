// Stand-in for the device's microphone: Robolectric's AudioRecord source, fed from a 16-bit mono
// WAV file (16 kHz), then silence. It gives audio no faster than the (Robolectric) clock runs, as
// a microphone does, so time must pass for it to be heard.
package host;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowAudioRecord;

public final class WavMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static volatile long lastRead;
    private final byte[] pcm;
    private long position;
    private long startedAt = -1;

    public WavMicrophone(byte[] pcm) {
        this.pcm = pcm;
    }

    /** Whether a recorder has read, or waited for, audio in the last 300 ms of real time. */
    public static boolean inUse() {
        return System.nanoTime() - lastRead < 300_000_000L;
    }

    /** The PCM of the WAV file's data chunk. */
    public static WavMicrophone fromWav(Path wav) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
        for (int at = 12; at + 8 <= file.limit(); at += 8 + file.getInt(at + 4)) {
            if (file.get(at) == 'd' && file.get(at + 1) == 'a' && file.get(at + 2) == 't' && file.get(at + 3) == 'a') {
                int length = Math.min(file.getInt(at + 4), file.limit() - at - 8);
                byte[] data = new byte[length];
                file.position(at + 8);
                file.get(data);
                return new WavMicrophone(data);
            }
        }
        throw new IOException("no data chunk in " + wav);
    }

    @Override
    public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        while (SystemClock.uptimeMillis() < startedAt + (position + length) / 32) {
            lastRead = System.nanoTime();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = position + i < pcm.length ? pcm[(int) (position + i)] : 0;
        }
        position += length;
        lastRead = System.nanoTime();
        return length;
    }
}
