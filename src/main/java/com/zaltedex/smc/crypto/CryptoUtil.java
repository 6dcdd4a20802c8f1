package com.zaltedex.smc.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 参数加密: AES (CBC, 随机 IV 置于密文前) 与 RSA (PKCS#1), 输出 Base64 文本
 */
public final class CryptoUtil {
	public static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom random = new SecureRandom();

	/** Thrown, unchecked, when the platform's crypto fails or a key is not valid. */
	public static final class CryptoException extends RuntimeException {
		CryptoException(GeneralSecurityException cause) {
			super(cause);
		}
	}

	/** A 128-bit AES key: the first 16 bytes of the SHA-256 of the key text. */
	public static SecretKey deriveAesKey(String keyText) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	public static String encryptAes(String plainText, SecretKey key) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	public static PublicKey loadPublicKey(String base64) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	public static String encryptRsa(byte[] data, PublicKey key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(data));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}
}
