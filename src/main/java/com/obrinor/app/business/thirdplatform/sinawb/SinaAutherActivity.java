package com.obrinor.app.business.thirdplatform.sinawb;

import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.business.base.BaseActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Runs one Weibo sign-in. The "source" extra goes to SinaAuthListner, which keeps the result and
 * finishes this screen. It shows no layout of its own, only the listener's loading dialog.
 */
public class SinaAutherActivity extends BaseActivity {
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinaAuthListner listener = new SinaAuthListner(this);
        listener.setSource(getIntent().getIntExtra("source", 0));
        ssoHandler = new SsoHandler(this, new AuthInfo(this, SinaUtils.APP_KEY, SinaUtils.REDIRECT_URL, SinaUtils.SCOPE));
        ssoHandler.authorize(listener);
    }

    @Override
    protected void onInitViews() {
    }

    /** The Weibo app answers the sign-in here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
