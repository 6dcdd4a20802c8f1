/*
 * Drives the payment module through a CashierPage backed by a local PaymentServer. pay() starts a
 * payment with an example order, waits until the page loads a URL, then signals jsReady. It
 * returns the server's request log, where each entry is the path, a space and the body. Tests
 * cover authentication before the order, the encrypted order form, retries per return code, SIM
 * sign-in session ids, order signing, session checks, crypto round trips, the password keyboard
 * and SMS code capture.
 */
package com.zaltedex.smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.snda.woa.android.OpenAPI;
import com.zaltedex.smc.crypto.CryptoUtil;
import com.zaltedex.smc.crypto.KeyHasher;
import com.zaltedex.smc.login.MobileLoginHelper;
import com.zaltedex.smc.utils.AuthUtil;
import com.zaltedex.smc.utils.OrderInfo;
import com.zaltedex.smc.utils.SessionChecker;
import com.zaltedex.smc.utils.SimInfoProvider;

import host.CashierPage;
import host.GameHost;
import host.PaymentExample;
import host.PaymentServer;
import host.SmsProvider;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private PaymentServer server;
    private CashierPage page;

    @Before
    public void start() throws Exception {
        server = new PaymentServer();
        page = new CashierPage(server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Resetting the sign-in answer to failure keeps one test's success from reaching the next
        // test.
        OpenAPI.answerWith(OpenAPI.STATUS_FAILED, null);
    }

    private List<String> pay() throws Exception {
        page.call("startPay", PaymentExample.order().getOrderInfo());
        // jsReady is sent only after the page has loaded a URL, meaning startPay's answer has
        // reached it.
        assertTrue(await(() -> page.lastLoadedUrl() != null, 10000));
        page.call("jsReady");
        return server.requests;
    }

    private static String rsaDecrypt(String base64, KeyPair keys) throws Exception {
        // PKCS#1 v1.5 padding with the server's private key undoes what encryptRsa does with the
        // public key; the input is Base64 and the output is UTF-8 text.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(rsa.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }

    @Test
    public void paymentAuthenticatesThenPostsEncryptedOrder() throws Exception {
        List<String> requests = pay();
        assertTrue(page.lastLoadedUrl().startsWith("javascript:getLocalData({"));
        assertTrue(page.lastLoadedUrl().contains("UNPAID"));
        // There are exactly two requests: authentication with a JSON body, then the order.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).startsWith("/smc/auth.htm {"));
        // Authentication left a ticket in the auth preferences.
        String ticket = SimInfoProvider.getInstance(page.activity).getAuthInfo().getTicket();
        assertFalse(ticket.isEmpty());
        // The order: encryptedData, AES under a fresh key; encryptedKey, that key and the ticket under the server's RSA key.
        String[] form = requests.get(1).substring("/hybridpay.htm ".length()).split("&");
        assertTrue(form[0].startsWith("encryptedData=") && form[1].startsWith("encryptedKey="));
        // substring(13) drops the 13 characters of "encryptedKey="; the decrypted text is a
        // 16-character AES key followed by the ticket.
        String keyAndTicket = rsaDecrypt(URLDecoder.decode(form[1].substring(13), "UTF-8"), server.keys);
        assertEquals(ticket, keyAndTicket.substring(16));
        // substring(14) drops "encryptedData=", and the key's first 16 characters build the
        // decryption key.
        String params = PaymentExample.decrypt(URLDecoder.decode(form[0].substring(14), "UTF-8"),
                keyAndTicket.substring(0, 16) + KeyHasher.hash(""));
        // The decrypted form opens with the service code and carries the order number and a
        // sequence id.
        assertTrue(params.startsWith("serviceCode=B2CPayment&"));
        assertTrue(params.contains("&orderNo=TANK-20261216-0001&"));
        assertTrue(params.contains("&seqId="));
    }

    @Test
    public void returnCodesRetryThenSubmit() throws Exception {
        pay(); // a ticket is held, which a failed authentication must clear
        // Each case pairs a return code with the number of auth requests it leads to: 99999 gives
        // one, 10003 four, 10005 two.
        String[][] cases = { { "99999", "1" }, { "10003", "4" }, { "10005", "2" } };
        for (String[] c : cases) {
            server.answerWith(c[0]);
            server.requests.clear();
            // A new page per case makes lastLoadedUrl start empty again.
            page = new CashierPage(server.url());
            List<String> requests = pay();
            GameHost.pass(500);
            int auths = Integer.parseInt(c[1]);
            // For 10003, four auth requests plus the order make five requests.
            assertEquals(c[0], auths + 1, requests.size());
            // Every auth request after the first sets retryVerifyPhone.
            for (int i = 1; i < auths; i++) {
                assertTrue(c[0], requests.get(i).contains("\"retryVerifyPhone\":true"));
            }
            // no ticket now: the order goes as it is
            assertTrue(c[0], requests.get(auths).startsWith("/hybridpay.htm serviceCode=B2CPayment&"));
        }
    }

    @Test
    public void simSignInSessionIdsJoinTheRequest() throws Exception {
        // Grants phone-state permission and a subscriber id so the IMSI read succeeds, and makes
        // the sign-in answer success with a session id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) page.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        OpenAPI.answerWith(OpenAPI.STATUS_SUCCESS, "sid-from-woa");
        Activity closed = new CashierPage(server.url()).activity; // a page before this one, now closed
        // init runs against an activity that is finished straight away; the session id must still
        // reach the later auth request.
        MobileLoginHelper.init(closed);
        closed.finish();
        JSONObject auth = new JSONObject(pay().get(0).substring("/smc/auth.htm ".length()));
        assertEquals("460001234567890", auth.getString("imsi1"));
        assertEquals("sid-from-woa", auth.getString("phoneVerifySessionId1"));
        // Slot 2 has no session id, so the field is present but empty.
        assertEquals("", auth.getString("phoneVerifySessionId2"));
    }

    @Test
    public void paramsGoAsTheyAreWithoutTicket() throws Exception {
        JSONObject params = new JSONObject().put("params", "a=1&b=2");
        // With a null third argument, the params go out unencrypted under encryptedParams.
        assertEquals("a=1&b=2", AuthUtil.getEncryptedParams(params, page.activity, null).getString("encryptedParams"));
    }

    @Test
    public void orderIsSignedWithMd5OfItsFieldsAndSenderKey() throws Exception {
        OrderInfo order = PaymentExample.order();
        // A blank buyer name is left out of both the JSON and the signed text.
        order.setBuyerName("  ");
        JSONObject json = order.getOrderInfoJson();
        // The signed text is the field values joined with no separators, in a fixed order, ending
        // with the sign type and the sender key; its upper-case MD5 must equal signMsg.
        String signed = "B2CPaymentV4.1.1.1.1UTF-8100894TANK-20261216-00016.0020261216120000Gold shells x60MD5sender-key";
        assertEquals(KeyHasher.hash(signed).toUpperCase(), json.getString("signMsg"));
        assertFalse(json.has("buyerName"));
        order.setSignFromClient(false); // signed by the merchant: its signMsg goes as it is
        order.setSignMsg("MERCHANT-SIGNED");
        json = new JSONObject(order.getOrderInfo());
        assertEquals("TANK-20261216-0001", json.getString("orderNo"));
        assertEquals("MERCHANT-SIGNED", json.getString("signMsg"));
    }

    @Test
    public void sessionChecks() throws Exception {
        // A session needs STATUS_SUCCESS and a non-blank id; a single space is blank but not
        // empty.
        assertTrue(SessionChecker.isValidSession(SessionChecker.STATUS_SUCCESS, "sid"));
        assertFalse(SessionChecker.isValidSession(SessionChecker.STATUS_SUCCESS, " "));
        assertFalse(SessionChecker.isValidSession(-1, "sid"));
        assertTrue(SessionChecker.isBlank(" "));
        assertFalse(SessionChecker.isEmpty(" "));
        assertEquals("", SessionChecker.getString(new JSONObject("{\"ticket\":null}"), "ticket"));
    }

    @Test
    public void cryptoRoundTrip() throws Exception {
        // A freshly generated pair checks that loadPublicKey reads a Base64 X.509 public key and
        // that encryptRsa's output decrypts with the private key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String encrypted = CryptoUtil.encryptRsa("key+ticket".getBytes("UTF-8"), CryptoUtil.loadPublicKey(publicKey));
        assertEquals("key+ticket", rsaDecrypt(encrypted, keys));
        // deriveAesKey("k") must give the key PaymentExample.decrypt uses for "k".
        assertEquals("a=1", PaymentExample.decrypt(CryptoUtil.encryptAes("a=1", CryptoUtil.deriveAesKey("k")), "k"));
    }

    private JSONObject keyboard(boolean randomOrder, String... keys) throws Exception {
        // Opens the keyboard for input payPwd with length 6; pass(0) runs the posted work so the
        // dialog exists before any key is pressed.
        CashierPage.Callback callback = page.call("showKeyboard", "payPwd", 6, "6", randomOrder);
        GameHost.pass(0);
        for (String key : keys) {
            PaymentExample.press(ShadowDialog.getLatestDialog(), key);
        }
        // The callback's first result is the JSON the page receives.
        return new JSONObject(callback.results.get(0));
    }

    @Test
    public void keyboardEncryptsTheDigitsTyped() throws Exception {
        // After 4, 8, 2, 9, the delete key removes the 9, and then 9, 1, 3 follow, so the password
        // is 482913.
        JSONObject typed = keyboard(true, "4", "8", "2", "9", "删除", "9", "1", "3");
        assertEquals("payPwd", typed.getString("inputId"));
        assertEquals(6, typed.getInt("length"));
        assertEquals("482913", PaymentExample.decrypt(typed.getString("encryptPwd"), typed.getString("encryptKey")));
        // The cancel key reports onCancel as true.
        assertTrue(keyboard(false, "取消").getBoolean("onCancel"));
    }

    @Test
    public void keyboardShufflesDigitsOnlyWhenAsked() throws Exception {
        for (boolean random : new boolean[] { false, true }) {
            page.call("showKeyboard", "payPwd", 6, "6", random);
            GameHost.pass(0);
            List<String> digits = new ArrayList<>();
            PaymentExample.keys(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .forEach(key -> digits.add(key.getText().toString()));
            // Only single-digit labels are kept, in layout order; unshuffled they read 0123456789,
            // and shuffled they must not.
            digits.removeIf(label -> !label.matches("[0-9]"));
            assertEquals(random, !String.join("", digits).equals("0123456789"));
        }
    }

    private void sms(String from, String body) throws Exception {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        // The row is inserted into the SMS inbox provider, and pass(0) lets the watcher react to
        // it.
        page.activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        GameHost.pass(0);
    }

    @Test
    public void smsCodeFromWatchedNumberReachesPage() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // Registering the watch answers "ok" straight away.
        CashierPage.Callback watch = page.call("watchSms", "10690079,95588", "5", "6");
        sms("10086", "Code 111111 from another number");
        // A message from an unwatched number adds no result.
        assertEquals(List.of("\"ok\""), watch.results);
        sms("95588", "Code 736205 to pay 6.00");
        // A message from a watched number delivers the six-digit code found in its body.
        assertEquals(List.of("\"ok\"", "\"736205\""), watch.results);
        // A non-numeric second setting makes the watch answer "fail".
        assertEquals(List.of("\"fail\""), page.call("watchSms", "95588", "five", "6").results);
    }
}
