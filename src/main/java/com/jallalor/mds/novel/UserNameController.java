/*
 * Binds a rename form inside a given layout: it shows the current name, and its save button posts
 * the trimmed new name with the stored guid. Only on result 10000 is the name written to the
 * LoginUser object, saved as JSON and shown. Otherwise the server message is shown and nothing
 * changes locally.
 */
package com.jallalor.mds.novel;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 修改用户名: 提交到服务器, 成功后保存并显示新用户名
 */
public class UserNameController {
    public UserNameController(final Activity activity, View layout, final LoginUser user, final SharedPrefsStore sharedFileUtils) {
        final TextView currentName = layout.findViewById(R.id.tvUserName);
        final EditText newName = layout.findViewById(R.id.etNewUserName);
        currentName.setText(user.getUsername());
        layout.findViewById(R.id.btnSaveUserName).setOnClickListener(v -> {
            // Surrounding spaces are dropped, and an empty field sends an empty name.
            final String name = newName.getText().toString().trim();
            Map<String, Object> params = new HashMap<>();
            params.put("guid", sharedFileUtils.getGuid());
            params.put("username", name);
            OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/user/rename", params, new SimpleOkHttpCallback<String>() {
                @Override
                public void onSuccess(Response response, String s) {
                    Map<String, Object> map = GsonUtils.toMap(s);
                    if (!"10000".equals(map.get("result"))) {
                        ToastUtils.show(activity, (String) map.get("message"));
                        return;
                    }
                    // user is changed in place, so any code holding this same object sees the new
                    // name too.
                    user.setUsername(name);
                    sharedFileUtils.setLoginUser(GsonUtils.toJsonStr(user));
                    // The label changes only after the save succeeds, so it always matches the
                    // stored name.
                    currentName.setText(name);
                    ToastUtils.show(activity, activity.getString(R.string.str_save_success));
                }
            });
        });
    }
}
