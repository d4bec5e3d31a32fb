/*
 * Display-only transformation that, when enabled, draws each lowercase ASCII letter as its
 * uppercase partner and leaves the stored text as typed.
 */
package com.jallalor.mds.sdk.tools;

import android.text.method.ReplacementTransformationMethod;

/**
 * 以大写显示输入的字母 (保存的文字不变)
 */
public class AllCapsTransformation extends ReplacementTransformationMethod {
    /**
     * LOWER and UPPER are aligned by index, so the letter at position i is drawn as the one at i,
     * e.g. 'c' at 2 becomes 'C'.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final boolean enabled;

    public AllCapsTransformation(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected char[] getOriginal() {
        // When disabled, both arrays are empty, so no character is replaced.
        return enabled ? LOWER : new char[0];
    }

    @Override
    protected char[] getReplacement() {
        return enabled ? UPPER : new char[0];
    }
}
