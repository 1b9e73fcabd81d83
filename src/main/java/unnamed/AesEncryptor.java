/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding and returns the result as Base64
 * without line breaks. The key string is turned into exactly 16 bytes, and those same bytes also
 * serve as the IV.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
	private final String encoding = "UTF-8";
	private final String transformation = "AES/CBC/PKCS5Padding";
	private final String algorithm = "AES";
	
	/**
	 * A new Cipher is built for each call. The key must be a valid AES length and the IV 16 bytes,
	 * or init throws.
	 */
	public byte[] encryptBytes(byte[] input, byte[] key, byte[] iv)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted;
		SecretKeySpec ks;
		Cipher ciph;
		ciph = Cipher.getInstance(transformation);

		ks = new SecretKeySpec(key, algorithm);
		ciph.init(Cipher.ENCRYPT_MODE, ks, new IvParameterSpec(iv));
		encrypted = ciph.doFinal(input);
		return encrypted;
	}

	/**
	 * Copies at most 16 UTF-8 bytes; for "abc" the key is those 3 bytes followed by 13 zero bytes,
	 * and longer strings are cut at 16.
	 */
	private byte[] toKeyBytes(String s) throws UnsupportedEncodingException {
		byte[] key = new byte[16];
		byte[] sBytes = s.getBytes(encoding);
		System.arraycopy(sBytes, 0, key, 0, Math.min(sBytes.length, key.length));
		return key;
	}

	public String encrypt(String input, String key)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] inputBytes = input.getBytes(encoding);
		byte[] keyBytes = toKeyBytes(key);

		// Because the IV is the key, the same input and key always give the same Base64 output.
		return Base64.encodeToString(encryptBytes(inputBytes, keyBytes, keyBytes), Base64.NO_WRAP);
	}
}
