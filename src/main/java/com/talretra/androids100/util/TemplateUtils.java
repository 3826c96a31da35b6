/*
 * Turns the template strings passed to identification into key bytes. A one-element array of 32
 * hex characters becomes 16 bytes directly. A three-element array is decrypted through CryptUtils
 * with the shared cmnKey. Any other shape yields null.
 */
package com.talretra.androids100.util;

import android.text.TextUtils;
import android.util.Base64;

import com.talretra.androids100.exception.CryptException;

/**
 * 解析指静脉模板的工具类
 */
public class TemplateUtils {

    private static final Integer HEX_KEY_LENGTH = 32;

    /**
     * 将16进制的密钥字符串转换成字节数组
     *
     * @param str
     * @return byte[]
     */
    private static byte[] hexToBytes(String str) {
        // Null, empty or odd-length input gives null, and a non-hex pair makes parseInt throw
        // NumberFormatException. For example, "0aff" becomes {10, -1}, because 0xff wraps to -1 as
        // a byte.
        if (null == str || str.length() == 0 || 1 == str.length() % 2)
            return null;
        byte[] bcdKey = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i = i + 2) {
            int k = Integer.parseInt(str.substring(i, i + 2), 16);
            bcdKey[i / 2] = (byte) (k & 0xFF);
        }
        return bcdKey;
    }

    /**
     * 将字符串模板转换成字节数组参数
     */
    public static byte[] parseTemplate(String[] templates, byte[] cmnKey) {
        byte[] decodeKey = null;
        if (templates == null || (1 != templates.length && 3 != templates.length) || TextUtils.isEmpty(templates[0])) {
            // 长度不为1或3时不处理
        } else if (3 == templates.length) {
            decodeKey = decryptTemplate(templates, cmnKey);//解码
        } else if (HEX_KEY_LENGTH.intValue() == templates[0].length()) {
            decodeKey = hexToBytes(templates[0]);//16进制格式 转成字节数组
        }
        return decodeKey;
    }

    private static byte[] decryptTemplate(String[] templates, byte[] sharedKeyByte) {
        byte[] deviceKeyByte, result = null;
        try {
            // templates[1] is the passphrase and templates[2] the Base64 ciphertext that yield the
            // device key. That key then decrypts the Base64 template in templates[0].
            deviceKeyByte = CryptUtils.decryptBase64(templates[1], templates[2]);
            byte[] templateByte = Base64.decode(templates[0], Base64.NO_WRAP);
            result = CryptUtils.decryptLegacy(deviceKeyByte, sharedKeyByte, templateByte);
        } catch (CryptException e) {
            // A failed decryption or hash check yields null, while invalid Base64 throws instead.
            e.printStackTrace();
        }
        return result;
    }
}
