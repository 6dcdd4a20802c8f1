// The payment library's start: a short example that plays the cashier page (see CashierPage)
// against the stand-in payment server, and prints what each step sent and got:
// payment (authentication, then the order, then getLocalData reaching the web view, then the page
// reports ready), the secure keyboard (digits typed, then cancel), and the SMS verification-code
// watch (a message from another number, then one from a watched number, then a bad start).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltedex.smc.crypto.CryptoUtil;
import com.zaltedex.smc.utils.OrderInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PaymentExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An order as a merchant's app makes it, signed on the client with the sender key. */
    public static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setSignFromClient(true);
        order.setSenderId("100894");
        order.setOrderNo("TANK-20261216-0001");
        order.setOrderAmount("6.00");
        order.setOrderTime("20261216120000");
        order.setProductName("Gold shells x60");
        order.setSenderKey("sender-key");
        return order;
    }

    /** The keys of a dialog's view tree, in their order on screen. */
    public static List<Button> keys(View view) {
        List<Button> keys = new ArrayList<>();
        if (view instanceof Button) {
            keys.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            keys.addAll(keys(((ViewGroup) view).getChildAt(i)));
        }
        return keys;
    }

    /** Clicks the key that shows this label. */
    public static void press(Dialog dialog, String label) throws InterruptedException {
        for (Button key : keys(dialog.getWindow().getDecorView())) {
            if (label.contentEquals(key.getText())) {
                key.performClick();
            }
        }
        GameHost.pass(0);
    }

    public static String decrypt(String encryptPwd, String encryptKey) throws Exception {
        byte[] data = Base64.getDecoder().decode(encryptPwd);
        Cipher cipher = Cipher.getInstance(CryptoUtil.AES_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, CryptoUtil.deriveAesKey(encryptKey), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void run() throws Exception {
        PaymentServer server = new PaymentServer();
        CashierPage page = new CashierPage(server.url());

        System.out.println("== payment");
        page.call("startPay", order().getOrderInfo());
        GameHost.pass(0);
        for (int i = 0; i < 100 && page.lastLoadedUrl() == null; i++) {
            GameHost.pass(100);
        }
        System.out.println("web view <- " + page.lastLoadedUrl());
        page.call("jsReady");
        GameHost.pass(1000);

        System.out.println("== secure keyboard");
        CashierPage.Callback typed = page.call("showKeyboard", "payPwd", 6, "6", true);
        GameHost.pass(0);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        List<String> labels = new ArrayList<>();
        for (Button key : keys(keyboard.getWindow().getDecorView())) {
            labels.add(key.getText().toString());
        }
        System.out.println("keyboard shows " + labels + "; typing 482913");
        for (char digit : "482913".toCharArray()) {
            press(keyboard, String.valueOf(digit));
        }
        JSONObject result = new JSONObject(typed.results.get(0));
        System.out.println("decrypted: " + decrypt(result.getString("encryptPwd"), result.getString("encryptKey")));
        page.call("showKeyboard", "payPwd", 6, "6", true);
        GameHost.pass(0);
        press(ShadowDialog.getLatestDialog(), "取消");

        System.out.println("== SMS verification code");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        page.call("watchSms", "10690079,95588", "5", "6");
        for (String[] sms : Arrays.asList(new String[] { "10086", "Code 111111 from another number" },
                new String[] { "95588", "Code 736205 to pay 6.00" })) {
            System.out.println("SMS from " + sms[0] + ": " + sms[1]);
            ContentValues values = new ContentValues();
            values.put("address", sms[0]);
            values.put("body", sms[1]);
            values.put("date", System.currentTimeMillis());
            page.activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            GameHost.pass(0);
        }
        page.call("watchSms", "95588", "five", "6");
        page.plugin.onDestroy();
        server.stop();
    }
}
