/*
 * Collects the fields of a speech request and renders them as a JSON string. Nine fields are fixed
 * by the constructor and have no setters; network, device id, params and the redirect flag are set
 * by callers. Those four are the only ones carried through a Parcel, which works because the
 * others always hold their constructor values.
 */
package com.cyrano.speechrecognition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求的参数配置
 *
 */
final class RequestParams implements Parcelable {
    private String protocol;
    private String platform;
    private String encoded;
    private String encoder;
    private String bandMode;
    private String quality;
    private String format;
    private String partial;
    private String deviceId;
    private String network;
    private String confidence;
    private String params;
    // 是否需要重定向, "1" 或 "0"
    private String redirect;

    /**
     * All values are strings, including the numeric-looking ones, so they appear quoted in the
     * JSON.
     */
    RequestParams() {
        protocol = "1.1";
        platform = "Android&AMOI+N828&4.2.1&17";
        encoded = "1";
        encoder = "speex";
        bandMode = "1";
        quality = "6";
        format = "json";
        partial = "1";
        confidence = "0";
        redirect = "0";
    }

    final void setNetwork(String str) {
        network = str;
    }

    final String getNetwork() {
        return network;
    }

    final void setDeviceid(String deviceId) {
        this.deviceId = deviceId;
    }

    final void setParams(String params) {
        this.params = params;
    }

    final void setRedirect(boolean redirect) {
        this.redirect = redirect ? "1" : "0";
    }

    final boolean isRedirect() {
        // redirect starts as "0" and setRedirect stores only "1" or "0", so equals never runs on
        // null here.
        return redirect.equals("1");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order here must match RequestParamCreator's reads: network, device id, params,
        // redirect.
        dest.writeString(network);
        dest.writeString(deviceId);
        dest.writeString(params);
        dest.writeString(redirect);
    }

    /**
     * 生成请求参数的 json 字符串
     * 
     * @return 返回生成的 json 字符串
     */
    final String toJson() {
        JSONObject builder = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so network, deviceid or params
            // that were never set are simply absent from the output.
            builder.put("proto", protocol);
            builder.put("platform", platform);
            builder.put("encoded", encoded);
            builder.put("encoder", encoder);
            builder.put("bandmode", bandMode);
            builder.put("quality", quality);
            builder.put("format", format);
            builder.put("partial", partial);
            builder.put("confidence", confidence);
            builder.put("network", network);
            builder.put("deviceid", deviceId);
            builder.put("params", params);
            // The redirect flag goes out under the key "url" as "1" or "0".
            builder.put("url", redirect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    static final class RequestParamCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel source) {
            // Fields that are not parceled come from the constructor, matching what the sender
            // held.
            RequestParams result = new RequestParams();
            result.network = source.readString();
            result.deviceId = source.readString();
            result.params = source.readString();
            result.redirect = source.readString();
            return result;
        }

        public final Object[] newArray(int size) {
            return new RequestParams[size];
        }
    }
}
