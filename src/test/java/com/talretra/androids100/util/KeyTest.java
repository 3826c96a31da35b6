/*
 * Checks TemplateUtils.parseTemplate and CryptUtils.decryptBase64 against keys built here with the
 * JDK's AES/CBC. A one-part key is a 32-digit hex string. A three-part key holds the common key
 * encrypted under a device key, then a passphrase, then the device key encrypted under a key
 * derived from that passphrase. Each encrypted part starts with a SHA-1 over the given bytes and
 * the content, so decryption can detect a wrong seed or passphrase.
 */
package com.talretra.androids100.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.talretra.androids100.exception.CryptException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

    private static final byte[] SEED = "seed".getBytes(StandardCharsets.US_ASCII);
    private static final String PASSPHRASE = "device passphrase";
    private static final byte[] DEVICE_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CMN_KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /** AES/CBC of the SHA-1 of hashed and content, followed by content, all in Base64. */
    private static String encrypt(byte[] key, byte[] iv, byte[] hashed, byte[] content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] hash = CryptUtils.sha1Concat(hashed, content);
        // The 20-byte hash comes first and the content fills the rest: a 16-byte key gives 36
        // bytes, and 48 after PKCS5 padding.
        byte[] data = Arrays.copyOf(hash, hash.length + content.length);
        System.arraycopy(content, 0, data, hash.length, content.length);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /** The device key's passphrase key: the first 16 bytes of SHA-1 over the SHA-1 of it padded with 0x36. */
    private static String encryptDeviceKey(byte[] hashed) throws Exception {
        byte[] passphrase = PASSPHRASE.getBytes(StandardCharsets.UTF_8);
        byte[] pad = new byte[64];
        Arrays.fill(pad, (byte) 0x36);
        byte[] hash = CryptUtils.sha1(passphrase);
        // Only the first 20 of the 64 pad bytes take the hash; the other 44 stay 0x36.
        for (int i = 0; i < hash.length; i++) {
            pad[i] ^= hash[i];
        }
        // The device key is encrypted with a zero IV, not with CryptUtils.defaultIv as the common
        // key is.
        return encrypt(Arrays.copyOf(CryptUtils.sha1(pad), 16), new byte[16], hashed, DEVICE_KEY);
    }

    @Test
    public void parsesAHexKeyAndNoOtherShape() {
        assertArrayEquals(CMN_KEY, TemplateUtils.parseTemplate(new String[] {"0102030405060708090a0b0c0d0e0f10"}, SEED));
        // In one part, only 32 hex digits are read; 16 digits, or a second part, both give null.
        assertNull(TemplateUtils.parseTemplate(new String[] {"0102030405060708"}, SEED));
        assertNull(TemplateUtils.parseTemplate(new String[] {"0102030405060708090a0b0c0d0e0f10", "x"}, SEED));
    }

    @Test
    public void decryptsAThreePartKeyAndRefusesAnotherSeed() throws Exception {
        // The third part is hashed with the passphrase bytes, which the second part supplies.
        String[] key = {encrypt(DEVICE_KEY, CryptUtils.defaultIv(), SEED, CMN_KEY), PASSPHRASE,
                encryptDeviceKey(PASSPHRASE.getBytes(StandardCharsets.UTF_8))};
        assertArrayEquals(CMN_KEY, TemplateUtils.parseTemplate(key, SEED));
        // A wrong seed gives null rather than an exception.
        assertNull(TemplateUtils.parseTemplate(key, "other".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void refusesADeviceKeyWhoseHashDoesNotMatch() throws Exception {
        // Hashed with SEED instead of the passphrase, so its hash check fails and decryptBase64
        // throws CryptException.
        String deviceKey = encryptDeviceKey(SEED);
        assertThrows(CryptException.class, () -> CryptUtils.decryptBase64(PASSPHRASE, deviceKey));
    }
}
