package com.evvinia.pay.sign;

import android.text.TextUtils;

import com.evvinia.pay.param.MultiChannel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * MD5 sign of a request or reply: its non-empty fields but "sign", in the map's order, as
 * key=value joined by "&", then "&key=" and the configured key; upper-case hex.
 */
public class MCSign {

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("sign".equals(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(MultiChannel.get().getKey());
        return md5(sb.toString());
    }

    /**
     * True when the map's "sign" is the sign of the rest of it.
     */
    public static boolean checkSign(Map<String, String> params) {
        return sign(params).equals(params.get("sign"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
