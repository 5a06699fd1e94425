/*
 * Binds a phone number to the account using an SMS verification code. Both inputs share
 * validConfirm, which the text watchers rerun on every edit. It enables the send-code button when
 * the phone is valid, and the confirm button only when the code also has six characters. Sending a
 * code fires the request and signals VCodeHandler. Confirming calls bindPhone, saves the number
 * and may forward a question model to MainActivity's handler. It then finishes with RESULT_OK. The
 * overridden finish cancels the handler on every exit path, including back.
 */
package com.ixvira.ec.user.widget;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.user.model.QuestionPopModel;
import com.ixvira.ec.user.service.UserService;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * package com.ixvira.ec.user.widget;
 *
 * @ClassName BindPhoneActivity
 * @Description 绑定手机号
 *
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneText;
    private EditText vCodeText;
    private ImageView clearPhone, clearCode, phoneImg, codeImg;
    private View confirmBtn;
    private Button sendVCode;
    /**
     * Bound to the send-code button. It receives a -1 message when a code is sent and is cancelled
     * in finish.
     */
    private VCodeHandler handler;
    private UserService userService;
    private PreloadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        initToolbar();
        userService = RetrofitHelper.instance().create(UserService.class);
        initView();
    }

    private void initView() {
        phoneText = (EditText) findViewById(R.id.phone_text);
        vCodeText = (EditText) findViewById(R.id.code_text);

        phoneImg = (ImageView) findViewById(R.id.phone_img);
        codeImg = (ImageView) findViewById(R.id.code_img);
        clearCode = (ImageView) findViewById(R.id.clear_code);
        confirmBtn = findViewById(R.id.confirm_bind);
        sendVCode = (Button) findViewById(R.id.valid_btn);

        // The handler needs the send button, so it is created after that view is looked up.
        handler = new VCodeHandler(sendVCode);
        dialog = new PreloadDialog(this, false);
        sendVCode.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        clearPhone = (ImageView) findViewById(R.id.clear_phone);
        // super.afterTextChanged keeps ClearWatcher's handling of the clear icon, and then
        // validation reruns with the new text.
        phoneText.addTextChangedListener(new ClearWatcher(clearPhone) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validConfirm();
            }
        });
        vCodeText.addTextChangedListener(new ClearWatcher(clearCode) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validConfirm();
            }
        });

        clearCode.setOnClickListener(this);
        clearPhone.setOnClickListener(this);
    }

    /**
     * Example: a valid phone with code "12345" sets btnEnabled true, then the length check forces
     * it false. An invalid phone with a six-character code starts false and stays false. The code
     * length counts characters, not digits.
     */
    private void validConfirm() {
        boolean btnEnabled = false;

        if (StringUtils.isPhone(phoneText.getText().toString())) {
            btnEnabled = true;
            sendVCode.setEnabled(true);
            phoneImg.setImageResource(R.mipmap.ic_phone);
        } else {
            sendVCode.setEnabled(false);
            phoneImg.setImageResource(R.mipmap.ic_phone_invalid);
        }

        if (vCodeText.getText().toString().length() == 6) {
            // "&= true" keeps the phone result and "&= false" forces false, so confirm ends up
            // enabled only when both checks pass.
            btnEnabled &= true;
            codeImg.setImageResource(R.mipmap.ic_code);
        } else {
            btnEnabled &= false;
            codeImg.setImageResource(R.mipmap.ic_code_invalid);
        }

        confirmBtn.setEnabled(btnEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_phone:
                // Clearing the Editable fires the watcher, so validConfirm reruns and disables the
                // buttons that depend on this field.
                phoneText.getEditableText().clear();
                break;
            case R.id.clear_code:
                vCodeText.getEditableText().clear();
                break;
            case R.id.valid_btn:
                // The "bind" argument is passed with the number. The onNext is empty, so the
                // response is not inspected here.
                userService.getVCode(phoneText.getText().toString(), "bind")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onNext(FFResponse<String> response) {}
                        });
                // These two lines run right after subscribing, without waiting for the request's
                // result.
                handler.sendEmptyMessage(-1);
                ToastUtils.showShort(mContext, "发送成功");
                break;
            case R.id.confirm_bind:
                // Dismissed in onCompleted once the bind response has been handled.
                dialog.show();
                userService.bindPhone(phoneText.getText().toString(), vCodeText.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<QuestionPopModel>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNext(FFResponse<QuestionPopModel> response) {
                                if (response == null) {
                                    ToastUtils.showShort(mContext, "请求失败");
                                } else {
                                    if ("success".equals(response.status)) {
                                        ToastUtils.showShort(mContext, "绑定成功");
                                        // The number is read from the field again at response time
                                        // and saved through mContext.
                                        mContext.savePhone(phoneText.getText().toString());
                                        // The question popup is forwarded only when data is
                                        // present with a positive id. MSG_QUESTION_POP tells
                                        // MainActivity's static messageHandler what obj holds.
                                        if (response.data != null && response.data.id > 0) {
                                            Message message = new Message();
                                            message.what = MainActivity.MSG_QUESTION_POP;
                                            message.obj = response.data;
                                            MainActivity.messageHandler
                                                    .sendMessage(message);
                                        }

                                        // RESULT_OK lets the calling screen tell a successful bind
                                        // apart from a back-out.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        ToastUtils.showShort(mContext, response.error);
                                    }
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void finish() {
        // super.finish runs first, then the countdown is cancelled so the handler stops driving
        // the button of a closing screen.
        super.finish();
        handler.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to the overridden finish, so the handler is cancelled on this path as
        // well.
        finish();
    }
}
