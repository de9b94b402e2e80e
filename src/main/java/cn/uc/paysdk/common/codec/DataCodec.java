/*
 * Turns text into Base64 of its UTF-8 bytes and back, so decode(encode(s)) gives s. Java's decoder
 * throws IllegalArgumentException when its input is not Base64.
 */
package cn.uc.paysdk.common.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible encoding of data at rest: Base64 of the UTF-8 bytes.
 */
public class DataCodec {
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
