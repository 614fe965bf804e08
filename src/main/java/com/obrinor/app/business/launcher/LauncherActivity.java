/*
 * Offers two buttons. onInitViews sets this activity as the click listener of both, and onClick
 * starts LoginActivity or RegistActivity depending on which button was pressed.
 */
package com.obrinor.app.business.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.login.LoginActivity;
import com.obrinor.app.business.login.RegistActivity;

/**
 * 未登录时的启动页：去登录或注册
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_launcher);
    }

    @Override
    protected void onInitViews() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons call this, so any id other than btn_login means the register
        // button.
        startActivity(new Intent(this, v.getId() == R.id.btn_login ? LoginActivity.class : RegistActivity.class));
    }
}
