/*
 * Supplies the data loaders for the followed-question screen built by QuestionFragment, which has
 * separate answered and unanswered tabs. Each tab has its own adapter, page counter and observer.
 * MineService.followQuestion is called with that tab's page and a 0 or 1 tab selector. When a
 * question's detail screen reports an unfollow, the clicked row is removed from the current tab.
 * That tab's footer is then marked empty if nothing remains.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;

import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.widget.QuestionFragment;
import com.ixvira.ec.user.service.MineService;
import com.ixvira.mb.commons.http.RetrofitHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowQuesFragment extends QuestionFragment<FollowQuestionActivity> {

    private MineService mineService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders use mineService, so neither may run before this assignment in onCreate.
        mineService = RetrofitHelper.instance().create(MineService.class);
    }

    @Override
    public void loadAnswered() {
        // Second argument 0 loads the answered tab, with its own adapter page and observer.
        mineService.followQuestion(page0Adapter.page, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(qObserver0);
    }

    @Override
    public void loadUnAnswered() {
        // Second argument 1 loads the unanswered tab.
        mineService.followQuestion(page1Adapter.page, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(qObserver1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the superclass handling.
        switch (requestCode) {
            case UserConstant.REQ_QA_DETAIL:
                // Removes nowClickPos from whichever tab is current. If that tab is then empty,
                // its footer shows "no records".
                if (resultCode == UserConstant.RES_QUE_UNFOLLOW) {
                    // nowChoose 0 is the answered tab, so it goes with page0Adapter and
                    // footerView0. Any other value uses the unanswered tab's adapter and footer.
                    if (nowChoose == 0) {
                        page0Adapter.remove(nowClickPos);
                        if (page0Adapter.getData().size() == 0) {
                            footerView0.setNoMoreText("暂无记录");
                        }
                    } else {
                        page1Adapter.remove(nowClickPos);

                        if (page1Adapter.getData().size() == 0) {
                            footerView1.setNoMoreText("暂无记录");
                        }
                    }
                }
                break;
        }
    }
}
