package com.zaltedex.smc.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 与收银服务器的 HTTP 通讯: POST 请求, 返回服务器的 JSON 文本
 */
public final class HttpClient {
	private static final HttpClient instance = new HttpClient();

	public static HttpClient getInstance() {
		return instance;
	}

	public String postAuth(String url, String json) throws IOException {
		return post(url, "application/json; charset=UTF-8", json);
	}

	public String postOrder(String url, String params) throws IOException {
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", params);
	}

	private String post(String url, String contentType, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			for (int n; (n = in.read(chunk)) != -1;) {
				answer.write(chunk, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
