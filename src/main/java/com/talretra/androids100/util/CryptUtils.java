/*
 * Decrypts and verifies key and template blobs with AES/CBC/PKCS5Padding. decryptWithPassphrase
 * derives its AES key from a passphrase through SHA-1 and the local hmac helper. decryptLegacy
 * takes a raw key and uses defaultIv. Both expect the plaintext to be a 20-byte SHA-1 digest of
 * seed-plus-content followed by the content, and they return the content only when the digest
 * matches. TemplateUtils chains them: the first recovers a device key, and the second uses it on
 * the template.
 */
package com.talretra.androids100.util;

import com.talretra.androids100.constant.ErrorCode;
import com.talretra.androids100.exception.CryptException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

	private static final byte[] SEED_ONE = new byte[64];
	private static final byte[] SEED_TWO = new byte[64];
	
	/**
	 * The IV is decoded anew on each call, so each caller gets its own array.
	 */
	public static byte[] defaultIv() {
		return Base64Utils.decode("AxOL0IjJFEYcvZIDfu31VQ==");
	}
	
	public static byte[] decryptBase64(String passphrase, String encryptedBase64) throws CryptException {
		return decryptWithPassphrase(passphrase, Base64Utils.decode(encryptedBase64));
	}
	
	public static byte[] decryptWithPassphrase(String passphrase, byte[] key) throws CryptException {
		try {
			// The passphrase's UTF-8 bytes serve both for key derivation and as the hash prefix
			// checked below.
			byte[] seed = Utf8Utils.toBytes(passphrase);
			byte[] hashKey = sha1(seed);
			// SHA-1 gives 20 bytes; hmac with 128 bits keeps the first 16, which is the AES-128
			// key length.
			byte[] truncateKey = hmac(hashKey, 128, "SHA-1");
			byte[] iv = new byte[16];
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			Key secretKey = new SecretKeySpec(truncateKey, "AES");
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
			byte[] data = cipher.doFinal(key);
			// Plaintext layout is a 20-byte digest, then the content. Data shorter than 20 bytes
			// makes the next copyOfRange throw IllegalArgumentException, which the catch below
			// does not wrap.
			byte[] dataHash = Arrays.copyOfRange(data, 0, 20);
			byte[] content = Arrays.copyOfRange(data, 20, data.length);
			byte[] contentHash = sha1Concat(seed, content);
			if (Arrays.equals(dataHash, contentHash)) {
				return content;
			} else {
				throw new CryptException(ErrorCode.HASH_MISMATCH);
			}
		} catch (GeneralSecurityException ex) {
			throw new CryptException(ErrorCode.DECRYPT_FAILED, ex);
		}
	}
	
	public static byte[] sha1(byte[] data) throws CryptException {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(data);
			return sha1.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new CryptException(ex);
		}
	}
	
	/**
	 * Pads filled with 54 and 92 are XORed with the key and each hashed once with SHA-1. The
	 * output takes bytes from the inner hash first, then from the outer. The key must be at most
	 * 64 bytes and bits at most 320, or indexing runs past the arrays.
	 */
	private static final byte[] hmac(byte[] key, int bits, String name) throws CryptException {
		byte[] opad = new byte[64];
		byte[] ipad = new byte[64];
		for (int i = 0; i < 64; i++) {
			ipad[i] = 54;
			opad[i] = 92;
		}
		for (int i = 0; i < key.length; i++) {
			ipad[i] = (byte) ((ipad[i]) ^ key[i]);
			opad[i] = (byte) ((opad[i]) ^ key[i]);
		}
		byte[] ir1 = sha1(ipad);
		byte[] ir2 = sha1(opad);
		// Rounds bits up to whole bytes: 128 gives (128+7)>>3 = 16, all of them taken from the
		// 20-byte inner hash.
		int size = (bits + 7) >> 3;
		byte[] bb = new byte[size];
		// take bytes from the inner hash first, then continue with the outer hash
		for (int i = 0; i < size; ++i) {
			if (i < ir1.length) {
				bb[i] = ir1[i];
			} else {
				bb[i] = ir2[i - ir1.length];
			}
		}
		return bb;
	}
	
	public static byte[] sha1Concat(byte[] a, byte[] b) throws CryptException {
		try {
			byte[] c = new byte[a.length + b.length];
			System.arraycopy(a, 0, c, 0, a.length);
			System.arraycopy(b, 0, c, a.length, b.length);
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(c);
			return sha1.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new CryptException(ex);
		}
	}
	
	@Deprecated
	public static byte[] decryptLegacy(byte[] key, byte[] passyKey, byte[] encrypted) throws CryptException {
		// The first argument to aesDecrypt is the ciphertext and the second serves as the AES key,
		// used with defaultIv.
		byte[] decrypted = aesDecrypt(encrypted, key);
		byte[] hash = new byte[20];
		// Fewer than 20 decrypted bytes give a negative array size and throw before any hash
		// check.
		byte[] content = new byte[decrypted.length - hash.length];
		System.arraycopy(decrypted, 0, hash, 0, hash.length);
		System.arraycopy(decrypted, hash.length, content, 0, content.length);
		byte[] hashData = sha1Concat(passyKey, content);

		if (Arrays.equals(hash, hashData)) {
			return content;
		} else {
			throw new CryptException(ErrorCode.DECRYPT_FAILED);
		}
	}
	
	public static byte[] aesDecrypt(byte[] enKey, byte[] iv) throws CryptException {
		return aesDecrypt(enKey, iv, defaultIv());
	}
	
	public static byte[] aesDecrypt(byte[] enKey, byte[] iv, byte[] defaultIv) throws CryptException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			Key secretKey = new SecretKeySpec(iv, "AES");
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(defaultIv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
			return cipher.doFinal(enKey);
		} catch (GeneralSecurityException ex) {
			throw new CryptException(ErrorCode.DECRYPT_FAILED, ex);
		}
	}
}
