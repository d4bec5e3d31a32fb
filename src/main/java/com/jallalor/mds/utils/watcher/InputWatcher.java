/*
 * Watches text edits and, after each change to any field it is registered on, tells a callback
 * whether every field in its list is non-empty and whether the account field lacks focus.
 */
package com.jallalor.mds.utils.watcher;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * 监听一组输入框, 每次变化告诉回调是否都已填写、是否在账号框之外输入
 */
public class InputWatcher implements TextWatcher {
    private final ITextChangeCallback callback;
    private final List<EditText> editTexts;
    private final EditText accountEdit;

    public InputWatcher(ITextChangeCallback callback, List<EditText> editTexts, EditText accountEdit) {
        this.callback = callback;
        this.editTexts = editTexts;
        this.accountEdit = accountEdit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean allFull = true;
        for (EditText editText : editTexts) {
            // One empty field makes the result false for the rest of the loop; an empty list
            // leaves it true.
            allFull &= !TextUtils.isEmpty(editText.getText());
        }
        // Focus is read when the edit happens, so typing in any field other than the account field
        // reports true.
        callback.onTextChanged(allFull, !accountEdit.hasFocus());
    }
}
