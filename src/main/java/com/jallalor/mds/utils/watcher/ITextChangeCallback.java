package com.jallalor.mds.utils.watcher;

public interface ITextChangeCallback {
    /**
     * @param isAllEditFull   所有输入框都已填写
     * @param isPasswordFocus 输入的不是账号框
     */
    void onTextChanged(boolean isAllEditFull, boolean isPasswordFocus);
}
