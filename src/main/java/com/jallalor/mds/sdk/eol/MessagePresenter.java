/*
 * Posts three message-center requests through the inherited mOkHttpRequest and routes the replies
 * to the view. Each request uses the inner Callback, which parses the body into a map. When the
 * result field equals "10000", Callback passes the data field to that request's onResult;
 * otherwise it reports the message field as a failure. The type request is the exception: it
 * overrides onSuccess itself, so the raw body reaches the view without that check.
 */
package com.jallalor.mds.sdk.eol;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 消息中心: 消息类型, 按类型分页的消息, 已读上报 (回复未读数量)
 */
public class MessagePresenter extends BaseModel {
    private final MessageCenterView view;

    public MessagePresenter(MessageCenterView view) {
        this.view = view;
    }

    public void loadMessageTypes(Activity activity) {
        mOkHttpRequest.post(AppConfig.apiV1Url + "/message/types", new HashMap<>(), new Callback() {
            @Override
            public void onSuccess(Response response, String body) {
                view.onMessageTypesLoaded(body);
            }
        });
    }

    public void loadMessageList(Activity activity, String typeId, String appName, int page, String username) {
        Map<String, Object> params = new HashMap<>();
        params.put("typeId", typeId);
        params.put("appName", appName);
        params.put("page", page);
        params.put("username", username);
        mOkHttpRequest.post(AppConfig.apiV1Url + "/message/list", params, new Callback() {
            @Override
            void onResult(Object data) {
                // The data field, already parsed into objects, is serialized back to a JSON string
                // for the view.
                view.onMessageListLoaded(GsonUtils.toJsonStr(data));
            }
        });
    }

    public void reportMessageRead(Activity activity, String channelId, String id, String messageNo, String username, String appName) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("id", id);
        params.put("messageNo", messageNo);
        params.put("username", username);
        params.put("appName", appName);
        mOkHttpRequest.post(AppConfig.apiV1Url + "/message/read", params, new Callback() {
            @Override
            void onResult(Object data) {
                // The data field is cast to Number, and intValue truncates it, e.g. 3.0 becomes 3.
                view.saveUnreadCount(((Number) data).intValue());
            }
        });
    }

    /**
     * 结果不是 10000 或请求失败时把原因交给页面
     */
    private class Callback extends SimpleOkHttpCallback<String> {
        /**
         * Empty by default; each request overrides it to consume the data field.
         */
        void onResult(Object data) {
        }

        @Override
        public void onSuccess(Response response, String body) {
            Map<String, Object> map = GsonUtils.toMap(body);
            if ("10000".equals(map.get("result"))) {
                onResult(map.get("data"));
            } else {
                // The message is cast to String, so the view gets null when the field is absent.
                view.onRequestFailed((String) map.get("message"));
            }
        }

        @Override
        public void onError(Response response, int errorCode, Exception e) {
            // Both error paths pass the exception's message, which can be null.
            view.onRequestFailed(e.getMessage());
        }

        @Override
        public void onRequestFailure(Request request, IOException e) {
            view.onRequestFailed(e.getMessage());
        }
    }
}
