/*
 * Edits a technician's details by handing the screen to TechEditor. Without a logged-in user it
 * finishes and opens login; otherwise it reads the technician from the tech_data extra and
 * forwards every activity result to the editor.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;

public class EditTechActivity extends BaseActivity {

    private TechEditor techEditor;

    @Override
    public void initData() {
        if (C90Application.getInstance().getLoginUser() == null) {
            finish();
            gotoLoginActivity();
            return;
        }

        TechnicianInfoBean techInfo = (TechnicianInfoBean)
                getIntent().getExtras().get("tech_data");

        // findViewById needs the layout set in initView to be inflated already.
        techEditor = new TechEditor(this, findViewById(R.id.changeCallNumberLayout),
                mSharedFileUtils, techInfo, null);
        mTitleView.setTitle(getString(R.string.tech_edit_btn), View.VISIBLE);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_tech);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        techEditor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any loading dialog when the screen leaves the foreground.
        LoadingDialog.dismiss();
    }
}
