/*
 * Stateless helpers for lowercase hex encoding, DES decryption and in-memory gzip decompression;
 * each works on a whole byte array at once.
 */
package com.pelmebex.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 字节处理: 十六进制, DES解密, gzip解压
 */
public class ByteUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask drops the sign extension of negative bytes: byte 0xA5 gives high nibble 10
			// and low nibble 5, so "a5".
			chars[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * DES解密, 密钥取key的UTF-8字节(前8字节)
	 */
	public static byte[] decryptDes(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
		DESKeySpec keySpec;
		try {
			// DESKeySpec throws InvalidKeyException when the key has fewer than 8 bytes; bytes
			// past the eighth are ignored.
			keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this branch does not fire in practice.
			throw new InvalidKeyException(e);
		}
		// ECB with PKCS5 padding: the input must be a multiple of 8 bytes, and a wrong key or
		// corrupt data usually shows up as BadPaddingException.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher.doFinal(data);
	}

	public static byte[] gunzip(byte[] data) throws IOException {
		// The constructor reads the gzip header, so input that is not gzip fails here with an
		// IOException.
		GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		} finally {
			// Closing in finally releases the inflater even when reading fails.
			input.close();
		}
	}
}
