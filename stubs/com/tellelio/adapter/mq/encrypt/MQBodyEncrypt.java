// Stand-in for the framework's MQ body encryption: Java serialization, then AES with this stand-in's own key.
package com.tellelio.adapter.mq.encrypt;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.util.SerializationUtils;

public final class MQBodyEncrypt {
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"stand-in-mq-key!".getBytes(StandardCharsets.UTF_8), "AES");

	public static byte[] encrypt(Serializable data) {
		return cipher(Cipher.ENCRYPT_MODE, SerializationUtils.serialize(data));
	}

	public static Serializable decryption(byte[] data) {
		return (Serializable) SerializationUtils.deserialize(cipher(Cipher.DECRYPT_MODE, data));
	}

	private static byte[] cipher(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
