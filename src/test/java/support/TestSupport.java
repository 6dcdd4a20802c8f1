package support;

import com.ralbelia.tankbaselib.BaseActivity;

import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up: the game as the start launches it, the messages Unity gets, and time passing. */
public final class TestSupport {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Launches BaseActivity; from then on, what the Unity stand-in prints is kept for unity(). */
    public static ActivityController<BaseActivity> launch() {
        printed.reset();
        System.setOut(new PrintStream(printed, true));
        return Robolectric.buildActivity(BaseActivity.class).setup();
    }

    /** The messages sent to Unity so far, as "Method(param)". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("Unity <- ExternalInteractionController.")) {
                messages.add(line.substring(39));
            }
        }
        return messages;
    }

    /** Lets time pass, 100 ms a step, until the condition holds; false if it didn't within maxMs. */
    public static boolean await(BooleanSupplier condition, long maxMs) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean(); waited += 100) {
            if (waited >= maxMs) {
                return false;
            }
            GameHost.pass(100);
        }
        return true;
    }

    /** 16-bit mono PCM at 16 kHz: each pair is a length in ms and an amplitude (0 is silence). */
    public static byte[] pcm(int... msAndAmplitude) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < msAndAmplitude.length; i += 2) {
            for (int s = 0; s < msAndAmplitude[i] * 16; s++) {
                int sample = (int) (msAndAmplitude[i + 1] * Math.sin(s * 2 * Math.PI * 440 / 16000));
                out.write(sample & 0xff);
                out.write((sample >> 8) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
