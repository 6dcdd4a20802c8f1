package com.zaltedex.smc.crypto;

import java.security.SecureRandom;

/**
 * 每次加密用的随机密钥: 16 位十六进制字符
 */
public final class RandomKeyGenerator {
	private static final SecureRandom random = new SecureRandom();

	public static String generate() {
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		StringBuilder key = new StringBuilder(16);
		for (byte b : bytes) {
			key.append(String.format("%02x", b & 0xff));
		}
		return key.toString();
	}
}
