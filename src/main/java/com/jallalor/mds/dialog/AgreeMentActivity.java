/*
 * Shows either the user agreement or the privacy policy, choosing the title and body text by the
 * ExplainInfo intent extra.
 */
package com.jallalor.mds.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

/**
 * 协议说明页: ExplainInfo 1001 为用户协议, 其余为隐私政策
 */
public class AgreeMentActivity extends BaseActivity {
    @Override
    public void initData() {
        // A missing extra defaults to 1001, so the user agreement is shown unless some other code
        // is passed. Any other value, such as 1002, shows the privacy policy.
        boolean userAgreement = getIntent().getIntExtra("ExplainInfo", 1001) == 1001;
        ((TextView) findViewById(R.id.agreement_title)).setText(userAgreement
                ? R.string.str_privacy_user_agreement : R.string.str_privacy_info_policy);
        ((TextView) findViewById(R.id.agreement_content)).setText(userAgreement
                ? R.string.str_user_agreement_content : R.string.str_privacy_policy_content);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
    }
}
