/*
 * Collects free-text feedback and submits it through MineService.feedback. The submit button is
 * enabled only while the trimmed input is non-empty. A click shows a progress dialog and runs the
 * request on an IO thread. The result comes back on the main thread, where a toast reports it and
 * the dialog is closed.
 */
package com.ixvira.ec.user.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvira.ec.R;
import com.ixvira.ec.user.service.MineService;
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
 * @ClassName AdviceActivity
 * @Description 意见反馈
 *
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private Button confirmBtn;
    private MineService mineService;
    private PreloadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice_activity);
        showBackInTitle();
        // The service is created before initView wires the click listener, so onClick always has
        // it available.
        mineService = RetrofitHelper.instance().create(MineService.class);
        dialog = new PreloadDialog(this);
        initView();
    }

    private void initView() {
        content = (EditText) findViewById(R.id.mine_input_advice);
        confirmBtn = (Button) findViewById(R.id.mine_advice_submit);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty: "   " trims to length 0 and disables the
                // button, while " ok " enables it. The watcher runs only after an edit, so the
                // starting state comes from the layout.
                if (s.toString().trim().length() > 0) {
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setEnabled(false);
                }
            }
        });

        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        // The untrimmed text is sent. subscribeOn moves the network call off the UI thread, and
        // observeOn brings the callbacks back to it so toasts and the dialog touch views safely.
        mineService.feedback(content.getText().toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Runs after onNext has shown its toast, so the dialog stays up until the
                        // response has been handled.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(FFResponse<String> response) {
                        if (response == null) {
                            ToastUtils.showShort(mContext, "请求失败");
                        } else {
                            // Only the exact status "success" counts as accepted; any other status
                            // shows the server's error text.
                            if ("success".equals(response.status)) {
                                ToastUtils.showShort(mContext, "提交成功");
                            } else {
                                ToastUtils.showShort(mContext, response.error);
                            }
                        }
                    }
                });
    }
}
