/*
 * Binds an edit form inside a given layout to a TechnicianInfoBean, and the fields start with its
 * values. The save button copies the trimmed input back into that same object and posts it with
 * the stored guid. On a 10000 result the bean is stored as JSON and the listener is told. On any
 * other result the server message is shown and nothing is saved locally.
 */
package com.jallalor.mds.novel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 编辑技师资料: 提交到服务器, 成功后保存在本地
 */
public class TechEditor {
    public interface OnSavedListener {
        void onSaved(TechnicianInfoBean techInfo);
    }

    public TechEditor(final Activity activity, View layout, final SharedPrefsStore sharedFileUtils,
                      final TechnicianInfoBean techInfo, final OnSavedListener listener) {
        final EditText name = layout.findViewById(R.id.etTechName);
        final EditText callNumber = layout.findViewById(R.id.etCallNumber);
        name.setText(techInfo.getName());
        callNumber.setText(techInfo.getCallNumber());
        layout.findViewById(R.id.btnSaveTech).setOnClickListener(v -> {
            // The passed bean changes before the request, so it holds the edits even if the server
            // rejects them.
            techInfo.setName(name.getText().toString().trim());
            techInfo.setCallNumber(callNumber.getText().toString().trim());
            Map<String, Object> params = new HashMap<>();
            params.put("guid", sharedFileUtils.getGuid());
            params.put("tech", techInfo);
            // Only onSuccess is overridden here, so request failures get whatever default
            // SimpleOkHttpCallback provides.
            OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/tech/save", params, new SimpleOkHttpCallback<String>() {
                @Override
                public void onSuccess(Response response, String s) {
                    Map<String, Object> map = GsonUtils.toMap(s);
                    if (!"10000".equals(map.get("result"))) {
                        ToastUtils.show(activity, (String) map.get("message"));
                        return;
                    }
                    // Written only after the server accepts the save, so a rejected save leaves
                    // the earlier stored JSON untouched.
                    sharedFileUtils.setTechInfo(GsonUtils.toJsonStr(techInfo));
                    ToastUtils.show(activity, activity.getString(R.string.str_save_success));
                    // listener may be null.
                    if (listener != null) {
                        listener.onSaved(techInfo);
                    }
                }
            });
        });
    }

    /**
     * 编辑页不打开其他页面, 没有要处理的结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
