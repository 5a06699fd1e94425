/*
 * Lets the user sign in through WeChat: a tap on the login button sends an authorization request
 * to the WeChat app, and when the activity resumes it looks for an auth code cached by CacheHelper
 * and exchanges it with the server through WechatService.auth. A successful exchange saves the
 * user. A new user is then sent to BindPhoneActivity, while an existing user is marked as logged
 * in and has expert info fetched before the screen finishes. The shared PreloadDialog and the
 * enabled state of the login button track progress across these asynchronous steps, and the result
 * codes tell the caller whether login succeeded or was cancelled.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.model.UserData;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.wxapi.WechatService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Disabled while authorization or login is in progress, and enabled again when no code is
     * found or the server reports a failure.
     */
    private View loginBtn;
    private PreloadDialog preloadDialog;
    WechatService wcService;
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxlogin_activity);
        showBackInTitle();
        pageName = "wxlogin_activity";

        // Must exist before gotoLogin runs, because the button click sends its request through
        // this api.
        api = WXHelper.createApi(this);

        // Runs before onResume, which reads loginBtn, so the view and dialog fields are ready by
        // then.
        init();
    }

    /**
     * The SendAuth result does not come back to this method; the login continues only when
     * onResume finds a cached auth code.
     */
    private void gotoLogin() {
        if (!preloadDialog.isShowing()) {
            preloadDialog.show();
        }
        SendAuth.Req req = new SendAuth.Req();
        req.openId = WXHelper.WX_APP_ID;
        req.scope = "snsapi_userinfo";
        req.state = "yyjd";
        api.sendReq(req);

    }

    private void init() {
        loginBtn = findViewById(R.id.login_in);
        loginBtn.setOnClickListener(this);
        preloadDialog = new PreloadDialog(this, true, "正在调起微信授权");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog while WeChat is in front; loginIn shows it again with a new message
        // when a code arrives.
        preloadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_in:
                // Blocks repeated taps until onResume either finds no code and re-enables the
                // button, or starts the login.
                loginBtn.setEnabled(false);
                gotoLogin();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取code 进行登陆
        String code = CacheHelper.instance.getWxAuthCode();
        // No stored code means authorization has not produced one yet, so the button is enabled
        // for another try.
        if (code == null) {
            loginBtn.setEnabled(true);
        } else {
            // Clears the cached code before using it, so a later resume does not send the same
            // code to the server a second time.
            CacheHelper.instance.remove("wx_auth_code");
            loginIn(code);
        }
    }

    /**
     * Calls auth on an io thread and handles the reply on the main thread; every failure handled
     * in onNext re-enables the button and hides the dialog so the user can retry.
     */
    private void loginIn(String code) {
        preloadDialog.setMessage("登录中...");
        if (!preloadDialog.isShowing()) {
            preloadDialog.show();
        }
        wcService = RetrofitHelper.instance().create(WechatService.class);

        wcService.auth(code)
                // 在非UI线程请求数据
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 实现观察者模式
                .subscribe(new ErrorObserver<FFResponse<UserData>>() {
                    @Override
                    public void onNext(FFResponse<UserData> response) {
                        if (response.status.equals("success")) {
                            UserData user = response.data;
                            if (user != null) {
                                // 本地存储用户数据
                                mContext.saveUser(response.data);
                                // A new user goes to phone binding with REQ_BIND, and
                                // onActivityResult finishes this screen as a successful login once
                                // binding returns.
                                if (user.newUser) {
                                    startActivity(BindPhoneActivity.class, UserConstant.REQ_BIND);
                                } else {
                                    // The success result is set before the expert request, so it
                                    // still holds when that request fails and onError finishes the
                                    // activity.
                                    setResult(UserConstant.RES_CODE_LOGIN_SUCC);
                                    getExpert();
                                }
                            } else {
                                ToastUtils.showShort(mContext, "登录出错");
                                loginBtn.setEnabled(true);
                                preloadDialog.dismiss();
                            }
                        } else {
                            ToastUtils.showShort(mContext, "登录出错:" + response.error);
                            loginBtn.setEnabled(true);
                            preloadDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Both onNext and onError end with finish, so login completes whether or not the expert
     * profile loads.
     */
    private void getExpert() {
        RetrofitHelper.instance().create(ExpertService.class).getInfo()
                // 在非UI线程请求数据
                .subscribeOn(Schedulers.io())
                // 主线程数据操作
                .observeOn(AndroidSchedulers.mainThread())
                // 实现观察者模式
                .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (preloadDialog.isShowing()) {
                            preloadDialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onNext(FFResponse<ExpertModel> response) {
                        if (preloadDialog.isShowing()) {
                            preloadDialog.dismiss();
                        }
                        // Only a success status replaces mContext.expert, and only non-null data
                        // is cached through UserUtils.
                        if (response != null && "success".equals(response.status)) {
                            mContext.expert = response.data;
                            if (mContext.expert != null) {
                                UserUtils.cacheExpert(mContext.expert);
                            }
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the binding screen, whatever its resultCode, is reported to the caller
        // as a successful login.
        if (requestCode == UserConstant.REQ_BIND) {
            setResult(UserConstant.RES_CODE_LOGIN_SUCC);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RES_LOGIN_CANCEL so the caller can tell a back press apart from a completed
        // login.
        setResult(UserConstant.RES_LOGIN_CANCEL);
        finish();
    }

}
