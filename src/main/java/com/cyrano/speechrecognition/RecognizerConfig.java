/*
 * Holds recognizer settings for voice activity detection and the speech server, with defaults set
 * in the constructor, and carries them across processes as a Parcelable. writeToParcel and the
 * nested creator handle the same fields in one fixed sequence, so changing either side alone
 * misreads every later field. The server URL is not among the parceled fields, so a copy read from
 * a parcel holds the constructor's default URL.
 */
package com.cyrano.speechrecognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recognizer 的配置, 包括 VAD 与 ASR 参数
 *
 */
final class RecognizerConfig implements Parcelable {
    private String appKey;
    private String secret;
    // VAD 相关的参数
    private String vadFbPath;
    private String vadFtPath;
    private String vadNnPath;
    private String serverUrl;
    private String grammar;
    private String extra;
    private boolean realTimeOutput;
    private boolean openVad;
    private float vadThreshold;
    private float vadMaxSeconds;
    private float vadMinSeconds;
    private float vadGain;
    private int vadMode;

    /**
     * Defaults: VAD on, no real-time output, threshold 0.5, max seconds 3.0, min seconds 0.3, gain
     * 0 and mode 4; app key, secret, VAD file paths, grammar and extra start null.
     */
    RecognizerConfig() {
        realTimeOutput = false;
        openVad = true;
        serverUrl = "http://asr.example/";
        vadThreshold = 0.5F;
        vadMaxSeconds = 3.0F;
        vadMinSeconds = 0.3F;
        vadGain = 0.0F;
        vadMode = 4;
    }

    final void setAppKey(String str) {
        appKey = str;
    }

    final String getAppKey() {
        return appKey;
    }

    final void setSecret(String str) {
        secret = str;
    }

    final String getSecret() {
        return secret;
    }

    final boolean isRealTimeOutput() {
        return realTimeOutput;
    }

    final void setRealTimeOutput(boolean b) {
        realTimeOutput = b;
    }

    final boolean isOpenVad() {
        return openVad;
    }

    /**
     * Sets the same flag that isOpenVad reports.
     */
    final void setVadState(boolean b) {
        openVad = b;
    }

    final int getVadMode() {
        return vadMode;
    }

    /**
     * The paths of the three VAD config files (fb, ft, nn) are always replaced together, so passing
     * null for one of them clears it.
     */
    final void setVadConfig(String fbPath, String ftPath, String nnPath) {
        vadFbPath = fbPath;
        vadFtPath = ftPath;
        vadNnPath = nnPath;
    }

    final String getVadFbPath() {
        return vadFbPath;
    }

    final String getVadFtPath() {
        return vadFtPath;
    }

    final String getVadNnPath() {
        return vadNnPath;
    }

    final void setServerUrl(String url) {
        serverUrl = url;
    }

    final String getServerUrl() {
        return serverUrl;
    }

    final void setGrammar(String grammar) {
        this.grammar = grammar;
    }

    final String getGrammar() {
        return grammar;
    }

    final void setExtra(String json) {
        this.extra = json;
    }

    final String getExtra() {
        return extra;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false; Parcel.writeString accepts
     * null, so unset strings come back as null.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(secret);
        dest.writeByte((byte) (realTimeOutput ? 1 : 0));
        dest.writeByte((byte) (openVad ? 1 : 0));
        dest.writeString(vadFbPath);
        dest.writeString(vadFtPath);
        dest.writeString(vadNnPath);
        dest.writeFloat(vadThreshold);
        dest.writeFloat(vadMaxSeconds);
        dest.writeFloat(vadMinSeconds);
        dest.writeFloat(vadGain);
        dest.writeString(grammar);
        dest.writeInt(vadMode);
        dest.writeString(extra);
    }

    /**
     * Rebuilds a config by reading fields in exactly the order writeToParcel wrote them; it is
     * declared against the raw Parcelable.Creator type, so callers get Object and must cast.
     */
    static final class SpeechRecognizerConfigCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel source) {
            // Starting from the constructor leaves any field not read below at its default, which
            // is how serverUrl ends up with the default value.
            RecognizerConfig result = new RecognizerConfig();
            result.appKey = source.readString();
            result.secret = source.readString();
            // Any nonzero byte reads as true.
            result.realTimeOutput = source.readByte() != 0;
            result.openVad = source.readByte() != 0;
            result.vadFbPath = source.readString();
            result.vadFtPath = source.readString();
            result.vadNnPath = source.readString();
            result.vadThreshold = source.readFloat();
            result.vadMaxSeconds = source.readFloat();
            result.vadMinSeconds = source.readFloat();
            result.vadGain = source.readFloat();
            result.grammar = source.readString();
            result.vadMode = source.readInt();
            result.extra = source.readString();
            return result;
        }

        @Override
        public Object[] newArray(int size) {
            return new RecognizerConfig[size];
        }
    }
}
