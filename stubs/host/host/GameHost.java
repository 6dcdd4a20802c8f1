// The game's start here: plays Unity's part and no more. BaseActivity is launched under
// Robolectric (the Android host) with the stand-ins; each typed line is a BaseActivity method and
// its arguments ("quoted" when they hold spaces), called by name as Unity's C# scripts call it,
// or one of:
//   wait MS                    let MS milliseconds pass (scheduled notifications come due)
//   mic FILE.wav               the microphone hears this 16-bit mono 16 kHz WAV file, then silence
//                              (until then it hears silence)
//   speech-server stop|start   stop or start the stand-in speech server
//   FileUtils.save true TEXT   FileUtils.I2S FILE     the game package's file helpers
//   WXEntryActivity            WeChat's intent reaches the app
//   leave                      the activity is paused and destroyed
// What the method returned is printed, and so is each message sent to Unity and each notification.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.WindowManager;

import com.ralbelia.tankbaselib.BaseActivity;
import com.ralbelia.tankbaselib.FileUtils;
import com.tencent.tmgp.tstanktencent.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final Set<Integer> shown = new HashSet<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Lets time pass on Robolectric's clock in steps of 100 ms. While the microphone is in use,
     * each step also takes 100 ms of real time, so that the recorder and its requests keep up.
     */
    public static void pass(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 100) {
            Thread.sleep(WavMicrophone.inUse() ? 100 : 10);
            ShadowLooper.idleMainLooper(Math.min(100, ms - passed), TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() throws Exception {
        SpeechServer speech = new SpeechServer(0);
        System.setProperty("cyrano.server.url", speech.url());
        ShadowAudioRecord.setSource(new WavMicrophone(new byte[0]));
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        // Robolectric's device reports no memory: give it some, as a phone has.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1536L << 20;
        memory.threshold = 216L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        System.out.println("BaseActivity started; screen kept on: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + "; VAD files: " + Arrays.toString(activity.getDir("config", 0).list())
                + "; FileUtils.RESULT: " + FileUtils.RESULT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                if (words[0].isEmpty()) {
                    continue;
                } else if (words[0].equals("wait")) {
                    pass(Long.parseLong(rest));
                } else if (words[0].equals("mic")) {
                    ShadowAudioRecord.setSource(WavMicrophone.fromWav(Paths.get(rest)));
                } else if (line.equals("speech-server stop")) {
                    speech.stop();
                } else if (line.equals("speech-server start")) {
                    speech.restart();
                } else if (words[0].equals("WXEntryActivity")) {
                    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                            new Intent("com.tencent.mm.opensdk.action.WXEntry")).setup().get();
                    System.out.println("WXEntryActivity started, finishing: " + entry.isFinishing());
                } else if (words[0].equals("leave")) {
                    controller.pause();
                    System.out.println("paused, isForeground: " + BaseActivity.isForeground);
                    controller.stop().destroy();
                    System.out.println("destroyed");
                    break;
                } else if (words[0].startsWith("FileUtils.")) {
                    System.out.println("-> " + call(FileUtils.class, null, words[0].substring(10), rest));
                } else {
                    System.out.println("-> " + call(BaseActivity.class, activity, words[0], rest));
                }
                pass(0);
                printNotifications(activity);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        speech.stop();
    }

    private static Object call(Class<?> type, Object target, String name, String arguments) throws Exception {
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name)) {
                continue;
            }
            List<String> words = new ArrayList<>();
            for (Matcher word = WORD.matcher(arguments); word.find();) {
                words.add(word.group(1) != null ? word.group(1) : word.group(2));
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < words.size() ? words.get(i) : "";
                values[i] = types[i] == int.class ? Integer.parseInt(word)
                        : types[i] == long.class ? Long.parseLong(word)
                        : types[i] == boolean.class ? Boolean.parseBoolean(word)
                        : types[i] == InputStream.class ? new FileInputStream(word) : word;
            }
            Object result = method.invoke(target, values);
            return method.getReturnType() == void.class ? "(void)" : result;
        }
        throw new NoSuchMethodException(name);
    }

    private void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (shown.add(posted.getId())) {
                Notification n = posted.getNotification();
                System.out.println("Notification #" + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }
}
