/*
 * Tests speech recognition under Robolectric. Each test feeds generated PCM to ShadowAudioRecord
 * as the microphone and talks to a local SpeechServer. The first three tests check the messages
 * the game activity sends, as collected by unity(). Later tests check the callbacks a Recorder
 * gets from a CyranoSpeechRecognizer built by listen. GameHost.pass and await move simulated time
 * forward. The last two tests check ListenerGuard and RequestParams on their own.
 */
package com.cyrano.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.launch;
import static support.TestSupport.pcm;
import static support.TestSupport.unity;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.ralbelia.tankbaselib.BaseActivity;

import host.GameHost;
import host.SpeechServer;
import host.WavMicrophone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    private SpeechServer server;

    @Before
    public void startServer() throws Exception {
        server = new SpeechServer(0);
        // This is set before any activity or recognizer is built in a test, so each test's
        // sessions reach that test's own server.
        System.setProperty("cyrano.server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the audio source keeps one test's microphone data from feeding the next test.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Every later AudioRecord read in the test receives these bytes through WavMicrophone.
     */
    private static void hear(byte[] audio) {
        ShadowAudioRecord.setSource(new WavMicrophone(audio));
    }

    @Test
    public void voiceInputGivesPartialThenFinalText() throws Exception {
        // pcm(1500, 8000) is 1.5 s of tone at amplitude 8000: 1500*16 = 24000 samples, which is
        // 48000 bytes.
        hear(pcm(1500, 8000));
        BaseActivity activity = launch().get();
        activity.StartListening();
        GameHost.pass(2500);
        activity.StopListening();
        // A final flag of 1 marks the end of the session; await allows up to 5 s of simulated
        // steps.
        assertTrue(await(() -> unity().contains("OnGetYuyinIsFinal(1)"), 5000));
        List<String> messages = unity();
        // A volume level is the very first message, so level reporting starts before anything
        // else.
        assertTrue(messages.get(0).startsWith("OnRmsChanged("));
        assertTrue(messages.contains("OnGetYuyinIsFinal(0)"));
        int last = messages.size() - 1;
        // The text is second to last, so exactly one message follows it; the pattern ties the
        // heard length to the 1500 ms fed in, while the processing time may vary.
        assertTrue(messages.get(last - 1).matches("OnGetYuyinText\\(heard 1500 ms of sound in \\d+ ms\\)"));
    }

    @Test
    public void cancelGivesNoFinalText() throws Exception {
        // There is 3 s of sound, but listening is cancelled after 0.5 s; 2 s more must pass
        // without a final flag of 1.
        hear(pcm(3000, 8000));
        BaseActivity activity = launch().get();
        activity.StartListening();
        GameHost.pass(500);
        activity.CancelListening();
        GameHost.pass(2000);
        assertFalse(unity().contains("OnGetYuyinIsFinal(1)"));
    }

    @Test
    public void serverDownGivesNetworkErrorThenWorksAgain() throws Exception {
        hear(pcm(3000, 8000));
        BaseActivity activity = launch().get();
        // Stopping the server before listening makes this session fail with ERROR_NETWORK. The
        // same activity must then serve a new session once the server is back.
        server.stop();
        activity.StartListening();
        GameHost.pass(300);
        activity.StopListening();
        assertTrue(await(() -> unity().contains("OnYuyinError(" + SpeechRecognizer.ERROR_NETWORK + ")"), 5000));
        server.restart();
        activity.StartListening();
        GameHost.pass(300);
        activity.StopListening();
        assertTrue(await(() -> unity().contains("OnGetYuyinIsFinal(1)"), 5000));
    }

    /** Records the callbacks a listener gets, by name. */
    static final class Recorder implements RecognitionListener {
        /**
         * Callback names in arrival order; rms, buffer and event callbacks are not recorded, so
         * the order checks stay fixed.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The raw results_recognition string from the last onResults, a JSON document with an
         * nbest array.
         */
        String results;

        public void onReadyForSpeech(Bundle params) {
            calls.add("ready");
        }

        public void onBeginningOfSpeech() {
            calls.add("begin");
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            calls.add("end");
        }

        public void onError(int error) {
            calls.add("error " + error);
        }

        public void onResults(Bundle bundle) {
            calls.add("results");
            results = bundle.getString("results_recognition");
        }

        public void onPartialResults(Bundle partialResults) {
            calls.add("partial");
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }

    private CyranoSpeechRecognizer recognizer;

    private Recorder listen(boolean vad) {
        // Each call builds a fresh recognizer and keeps it in the field, so stopAfter300Ms and
        // later calls act on it.
        recognizer = CyranoSpeechRecognizer.createSpeechRecognizer(RuntimeEnvironment.getApplication(), "key", "secret");
        Recorder recorder = new Recorder();
        recognizer.setVadState(vad);
        // The expected callback sequences below assume real-time output stays off.
        recognizer.setRealTimeOutput(false);
        recognizer.setRecognitionListener(recorder);
        recognizer.startListening();
        return recorder;
    }

    private void stopAfter300Ms() throws InterruptedException {
        GameHost.pass(300);
        recognizer.stopListening();
    }

    @Test
    public void vadEndsTheSessionByItself() throws Exception {
        // This is 1 s of silence, 1 s of tone, then 2 s of silence. With VAD on, the trailing
        // silence ends the session without stopListening, and the result covers only the 1000 ms
        // of sound.
        hear(pcm(1000, 0, 1000, 8000, 2000, 0));
        Recorder recorder = listen(true);
        assertTrue(await(() -> recorder.calls.contains("results"), 8000));
        assertEquals(List.of("ready", "begin", "end", "results"), recorder.calls);
        assertTrue(new JSONObject(recorder.results).getJSONArray("nbest").getJSONObject(0).getString("result")
                .startsWith("heard 1000 ms of sound"));
    }

    @Test
    public void vadSwitchedOnMidSession() throws Exception {
        hear(pcm(500, 0, 1000, 8000, 2000, 0));
        Recorder recorder = listen(false);
        // Waits until the microphone is being read, so that VAD is switched on during a running
        // session.
        assertTrue(await(WavMicrophone::inUse, 2000));
        recognizer.setVadState(true);
        recognizer.setVadState(true); // on again: still one detector
        assertTrue(await(() -> recorder.calls.contains("results"), 8000));
        // The four callbacks match the case with VAD on from the start, so switching it on
        // mid-session still gives one ready, begin, end, results sequence.
        assertEquals(List.of("ready", "begin", "end", "results"), recorder.calls);
    }

    @Test
    public void serverCookieIsKeptAndSentBack() throws Exception {
        hear(pcm(300, 8000));
        Recorder recorder = listen(false);
        stopAfter300Ms();
        assertTrue(await(() -> recorder.calls.contains("results"), 5000));
        // The cookie from the first response, held by the shared CookieStore instance, must carry
        // the ASRSESSION name.
        String cookie = CookieStore.InstanceHolder.instance.getCookie();
        assertTrue(cookie.startsWith("ASRSESSION="));
        recognizer.startListening();
        stopAfter300Ms();
        // Four recorded callbacks across both sessions means the second session has finished; the
        // stored cookie must be unchanged by it.
        assertTrue(await(() -> recorder.calls.size() == 4, 5000));
        assertEquals(cookie, CookieStore.InstanceHolder.instance.getCookie());
    }

    @Test
    public void silenceOnlyGivesNoMatch() throws Exception {
        // 300 ms at amplitude 0 is pure silence, which must end in ERROR_NO_MATCH rather than
        // results.
        hear(pcm(300, 0));
        Recorder recorder = listen(false);
        stopAfter300Ms();
        assertTrue(await(() -> recorder.calls.contains("error " + SpeechRecognizer.ERROR_NO_MATCH), 5000));
    }

    @Test
    public void listenerGuardPassesOneTerminalCallbackPerSession() {
        Recorder recorder = new Recorder();
        ListenerGuard guard = new ListenerGuard(recorder);
        guard.onReadyForSpeech(new Bundle());
        guard.onError(SpeechRecognizer.ERROR_NETWORK);
        guard.onResults(new Bundle());
        guard.onEndOfSpeech();
        guard.onReadyForSpeech(new Bundle());
        guard.onResults(new Bundle());
        // The error ends the first session, so its late results and end-of-speech are dropped; the
        // next ready opens a new session, whose results pass. "error 2" is ERROR_NETWORK's value.
        assertEquals(List.of("ready", "error 2", "ready", "results"), recorder.calls);
    }

    @Test
    public void requestParamsLeaveOutUnsetValues() throws Exception {
        RequestParams params = new RequestParams();
        params.setNetwork("WIFI");
        JSONObject json = new JSONObject(params.toJson());
        assertEquals("WIFI", json.getString("network"));
        assertEquals("speex", json.getString("encoder"));
        assertFalse(json.has("deviceid"));
        // Only set values appear: network was set, encoder is present with its default, and the
        // unset deviceid and params are absent.
        assertFalse(json.has("params"));
    }
}
