/*
 * Second step of the expert application: collects name, title, introduction and phone, plus a
 * verification code when the phone differs from the one already on the user's profile. Every text
 * change reruns checkWatcher, which copies the trimmed values into the hosting ApplyInfoActivity's
 * expertRequest and enables the confirm button only when all rules pass. The code button asks
 * UserService for a code and starts VCodeHandler's countdown. The confirm button hands off to
 * ApplyInfoActivity.onCommit.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvira.ec.R;
import com.ixvira.ec.user.service.UserService;
import com.ixvira.ec.user.widget.VCodeHandler;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 填写个人信息
 */
public class ApplyInfoFragment extends BaseFragment<ApplyInfoActivity> implements View.OnClickListener {

    EditText nameEdit, titleEdit, introEdit, vCodeEdit, phoneEdit;
    Button vCodeBtn;
    View confirmBtn;
    VCodeHandler handler;
    UserService userService;

    public ApplyInfoFragment() {
        userService = RetrofitHelper.instance().create(UserService.class);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.apply_info_fragment, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is added hidden next to the first step, so this runs when the activity
        // resumes rather than when the step is shown; the flag limits init to one run.
        if (isFirstInit) {
            isFirstInit = false;
            init();
        }
    }

    @Override
    public void init() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        introEdit = (EditText) findViewById(R.id.desc_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        vCodeEdit = (EditText) findViewById(R.id.code_edit);

        vCodeBtn = (Button) findViewById(R.id.get_code);
        confirmBtn = findViewById(R.id.confirm_btn);

        // A user whose profile already has a phone skips the code: the code widgets are hidden and
        // the phone is prefilled. No watcher is attached yet, so this setText does not run
        // checkWatcher.
        if (!StringUtils.isEmpty(mContext.userMeta.phone)) {
            vCodeBtn.setVisibility(View.GONE);
            vCodeEdit.setVisibility(View.GONE);
            phoneEdit.setText(mContext.userMeta.phone);
        }
        handler = new VCodeHandler(vCodeBtn, R.string.apply_code_tips);
        TextWatcher checkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkWatcher();
            }
        };
        nameEdit.addTextChangedListener(checkWatcher);
        titleEdit.addTextChangedListener(checkWatcher);
        introEdit.addTextChangedListener(checkWatcher);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = getText(phoneEdit);
                // The code button is enabled only for a phone that passes isPhone. Typing the
                // profile's own phone back in hides the code widgets again, and any other phone
                // shows them.
                if (StringUtils.isPhone(phone)) {
                    vCodeBtn.setEnabled(true);
                } else {
                    vCodeBtn.setEnabled(false);
                }
                if (StringUtils.isPhone(phone) && phone.equals(mContext.userMeta.phone)) {
                    vCodeBtn.setVisibility(View.GONE);
                    vCodeEdit.setVisibility(View.GONE);
                } else {
                    vCodeBtn.setVisibility(View.VISIBLE);
                    vCodeEdit.setVisibility(View.VISIBLE);
                }
                checkWatcher();
            }
        });
        vCodeEdit.addTextChangedListener(checkWatcher);
        vCodeBtn.setOnClickListener(this);

        confirmBtn.setOnClickListener(this);

        // The prefill from an existing expert record comes after the listeners are attached, so
        // each setText fires the watchers, and the button state and expertRequest match the filled
        // text.
        if (mContext.expert != null) {
            phoneEdit.setText(mContext.expert.getPhone());
            titleEdit.setText(mContext.expert.title);
            introEdit.setText(mContext.expert.intro);
            nameEdit.setText(mContext.expert.name);
        }
    }

    /**
     * Validates the form and syncs expertRequest. The phone is copied on every call, even when it
     * is invalid, because the code request reads it from there. The other fields are copied only
     * when the whole form passes, so a failing form leaves their earlier values in place.
     */
    private void checkWatcher() {
        String phone = getText(phoneEdit);
        mActivity.expertRequest.phone = phone;

        String name = getText(nameEdit);
        String title = getText(titleEdit);
        String intro = getText(introEdit);
        String vCode = getText(vCodeEdit);
        boolean validCode;
        // A code is needed unless the trimmed phone equals the profile phone. When it is needed,
        // only its length is checked, and it must be exactly six characters.
        if (StringUtils.isEmpty(mContext.userMeta.phone) || !mContext.userMeta.phone.equals(phone)) {
            validCode = vCode.length() == 6;
        } else {
            validCode = true;
        }
        // Minimum trimmed lengths are name 2, title 3 and intro 5. For example, name "Li", title
        // "CTO", intro "Hello" and the profile's own phone enable the button with an empty code
        // field, while a new phone also needs a six-character code.
        if (name.length() >= 2 && title.length() >= 3 && intro.length() >= 5 && validCode && StringUtils.isPhone(phone)) {
            confirmBtn.setEnabled(true);
            mActivity.expertRequest.name = name;
            mActivity.expertRequest.title = title;
            mActivity.expertRequest.intro = intro;
            mActivity.expertRequest.vCode = vCode;
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setEnabled(false);
        }
    }

    /**
     * Because the text is trimmed here, leading and trailing spaces count toward no length rule
     * and are never sent.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // The phone is taken from expertRequest, which checkWatcher refreshes on every
                // edit of the phone field.
                userService.getVCode(mActivity.expertRequest.phone, "quickLogin")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {

                            @Override
                            public void onNext(FFResponse<String> response) {
                                // A refused request shows the server's reason and ends the countdown.
                                if ("error".equals(response.status)) {
                                    ToastUtils.showShort(mContext, response.error);
                                    handler.cancel();
                                }
                            }
                        });
                // The toast and the countdown start right after subscribing. They do not wait for
                // the response; an error answer replaces the toast and stops the countdown.
                ToastUtils.showShort(mContext, "发送成功");
                handler.sendEmptyMessage(0);
                break;
            case R.id.confirm_btn:
                mActivity.onCommit();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handler is null when init never ran; otherwise its countdown is cancelled along with the
        // view.
        if (handler != null) {
            handler.cancel();
        }
    }
}
