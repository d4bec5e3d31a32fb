/*
 * Opens the screen for changing the signed-in user's name: it inflates its layout, then hands the
 * layout, user and shared-preferences helper to a UserNameController. With no logged-in user it
 * closes and goes to login instead.
 */
package com.jallalor.mds.novel;

import android.os.Bundle;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.LoginUser;

public class ChangeUserNameActivity extends BaseActivity {
    @Override
    public void initData() {

        LoginUser user = C90Application.getInstance().getLoginUser();
        // The controller is never built without a user, so the screen closes rather than showing
        // an empty form.
        if (user == null) {
            finish();
            gotoLoginActivity();
        } else {
            new UserNameController(this,
                    findViewById(R.id.changeUserNameLayout), user,
                    mSharedFileUtils);
            mTitleView.setTitle(getString(R.string.change_user_name), 0);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_user_name_layout);
    }
}
