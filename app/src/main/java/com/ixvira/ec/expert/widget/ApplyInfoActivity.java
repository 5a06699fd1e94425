/*
 * Hosts a two-step expert application: a field-choosing fragment and a personal-information
 * fragment stacked in one container, with only one shown at a time. Both fragments write into the
 * shared expertRequest. ChooseFieldFragment calls goNext to store the chosen field ids and switch
 * steps, and ApplyInfoFragment calls onCommit to send the request. On success the returned expert
 * replaces mContext.expert, is cached through UserUtils, and the screen closes.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.model.ExpertRequestModel;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApplyInfoActivity extends BaseActivity {

    /**
     * Public so both fragments can fill it; it carries the field ids, contact and profile text
     * that onCommit sends.
     */
    public ExpertRequestModel expertRequest;
    FragmentManager fragmentManager;
    BaseFragment[] fragments;
    /**
     * Screen titles for each step, indexed the same way as fragments.
     */
    String[] titles = new String[]{"选择领域信息", "填写基本信息"};
    ExpertService expertService;
    PreloadDialog preloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_info_activity);
        showBackInTitle();
        fragmentManager = getSupportFragmentManager();
        expertRequest = new ExpertRequestModel();
        preloadDialog = new PreloadDialog(this, false, "正在提交...");
        initView();
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        setTitle(titles[0]);
    }

    private void initView() {
        // Both fragments are added at once with the second hidden, so switching steps is only a
        // hide/show and each fragment keeps what was entered in it.
        fragments = new BaseFragment[]{new ChooseFieldFragment(), new ApplyInfoFragment()};
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.base_layout, fragments[0], "field");
        transaction.add(R.id.base_layout, fragments[1], "info");
        transaction.hide(fragments[1]);
        transaction.commit();
    }

    /**
     * 去填写基本信息
     */
    public void goNext(Map<Integer, FieldModel> chooseField) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[0]);
        // hide() changes only visibility and leaves the fragment's lifecycle alone, so the first
        // fragment's onPause is invoked directly here.
        fragments[0].onPause();
        transaction.show(fragments[1]);
        setTitle(titles[1]);
        transaction.commit();
        // The map's keys are the chosen field ids; they are passed to StringUtils.join with "," to
        // become fieldStr, so their order follows HashMap iteration rather than the order of
        // clicks.
        expertRequest.fieldStr = StringUtils.join(",", chooseField.keySet().toArray());
    }

    /**
     * 申请专家提交
     */
    public void onCommit() {
        preloadDialog.show();
        expertService.apply(expertRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {

                    @Override
                    public void onNext(FFResponse<ExpertModel> response) {
                        preloadDialog.dismiss();
                        // A status of "error" keeps the form open and shows the server's message,
                        // so the user can correct the input and submit again.
                        if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, response.error);
                        } else {
                            mContext.expert = response.data;
                            UserUtils.cacheExpert(mContext.expert);
                            ToastUtils.showShort(mContext, "提交成功");
                            finish();
                        }
                    }
                });
    }

}
