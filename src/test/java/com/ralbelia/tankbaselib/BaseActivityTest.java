/*
 * Checks BaseActivity under Robolectric: its start-up effects (screen-on flag, VAD config files
 * copied into the app's config directory), device and memory queries, delayed local notifications,
 * calls routed to unity(), and lifecycle effects. CpuFilter, FileUtils and the WX entry activity
 * are also checked. Most tests launch through TestSupport.launch, so the unity messages are
 * captured from that point on.
 */
package com.ralbelia.tankbaselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static support.TestSupport.launch;
import static support.TestSupport.unity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.tencent.tmgp.tstanktencent.R;
import com.tencent.tmgp.tstanktencent.wxapi.WXEntryActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static boolean screenKeptOn(BaseActivity activity) {
        // Reads the window's layout flags directly; the result is true while FLAG_KEEP_SCREEN_ON
        // is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startKeepsScreenOnAndCopiesVadFiles() {
        BaseActivity activity = launch().get();
        assertTrue(screenKeptOn(activity));
        String[] files = activity.getDir("config", 0).list();
        // The names are sorted because File.list returns them in no fixed order; there must be
        // exactly these three files.
        Arrays.sort(files);
        assertArrayEquals(new String[] { "fb.cfg", "ft.cfg", "nn.cfg" }, files);
    }

    @Test
    public void vadFilesAlreadyPresentAreKept() throws Exception {
        BaseActivity first = launch().get();
        File fb = new File(first.getDir("config", 0), "fb.cfg");
        // fb.cfg is overwritten after the first launch; the second launch must leave it untouched,
        // so copying skips files that already exist.
        Files.write(fb.toPath(), "tuned".getBytes());
        launch();
        assertEquals("tuned", new String(Files.readAllBytes(fb.toPath())));
    }

    @Test
    public void memorySizesAreFormatted() {
        BaseActivity activity = launch().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB and 200L << 20 is 200 MiB. Both are compared with Formatter's output,
        // so the expected text follows the device locale.
        memory.availMem = 3L << 30;
        memory.threshold = 200L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(Formatter.formatFileSize(activity, 3L << 30), activity.getSystemAvaialbeMemorySize());
        assertEquals(Formatter.formatFileSize(activity, 200L << 20), activity.getSystemMemoryNotEnoughThreshold());
    }

    @Test
    public void deviceFacts() throws Exception {
        BaseActivity activity = launch().get();
        assertEquals(Build.VERSION.RELEASE, activity.GetAndroidOSVersion());
        assertEquals(Build.BRAND + "_" + Build.MODEL, activity.GetMobileType());
        String memTotal = Files.readAllLines(new File("/proc/meminfo").toPath()).get(0);
        // The first line of /proc/meminfo is the total; stripping every non-digit leaves the
        // kilobyte count, so "MemTotal: 8041232 kB" gives 8041232.
        assertEquals(Long.parseLong(memTotal.replaceAll("[^0-9]", "")), activity.GetMobileMemTotal());
        assertTrue(activity.GetCPUCoresNum() >= 1);
    }

    @Test
    public void cpuFilterKeepsOnlyNumberedCpus() {
        CpuFilter filter = new CpuFilter();
        // Only "cpu" followed by digits passes, so cpu0 and cpu12 count as cores while cpufreq and
        // cpuidle do not.
        assertTrue(filter.accept(new File("cpu0")));
        assertTrue(filter.accept(new File("cpu12")));
        assertFalse(filter.accept(new File("cpufreq")));
        assertFalse(filter.accept(new File("cpuidle")));
    }

    @Test
    public void localNotificationShowsAtItsTimeWithTheRegisteredBuilder() {
        BaseActivity activity = launch().get();
        // A 60000 ms delay with notification id 7; a return of 0 means it was scheduled.
        assertEquals(0, activity.PushASimpleLocalMessage("Fuel", "Tank refuelled", 60000, 7));
        shadowMainLooper().idleFor(Duration.ofSeconds(59));
        // At 59 s nothing is posted yet; two more seconds pass the 60 s mark, and notification 7
        // appears.
        assertNull(shadowOf(notifications(activity)).getNotification(7));
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        Notification shown = shadowOf(notifications(activity)).getNotification(7);
        assertEquals("Fuel", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tank refuelled", shown.extras.getString(Notification.EXTRA_TEXT));
        // builder 10, registered at start
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Lights are the only default, so no default sound or vibration is set.
        assertEquals(Notification.DEFAULT_LIGHTS, shown.defaults);
    }

    @Test
    public void platformHooksReachUnity() {
        BaseActivity activity = launch().get();
        assertEquals(0, activity.GetSDKPlatformID());
        activity.ChangeAccount();
        activity.SDKFlowShow();
        activity.ExitGame();
        activity.UnityLog("hello");
        // There is one message per call, in call order, starting with GetSDKPlatformID's
        // not-initialised log that comes with its 0.
        assertEquals(Arrays.asList("OnLog(SDKPlatformID has not init!!!)", "OnGamePlatformLogOff()",
                "OnLog(SDKPlatform 尚未实现该功能)", "OnLog(Andriod exitGame!!!)", "OnLog(hello)"), unity());
    }

    @Test
    public void disallowLockScreenAndLogCatMessage() {
        BaseActivity activity = launch().get();
        // The flag is cleared first, so the check proves DisallowLockScreen sets it again; the
        // change only takes effect once the main looper runs.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.DisallowLockScreen();
        ShadowLooper.idleMainLooper();
        assertTrue(screenKeptOn(activity));
        assertEquals(1, activity.SendALogCatMessage());
    }

    @Test
    public void lifecycleFlipsForegroundAndDestroysRecognizer() throws Exception {
        ActivityController<BaseActivity> controller = launch();
        // isForeground is static: true after resume, false after pause.
        assertTrue(BaseActivity.isForeground);
        controller.pause();
        assertFalse(BaseActivity.isForeground);
        controller.resume();
        assertTrue(BaseActivity.isForeground);
        controller.pause().stop().destroy();
        // After destroy, CyranoYuyin's private _SpeechRecognizer field, read by reflection, must
        // be null.
        Field recognizer = CyranoYuyin.class.getDeclaredField("_SpeechRecognizer");
        recognizer.setAccessible(true);
        assertNull(recognizer.get(controller.get().CyranoYuyinManager));
    }

    @Test
    public void fileUtilsSaveAppendsAndI2SReads() throws Exception {
        // Deleting the file first means its content comes only from these two saves.
        new File(FileUtils.RESULT).delete();
        FileUtils.save(false, "partial");
        FileUtils.save(true, "final");
        // The expected bytes show that save(false) adds one line break after its text, while
        // save(true) adds three.
        assertEquals("partial\nfinal\n\n\n", new String(Files.readAllBytes(new File(FileUtils.RESULT).toPath())));
        assertEquals("tank", FileUtils.I2S(new ByteArrayInputStream("tank".getBytes())));
    }

    @Test
    public void weChatEntryFinishes() {
        Intent fromWeChat = new Intent("com.tencent.mm.opensdk.action.WXEntry");
        // Built with an entry intent carrying the SDK's action, the activity must already be
        // finishing when setup completes.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
