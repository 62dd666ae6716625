/*
 * Builds a signature string for a user. It signs a four-line text of identifier, app ID, current
 * time and expiry with HMAC-SHA256 under the configured key. The Base64 signature and those fields
 * go into an ordered JSON document, which is zlib-compressed and Base64-encoded. Three characters
 * are then swapped for URL-safe ones. Any exception prints its stack trace and returns an empty
 * string.
 */
package com.privirix.passenger.utils;

import com.privirix.passenger.constant.SysConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 在本地生成腾讯音视频登录签名(UserSig，TLS 2.0格式)，使用 SysConstants 中的 SDKAppID 和密钥
 */
public class GenerateTestUserSigUtils {

    /** 签名有效期(秒)：7天 */
    private static final long EXPIRE_TIME = 7 * 24 * 60 * 60;

    /**
     * 生成UserSig
     * @param userId 用户ID
     * @return 签名
     */
    public static String genTestUserSig(String userId) {
        long sdkAppId = SysConstants.TRTC_SDK_APP_ID;
        // Whole seconds, the same unit as EXPIRE_TIME (7*24*60*60 = 604800).
        long currTime = System.currentTimeMillis() / 1000;
        // 待签名内容，每项一行
        String content = "TLS.identifier:" + userId + "\n"
                + "TLS.sdkappid:" + sdkAppId + "\n"
                + "TLS.time:" + currTime + "\n"
                + "TLS.expire:" + EXPIRE_TIME + "\n";
        try {
            // The signed bytes include the exact line order and each trailing newline of content.
            // Reordering or trimming them changes the signature.
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(SysConstants.TRTC_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.getEncoder().encodeToString(hmac.doFinal(content.getBytes(StandardCharsets.UTF_8)));

            // LinkedHashMap keeps insertion order, so the JSON fields are serialized in exactly
            // this order before compression.
            Map<String, Object> sigDoc = new LinkedHashMap<>();
            sigDoc.put("TLS.ver", "2.0");
            sigDoc.put("TLS.identifier", userId);
            sigDoc.put("TLS.sdkappid", sdkAppId);
            sigDoc.put("TLS.expire", EXPIRE_TIME);
            sigDoc.put("TLS.time", currTime);
            sigDoc.put("TLS.sig", sig);

            // zlib压缩后Base64编码，再替换成URL安全字符: + -> *, / -> -, = -> _
            String encoded = Base64.getEncoder().encodeToString(deflate(GsonUtil.toJsonStr(sigDoc).getBytes(StandardCharsets.UTF_8)));
            // Only characters change and the length stays the same, e.g. a Base64 tail "ab+/=="
            // becomes "ab*-__".
            return encoded.replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** zlib压缩 */
    private static byte[] deflate(byte[] input) {
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // One deflate call writes at most 1024 bytes, so the loop appends each chunk until the
        // stream reports finished. end then frees the native compressor.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
