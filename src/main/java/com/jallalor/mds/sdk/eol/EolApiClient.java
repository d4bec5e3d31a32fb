/*
 * Posts parameter maps to one server base URL with a fixed endpoint code appended, then reports
 * each outcome through the ResultCallback held in a field. Every public method follows the same
 * path: build the URL, post through the inherited mOkHttpRequest, and map the response inside an
 * anonymous SimpleOkHttpCallback. HTTP errors, network failures, unparseable bodies and a "result"
 * other than "10000" go to showError. A "10000" result goes to onSuccess with "1", "success" or a
 * picture string, depending on the method. The constructor must run first, because it supplies the
 * callback and seeds a stored server URL when none is saved.
 */
package com.jallalor.mds.sdk.eol;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.base.BaseModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class EolApiClient extends BaseModel {

    /**
     * Every response path calls this without a null check, so it must be non-null for any request
     * to report back.
     */
    private ResultCallback callback;

    public EolApiClient(ResultCallback resultCallback, Context context) {
        callback = resultCallback;
        // A stored URL is written only when none is saved, so an existing value is never
        // overwritten. The request methods do not read it; callers pass the base URL in
        // themselves.
        if (TextUtils.isEmpty(mSharedFileUtils.getServerUrl())) {
            mSharedFileUtils.setServerUrl("http://203.0.113.10:10089/VehicleEnergy/api/EOL/");
        }
    }


    /**
     * 根据VIN查询 (QS1006)
     */
    public void queryByVin(String url, String vin) {
        // This method builds a one-entry body from the VIN alone, unlike the other methods, which
        // post the caller's map as it is.
        Map<String, Object> params = new HashMap<>();
        params.put("Vin", vin);
        // The endpoint code is appended with no separator, so the base URL must already end with
        // one; for example, a base ending in "/EOL/" becomes "/EOL/QS1006".
        url = url + "QS1006";
        mOkHttpRequest.post(url, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                // A fixed generic message is passed, so the caller cannot tell an HTTP error from
                // a parse failure.
                callback.showError("获取数据错误");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // Without a context, only the toast is skipped; the callback is still notified
                // below.
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            mContext.getResources().getString(R.string.an_che_no_network),
                            Toast.LENGTH_SHORT);
                }
                callback.showError("获取数据错误");
            }

            @Override
            public void onTokenError(Response response, int code) {
                // The callback is not notified on a token error, so any reaction comes only from
                // the base callback's handling.
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String body) {
                super.onSuccess(response, body);
                try {
                    Map map = GsonUtils.fromJson(body, Map.class);
                    // When the body has no "result" key, neither callback method is called, and
                    // the caller gets no outcome at all.
                    if (map.containsKey("result")) {
                        // The cast requires "result" to be a String; any other type throws here
                        // and ends in the generic showError in the catch block.
                        if (TextUtils.equals((String) map.get("result"), "10000")) {
                            callback.onSuccess("1");
                        } else {
                            // If "message" is absent, showError receives null.
                            callback.showError((String)map.get("message"));
                        }
                    }
                } catch (Exception e) {
                    // The catch block covers an unparseable body and a null map from parsing,
                    // because both fail before or at containsKey.
                    callback.showError("获取数据错误");
                }
            }
        });
    }


    /**
     * The caller's map is posted as the request body without changes, and any required keys are
     * the caller's concern.
     */
    public void postWs1005(String url, Map<String, Object> map) {
        url = url + "WS1005";
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                callback.showError("获取数据错误");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            mContext.getResources().getString(R.string.an_che_no_network),
                            Toast.LENGTH_SHORT);
                }
                callback.showError("获取数据错误");
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String body) {
                super.onSuccess(response, body);
                try {
                    Map map = GsonUtils.fromJson(body, Map.class);
                    if (map.containsKey("result")) {
                        // toString accepts a "result" of any type, but only exact text "10000"
                        // succeeds, so a numeric value printed as "10000.0" goes to showError.
                        String result = map.get("result").toString();
                        String message = (String) map.get("message");
                        if (TextUtils.equals(result, "10000")) {
                            // This reports the literal "success", while queryByVin and postWs1001
                            // report "1" for the same server result.
                            callback.onSuccess("success");
                        } else {
                            callback.showError(message);
                        }
                    }
                } catch (Exception e) {
                    callback.showError("获取数据错误");
                }
            }
        });
    }

    /**
     * Apart from the endpoint code, the request and result handling are the same as in postWs1005.
     */
    public void postWs1004(String url, Map<String, Object> map) {
        url = url + "WS1004";
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                callback.showError("获取数据错误");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            mContext.getResources().getString(R.string.an_che_no_network),
                            Toast.LENGTH_SHORT);
                }
                callback.showError("获取数据错误");
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String body) {
                super.onSuccess(response, body);
                try {
                    Map map = GsonUtils.fromJson(body, Map.class);
                    if (map.containsKey("result")) {
                        // A missing "result" value makes toString throw, and that case ends in the
                        // outer catch with the generic message.
                        String result = map.get("result").toString();
                        String message = (String) map.get("message");
                        if (TextUtils.equals(result, "10000")) {
                            callback.onSuccess("success");
                        } else {
                            callback.showError(message);
                        }
                    }
                } catch (Exception e) {
                    callback.showError("获取数据错误");
                }
            }
        });
    }

    /**
     * Response handling matches queryByVin, including the String cast on "result", but the body is
     * the caller's map.
     */
    public void postWs1001(String url, Map<String, Object> map) {
        url = url + "WS1001";
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                callback.showError("获取数据错误");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            mContext.getResources().getString(R.string.an_che_no_network),
                            Toast.LENGTH_SHORT);
                }
                callback.showError("获取数据错误");
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String body) {
                super.onSuccess(response, body);
                try {
                    Map map = GsonUtils.fromJson(body, Map.class);
                    if (map.containsKey("result")) {
                        // A non-String "result" throws ClassCastException here, which the catch
                        // below turns into the generic error.
                        if (TextUtils.equals((String) map.get("result"), "10000")) {
                            callback.onSuccess("1");
                        } else {
                            callback.showError((String) map.get("message"));
                        }
                    }
                } catch (Exception e) {
                    callback.showError("获取数据错误");
                }
            }
        });
    }

    public void postWs1002(String url, Map<String, Object> map) {
        url = url + "WS1002";
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                callback.showError("获取数据错误");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            mContext.getResources().getString(R.string.an_che_no_network),
                            Toast.LENGTH_SHORT);
                }
                callback.showError("获取数据错误");
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String body) {
                super.onSuccess(response, body);
                // The empty default is reported when "data" or "zp" cannot be read, so success
                // never delivers null.
                String picture = "";
                try {
                    Map result = GsonUtils.fromJson(body, Map.class);
                    if (result.containsKey("result")) {
                        // This uses toString like postWs1005 rather than a String cast, so a
                        // non-String "result" reaches the comparison.
                        if (TextUtils.equals(result.get("result").toString(), "10000")) {
                            // 成功时取data中的zp字段，取不到则返回空串
                            try {
                                if (result.containsKey("data")) {
                                    // If "data" is not a Map, this cast throws, and the inner
                                    // catch keeps the empty picture.
                                    Map o = (Map) result.get("data");
                                    // A null "zp" makes toString throw a NullPointerException,
                                    // which the inner catch absorbs, leaving picture as "".
                                    picture = ((String) o.get("zp")).toString();
                                }
                            } catch (Exception e) {
                                // Errors while reading the picture stay in this inner block, so
                                // they never become showError.
                                e.printStackTrace();
                            }
                            // This runs for every "10000" result, whether or not a picture was
                            // found.
                            callback.onSuccess(picture);
                        } else {
                            callback.showError((String) result.get("message"));
                        }
                    }
                } catch (Exception e) {
                    // Only parse failures and problems reading "result" or "message" reach this
                    // catch; failures reading the picture were already handled above.
                    callback.showError("获取数据错误");
                }
            }
        });
    }
}
