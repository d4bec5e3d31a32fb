/*
 * Runs a login screen with two modes, account and password or phone number and SMS code, switched
 * by one text button. initView inflates the layout, binds views, builds the token helper, code
 * presenter and SMS sender, then calls initLoginState to restore a passed-in or stored account.
 * setListener then reads that restored state, wires the debounced click handler and the text
 * watchers that enable the code and login buttons, and creates the login presenter. Presenters and
 * senders call back through the view interfaces for input values, errors and results.
 * onLoginSuccess, onPasswordLoginSuccess and getTokenSuccess each end by posting a Message whose
 * what is 20000 on the default EventBus.
 */
package com.jallalor.mds.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.account.service.DeviceBinder;
import com.jallalor.mds.sdk.account.service.LoginTokenHelper;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.login.presenter.DefaultSmsCodeSender;
import com.jallalor.mds.sdk.login.presenter.SmsCodeSender;
import com.jallalor.mds.sdk.login.presenter.VerifyCodePresenter;
import com.jallalor.mds.sdk.login.view.ILoginView;
import com.jallalor.mds.sdk.login.view.ISmsView;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.eol.EolApiClient;
import com.jallalor.mds.sdk.eol.ResultCallback;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.twoHand.ITokenView;
import com.jallalor.mds.twoHand.LoginNewPresenter;
import com.jallalor.mds.dialog.DeviceConfirmDialog;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.utils.watcher.ITextChangeCallback;
import com.jallalor.mds.utils.watcher.InputWatcher;
import com.jallalor.mds.view.ImageEditTextButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用戶登錄頁面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, ILoginView,
        ITextChangeCallback, ISmsView, ResultCallback, ITokenView {
    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject(this, view) in initView and
     * stay null before it runs; the remaining views are looked up with findViewById in the same
     * method.
     */
    @ViewInject(R.id.etUsername)
    private EditText usernameEdit;
    @ViewInject(R.id.etPassword)
    private EditText passwordEdit;
    @ViewInject(R.id.ckPassword)
    private CheckBox passwordCheckBox;
    @ViewInject(R.id.tvForgetPsw)
    private TextView forgetPasswordText;
    @ViewInject(R.id.btLogin)
    private Button loginButton;
    @ViewInject(R.id.tvRegisterImmediately)
    private TextView registerText;

    private TextView loginTitle;
    /**
     * Loaded from shared storage in restoreSavedAccount and cleared in onTextChanged once the
     * typed username no longer matches the stored one, so a restored password is not kept for a
     * different account.
     */
    private boolean rememberPassword;
    private LoginTokenHelper tokenHelper;
    /**
     * Stays null when the fragment arguments supply a username, because restoreSavedAccount then
     * skips shared storage; setListener checks the remember box whenever this is empty.
     */
    private String savedUsername = null;
    private String savedPassword = null;

    private TextView phoneLoginText;

    private ImageEditTextButton phoneNumInput;
    private ImageEditTextButton checkCodeInput;
    private RelativeLayout passwordLayout;
    private LinearLayout phoneLayout;
    private Button checkCodeButton;
    private View checkCodeLine;

    /**
     * Created at the end of setListener, so it is null until listeners have been set.
     */
    private LoginNewPresenter loginPresenter;
    private EolApiClient eolApiClient;
    private VerifyCodePresenter verifyPresenter;
    /**
     * 是否显示密码登录的方式
     */
    private boolean isPasswordLogin = true;
    /**
     * Its countdown is read by the phone-number watcher to keep the code button disabled while a
     * request is counting down.
     */
    private SmsCodeSender smsCodeSender;

    /**
     * Assigned in showFirstLoginTip before the dialog is shown; the positive button closes the
     * dialog through this field.
     */
    private DialogHelper tipDialog = null;

    /**
     * Returns 0; the layout is inflated directly in initView instead.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) throws Exception {

    }

    /**
     * initLoginState must run after ViewUtils.inject and the findViewById calls, because
     * restoreSavedAccount writes into the injected edit texts, checkbox and login button.
     */
    @Override
    public View initView(LayoutInflater layoutInflater, ViewGroup container) {
        View view = layoutInflater.inflate(R.layout.fragment_login, container, false);
        ViewUtils.inject(this, view);
        phoneLoginText = (TextView) view.findViewById(R.id.btnPhoneLogin);
        passwordLayout = (RelativeLayout) view.findViewById(R.id.layout_password);
        phoneLayout = (LinearLayout) view.findViewById(R.id.layout_phone);
        phoneNumInput = (ImageEditTextButton) view.findViewById(R.id.etPhoneNum);
        checkCodeInput = (ImageEditTextButton) view.findViewById(R.id.etCheckCode);
        checkCodeButton = (Button) view.findViewById(R.id.btGetCheckCode);
        loginTitle = (TextView) view.findViewById(R.id.login_title);
        // The helper, presenter and sender all receive this fragment as their callback view, so
        // their results arrive in the interface methods further down.
        tokenHelper = new LoginTokenHelper(this);
        verifyPresenter = new VerifyCodePresenter(context, this);
        smsCodeSender = new DefaultSmsCodeSender(this);
        initLoginState();
        checkCodeLine = view.findViewById(R.id.checkCode_line);

        return view;
    }

    @Override
    public void setListener() {
        loginButton.setOnClickListener(this);
        passwordCheckBox.setOnClickListener(this);
        // Checked when nothing was restored from storage or the remember flag is set. For example,
        // savedUsername null gives checked, while a stored username with rememberPassword false
        // gives unchecked, matching what restoreSavedAccount already set.
        passwordCheckBox.setChecked(TextUtils.isEmpty(savedUsername) || rememberPassword);
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        //初始状态按钮
        if (TextUtils.isEmpty(phoneNumInput.getText().toString())) {
            checkCodeButton.setEnabled(false);
            checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_disable));
        } else {
            checkCodeButton.setEnabled(true);
            checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_enable));
        }
        //账号和密码输入框文本监听
        List<EditText> editTextList = new ArrayList<EditText>();
        editTextList.add(usernameEdit);
        editTextList.add(passwordEdit);
        // One watcher serves both fields and reports back through onTextChanged(boolean, boolean),
        // which enables the login button in password mode.
        InputWatcher inputWatcher = new InputWatcher(this, editTextList, usernameEdit);
        usernameEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        //手机号输入框文本监听
        phoneNumInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    checkCodeButton.setEnabled(false);
                    checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_disable));
                } else {
                    // A countdown from 1 to 59 means a code request is still running, so the
                    // button stays disabled even with a number typed; for example, 30 keeps it
                    // disabled, while 0 re-enables it. The enabled colour is applied in both
                    // cases.
                    if (smsCodeSender.getCountdown() > 0 && smsCodeSender.getCountdown() < 60) {
                        checkCodeButton.setEnabled(false);
                    } else {
                        checkCodeButton.setEnabled(true);
                    }
                    checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_enable));
                }
            }
        });
        //验证码输入框文本监听器
        checkCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In code mode the login button depends only on the code field being non-empty;
                // this watcher and onTextChanged both write the same button.
                if (TextUtils.isEmpty(s.toString())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });
        loginPresenter = new LoginNewPresenter(getContext(), this);
    }

    @Override
    public void onClick(View view) {
        // Debounces taps with a 400 ms window; only a result of 1 continues, and any other value
        // drops the click.
        switch (ClickUtils.checkClick(view, 400L)) {
            case 1:
                switch (view.getId()) {
                    case R.id.btnPhoneLogin://登录方式切换按钮
                        if (isPasswordLogin) {
                            switchToPhoneLogin();
                        } else {
                            switchToPasswordLogin();
                        }
                        break;
                    case R.id.btGetCheckCode://获取验证码
                        // The phone number is stored before sending so that switchToPhoneLogin can
                        // refill the field later.
                        mSharedFileUtils.setLoginPhone(phoneNumInput.getText().toString());
                        smsCodeSender.sendSmsCode(AppConfig.imsClientUrl, "YOUR_APP_ID",
                                AppConfig.smsBizType, "");
                        break;
                    case R.id.btLogin://登录
                        if (!isPasswordLogin) {//验证码登录
                            loginWithPhone();
                        } else {//密码登录
                            loginWithPassword();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 验证码登录
     */
    private void loginWithPhone() {
        // The device's ANDROID_ID is written to AppConfig.extraParam and also passed to the
        // presenter as the extra parameter; phone and code get no checks here.
        AppConfig.extraParam = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        verifyPresenter.submitPhoneLogin(AppConfig.imsClientNewUrl, "YOUR_APP_ID",
                AppConfig.phoneBizType, AppConfig.extraParam);
    }

    /**
     * 密码登录
     */
    private void loginWithPassword() {
        String userName = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Both checks use trimmed text, so "  abc12  " has length 5 and is rejected, while
        // getUsername and getPassword return the untrimmed field contents.
        if ("".equals(userName) || userName.length() < 6) {
            ToastUtils.showToast(context, R.string.hint_register_username, 0);
            return;
        }
        if ("".equals(password) || password.length() < 6) {
            ToastUtils.showToast(context, R.string.hint_register_password, 0);
            return;
        } else {
            AppConfig.extraParam = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            verifyPresenter.submitPasswordLogin(AppConfig.imsClientNewUrl, "YOUR_APP_ID",
                    AppConfig.passwordBizType, AppConfig.extraParam);
        }
    }

    /**
     * 切换到密码登录
     */
    private void switchToPasswordLogin() {
        // Shows the password layout and the remember checkbox, and relabels the toggle so that it
        // offers phone login next.
        isPasswordLogin = true;
        passwordLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        passwordCheckBox.setVisibility(View.VISIBLE);
        phoneLoginText.setText(getString(R.string.phone_login));
        loginTitle.setText(getString(R.string.password_login_title));
    }

    /**
     * 切换到验证码登录方式
     */
    private void switchToPhoneLogin() {
        // Refilling the phone field from storage fires the phone watcher, which updates the code
        // button for the new text.
        isPasswordLogin = false;
        passwordLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        passwordCheckBox.setVisibility(View.GONE);
        phoneLoginText.setText(getString(R.string.password_login));
        loginTitle.setText(getString(R.string.phone_login_title));
        phoneNumInput.setText(mSharedFileUtils.getLoginPhone());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onEvent(Object obj) {

    }

    @Override
    public void onMessage(String message) {

    }

    private void setGuideVisible(boolean bVisible) {
    }

    /**
     * 第一次登陆给出提示
     */
    private void showFirstLoginTip() {
        // Shown by initLoginState only while the SpecialFunction directory exists under
        // AppDirectories.rootDir; confirming tries to delete that directory so the check fails on
        // later starts.
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getResources().getString(R.string.tips_frist_login_old_a90));
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do not displayed again
                File file = new File(AppDirectories.rootDir + "SpecialFunction");
                if (file.exists() && file.isDirectory()) {
                    file.delete();
                }
                tipDialog.dismiss();
            }
        });
        tipDialog = builder.create();
        tipDialog.setOwnerActivity(getActivity());
        // Not cancelable, so the positive button is the only way to close the tip.
        tipDialog.setCancelable(false);
        tipDialog.show();
    }

    /**
     * 监听输入框文本变化的回调
     *
     * @param isAllEditFull   账号和密码全部填写完毕
     * @param isPasswordFocus 密码框输入
     */
    @Override
    public void onTextChanged(boolean isAllEditFull, boolean isPasswordFocus) {
        // Runs on every edit of either account field.
        if (isAllEditFull) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

        // Only acts when the password field has focus and a remembered password was restored. For
        // example, if the stored name is driver01 and the user changes it to driver02 or clears
        // it, the password is wiped and the flag drops, so later edits skip this check.
        if (isPasswordFocus && rememberPassword) {
            savedUsername = mSharedFileUtils.getLoginUserName();
            if (!TextUtils.isEmpty(usernameEdit.getText().toString())) {
                if (!savedUsername.equals(usernameEdit.getText().toString())) {
                    rememberPassword = false;
                    passwordEdit.setText("");
                }
            } else {
                rememberPassword = false;
                passwordEdit.setText("");
            }
        }

    }

    /**
     * 恢复已保存的账号
     */
    private void restoreSavedAccount() {
        // Usernames and passwords passed in the fragment arguments take precedence; shared storage
        // is read only when the argument username is empty or missing.
        Bundle bundle = getArguments();
        String loginUsername = null;
        String loginPassword = null;
        if (bundle != null) {
            loginUsername = bundle.getString("Username");
            loginPassword = bundle.getString("Password");
        }
        if (TextUtils.isEmpty(loginUsername)) {
            savedUsername = mSharedFileUtils.getLoginUserName();
            savedPassword = mSharedFileUtils.getLoginPassWord();
            rememberPassword = mSharedFileUtils.isLoginPswState();
            if (!TextUtils.isEmpty(savedUsername)) {
                usernameEdit.setText(savedUsername);
                usernameEdit.setSelection(savedUsername.length());
                if (rememberPassword) {
                    passwordEdit.setText(savedPassword);
                    passwordCheckBox.setChecked(true);
                } else {
                    passwordEdit.setText("");
                    passwordCheckBox.setChecked(false);
                }
            }
        } else {
            usernameEdit.setText(loginUsername);
            passwordEdit.setText(loginPassword);
        }
        // Whichever source filled the fields, the login button starts enabled only when both
        // fields are non-empty.
        if (TextUtils.isEmpty(usernameEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Called from initView once views are bound; it also creates the EolApiClient with this
     * fragment as its ResultCallback.
     */
    public void initLoginState() {
        mSharedFileUtils.setGuideShown(false);
        setGuideVisible(!mSharedFileUtils.isGuideShown());
        restoreSavedAccount();
        File file = new File(AppDirectories.rootDir + "SpecialFunction");
        if (file.exists() && file.isDirectory()) {
            showFirstLoginTip();
        }
        eolApiClient = new EolApiClient(this, getContext());
    }

    /**
     * Reached from the device-confirm dialog with its token as the first argument.
     * handleLoginSuccess stores the user, turns on Bluetooth auto-connect, binds the device and
     * posts the event. This method then binds again, saves the device serial to storage and
     * AppConfig.vcisn, clears both interceptor tokens and posts a second event. LoginBean is
     * passed where LoginUser is expected, so it must be assignable to LoginUser.
     */
    @Override
    public void onLoginSuccess(final String phone, final LoginBean loginBean) {
        handleLoginSuccess(loginBean);
        tokenHelper.setApiUrl(AppConfig.apiV1Url);
        //绑定设备信息到用户中心
        VciDevice currentVciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        if (currentVciDevice != null) {
            DeviceBinder deviceBinder = new DeviceBinder(this);
            deviceBinder.bindDevice(AppConfig.apiV1Url, "YOUR_APP_ID", currentVciDevice.getVcisn());
            mSharedFileUtils.saveDeviceId(currentVciDevice.getVcisn());
            AppConfig.vcisn = currentVciDevice.getVcisn();

            //清除token
            TokenInterceptor.clearToken();
            com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor.clearToken();

        }

        Message message = new Message();
        message.what = 20000;
        EventBus.getDefault().post(message);

    }

    /**
     * The Message it posts carries only the what value; no user data travels with it.
     */
    private void handleLoginSuccess(LoginUser loginUser) {
        //保存登录用户信息
        C90Application.getInstance().setLoginUser(loginUser);
        BluetoothConnectManager.getInstance().setAutoConnect(true);
        tokenHelper.setApiUrl(AppConfig.apiV1Url);
        //绑定设备信息到用户中心
        VciDevice currentVciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        if (currentVciDevice != null) {
            new DeviceBinder(this).bindDevice(AppConfig.apiV1Url, "YOUR_APP_ID", currentVciDevice.getVcisn());
        }
        Message message = new Message();
        message.what = 20000;
        EventBus.getDefault().post(message);
    }

    /**
     * Skipped unless the fragment is visible and resumed, so late callbacks do not touch the
     * views. Unlike the phone watcher, it ignores the SMS countdown.
     */
    @Override
    public void refreshCheckCodeButton() {
        if (isVisible() && isResumed()) {
            if (phoneNumInput.getText().toString().trim().length() == 0) {//无输入手机号，设置按钮不能使用
                checkCodeButton.setEnabled(false);
                checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_disable));
            } else {
                checkCodeButton.setEnabled(true);
                checkCodeButton.setTextColor(getResources().getColor(R.color.color_bright_button_enable));
            }
        }
    }

    /**
     * Reads the checkbox, not the rememberPassword field, so it reflects the user's current
     * choice.
     */
    @Override
    public boolean isPasswordRemembered() {
        return passwordCheckBox.isChecked();
    }

    @Override
    public String getPhone() {
        return phoneNumInput.getText().toString().trim();
    }

    @Override
    public String getUsername() {
        return usernameEdit.getText().toString();
    }

    @Override
    public Button getCheckCodeButton() {
        return checkCodeButton;
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public void showLoginError(String errMsg) {
        ToastUtils.showMessage(getContext(), errMsg);
    }

    /**
     * Builds the stored user from the username field. The password is kept only when the remember
     * box is checked and is an empty string otherwise. The user is serialized with GsonUtils into
     * shared storage, set on the application, and the switch event is then posted.
     */
    @Override
    public void onPasswordLoginSuccess(String loginUser) {

        mSharedFileUtils.saveDeviceCode("0000000000000");
        LoginUser user = new LoginUser();
        user.setUsername(usernameEdit.getText().toString());
        user.setPassword(isPasswordRemembered() ? passwordEdit.getText().toString() : "");
        mSharedFileUtils.setLoginUser(GsonUtils.toJsonStr(user));
        mSharedFileUtils.clearDeviceCode("0000000000000");
        C90Application.getInstance().setLoginUser(user);
        //发送EventBus切换主用户界面
        Message message = new Message();
        message.what = 20000;
        EventBus.getDefault().post(message);
    }

    /**
     * Confirming forwards the token and bean to onLoginSuccess, which finishes the login there.
     */
    @Override
    public void showDeviceConfirmDialog(LoginBean loginBean) {
        //登录确认窗口，允许用户确认登录设备
        final DeviceConfirmDialog dialog = new DeviceConfirmDialog(context, loginBean, mSharedFileUtils);
        dialog.setOnConfirmListener(new DeviceConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirmed(String token, LoginBean loginBean) {
                onLoginSuccess(token, loginBean);
            }
        });
        dialog.show();
    }

    @Override
    public String getCode() {
        return checkCodeInput.getText().toString().trim();
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumInput.getText().toString();
    }

    /**
     * Only a result code equal to "0000" is treated as success; any other code shows the failure
     * alert.
     */
    @Override
    public void onIdentifyCodeResult(IdentifyCode identifyCode) {
        if (identifyCode.getResultcode().equals("0000")) {
            identifyCode.getTelcode();
        } else {
            tipsAlert(getResources().getString(R.string.str_alert_info_message_faile));
        }
    }

    /**
     * Creates a new loading dialog with the logging-in text on every call; this fragment keeps no
     * reference to it.
     */
    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.createDialog(getActivity(),
                getString(R.string.str_login_ing),
                false, false, null);

    }

    /**
     * Repeats the device-binding part of onLoginSuccess: it binds the current VCI device if one is
     * stored, saves its serial, clears both interceptor tokens and posts the event, without
     * setting a login user.
     */
    @Override
    public void getTokenSuccess() {
        tokenHelper.setApiUrl(AppConfig.apiV1Url);
        //绑定设备信息到用户中心
        VciDevice currentVciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        if (currentVciDevice != null) {
            DeviceBinder deviceBinder = new DeviceBinder(this);
            deviceBinder.bindDevice(AppConfig.apiV1Url, "YOUR_APP_ID", currentVciDevice.getVcisn());
            mSharedFileUtils.saveDeviceId(currentVciDevice.getVcisn());
            AppConfig.vcisn = currentVciDevice.getVcisn();

            //清除token
            TokenInterceptor.clearToken();
            com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor.clearToken();

        }

        Message message = new Message();
        message.what = 20000;
        EventBus.getDefault().post(message);
    }

    @Override
    public void getTokenFailure(String errMsg) {
        ToastUtils.showMessage(getContext(), errMsg);
    }
}
