/*
 * App languages, each with a fixed numeric id: 0 for simplified Chinese, 1 for English.
 */
package com.jallalor.mds.sdk.model;

public enum AppLanguage {
    CHINESE_SIMPLE(0),
    ENGLISH(1);

    private final int languageId;

    AppLanguage(int languageId) {
        this.languageId = languageId;
    }

    public int getLanguageId() {
        return languageId;
    }
}
