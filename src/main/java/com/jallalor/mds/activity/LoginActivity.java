/*
 * Wraps a LoginFragment that receives this activity's extras as its arguments. The activity
 * listens on the EventBus main thread for the message that ends the login. Back goes to the
 * fragment first, and only when the fragment does not consume it does the activity set its cancel
 * result and close.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.os.Message;

import com.jallalor.mds.activity.personal.LoginFragment;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页: 显示 LoginFragment, 登录成功(消息 20000)后回到打开它的页面 (结果 206, 返回时 208)
 */
public class LoginActivity extends BaseActivity {
    private LoginFragment loginFragment;

    @Override
    public void initData() {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        loginFragment = new LoginFragment();
        loginFragment.setArguments(getIntent().getExtras());
        // commitNow attaches loginFragment at once, so onBackPressed can hand the back press to
        // it.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, loginFragment).commitNow();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        if (message.what == 20000) {
            setResult(206);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment handled back itself, so the activity neither sets a
        // result nor closes.
        if (!loginFragment.onBackPressed()) {
            setResult(208);
            super.onBackPressed();
        }
    }
}
