/*
 * Builds the pieces of a signed request: a timestamp in seconds, a random nonce, and two
 * signatures over one text. That text is built by join_sorted, so both signatures ignore argument
 * order and skip nulls. The varargs overload digests the text to hex. The CA overload hands the
 * text to the M2Obj's merchantSignUtil with that object's private key.
 */
package com.vallevan.m2.sdk.util;

import cfca.sadk.algorithm.common.PKIException;
import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.common.Constants;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SignUtil {

    /**
     * 时间戳：自1970年起的秒数
     */
    public static String getTimestamp() {
        // Integer division drops the milliseconds, which keeps the value at 10 digits rather than
        // 13.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 随机字符串
     */
    public static String getNonce() {
        // The 36-character UUID loses its 4 hyphens, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 签名：去掉null值，按字符串顺序排序后拼接，再用SHA-1摘要，输出小写十六进制
     * Leaves out the nulls, sorts the rest, concatenates them and digests the text with
     * Constants.default_sign_type, as lower-case hex.
     */
    public static String getSignature(String... values) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance(Constants.default_sign_type);
        byte[] digest = md.digest(join_sorted(values).getBytes(Constants.default_charset));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask makes each byte non-negative, so every byte gives exactly two lower-case
            // digits: -1 gives "ff" and 10 gives "0a". A 20-byte SHA-1 digest gives 40 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * CA模式签名：同样的排序拼接，用应用私钥做SHA1withRSA签名，输出base64
     * CA mode: the same sorted text, signed with the app's private key (base64).
     */
    public static String getSignature(M2Obj m2Obj, String aid, String tid, String api_id, String keys, String timestamp,
                                      String nonce, String data, String forward, String error_url) throws IOException, PKIException {
        // The parameter positions do not reach the text, since sorting erases them: swapping aid
        // and tid gives the same signature.
        String text = join_sorted(aid, tid, api_id, keys, timestamp, nonce, data, forward, error_url);
        return m2Obj.merchantSignUtil.sign(m2Obj.getPrivateKey(), text);
    }

    private static String join_sorted(String... values) {
        List<String> list = new ArrayList<String>();
        for (String value : values) {
            if (value != null) {
                list.add(value);
            }
        }
        // Natural String order compares UTF-16 code units, so "B" sorts before "a". For example
        // ("b", null, "c", "a") becomes "abc".
        Collections.sort(list);
        StringBuilder text = new StringBuilder();
        for (String value : list) {
            text.append(value);
        }
        return text.toString();
    }
}
