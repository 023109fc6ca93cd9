package com.lormeza;

import java.util.Locale;

/**
 * Normalises the key text handed to CommandBuilder; the bytes it returns are read back as hex.
 */
final class StringCodec {

    static byte[] encode(String text) {
        return text.trim().toUpperCase(Locale.US).getBytes();
    }
}
