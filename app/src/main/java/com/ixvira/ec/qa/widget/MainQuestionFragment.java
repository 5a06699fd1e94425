/*
 * Main-screen version of QuestionFragment that fills its two question lists from fineList, passing
 * each adapter's current page with 0 for the answered list and 1 for the unanswered one. The
 * requests run on the io scheduler and results arrive on the main thread at qObserver0 and
 * qObserver1.
 */
package com.ixvira.ec.qa.widget;

import android.content.Intent;

import com.ixvira.ec.MainActivity;
import com.ixvira.ec.UserConstant;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainQuestionFragment extends QuestionFragment<MainActivity> {

    public static MainQuestionFragment newInstance() {
        return new MainQuestionFragment();
    }

    @Override
    public void loadAnswered() {
        qService.fineList(page0Adapter.page, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(qObserver0);
    }

    @Override
    public void loadUnAnswered() {
        qService.fineList(page1Adapter.page, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(qObserver1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from a question detail screen the mine fragment's info is always reset, and
        // the unanswered tab is reselected and reloaded only when the result code is
        // RES_GO_MAIN_QUE.
        if (requestCode == UserConstant.REQ_QA_DETAIL) {
            mActivity.mineFragment.resetInfo();
            if (resultCode == UserConstant.RES_GO_MAIN_QUE) {
                reloadUnAnswered();
            }
        }
    }

    public void reloadUnAnswered(){
        setNowChoose(1);
        rHelper1.loadNextPage(true);
    }
}
