/*
 * Stand-in for com.ralredor.jni.ToolBox, a native decryptor of downloaded spider jars, because
 * its native library is absent. This stand-in decrypts nothing and writes nothing: a call returns
 * at once and leaves dst as it was. It holds no decoding logic at all.
 */
package com.ralredor.jni;

public class ToolBox {
    private ToolBox() {
    }

    public static void a(String src, String dst) {
        // Intentionally empty: no native decryptor is available.
    }
}
