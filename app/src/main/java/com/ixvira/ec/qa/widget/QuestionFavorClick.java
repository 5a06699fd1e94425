/*
 * Follow toggle for a question, fitted into the generic FavorClickListener. It requires login,
 * reads the model's followed flag as the current state, and flips that flag locally on add or
 * remove before calling the afterAddFavor hook. Both the add and the remove request call
 * questionsService.follow with the question id on the io scheduler, with results delivered to the
 * given observer on the main thread.
 */
package com.ixvira.ec.qa.widget;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.widget.FavorClickListener;
import com.ixvira.mb.commons.http.ErrorObserver;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionFavorClick extends FavorClickListener<QuestionDetailModel> {
    QuestionService questionsService;

    public QuestionFavorClick(ECApplication context, int collResId, int unCollId,
                              QuestionService questionsService) {
        super(context, collResId, unCollId);
        setNeedLogin(true);
        this.questionsService = questionsService;
    }

    @Override
    public boolean checkInclude(QuestionDetailModel dataInfo) {
        return dataInfo.followed;
    }

    /**
     * Empty default. QuestionDetailActivity overrides it to open the login screen.
     */
    @Override
    public void noLoginAdd() {

    }

    @Override
    protected void addFavor(QuestionDetailModel dataInfo) {
        dataInfo.setFollowed(true);
        afterAddFavor(true);
    }

    /**
     * Hook called after each local flip, with true after a follow and false after an unfollow;
     * empty here, for subclasses to override.
     */
    public void afterAddFavor(boolean isAdd) {

    }

    @Override
    protected void delFavor(QuestionDetailModel dataInfo) {
        dataInfo.setFollowed(false);
        afterAddFavor(false);
    }

    @Override
    protected void addDataToService(QuestionDetailModel dataInfo, ErrorObserver favorObserver) {
        questionsService.follow(dataInfo.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favorObserver);
    }

    @Override
    protected void delDataFromService(QuestionDetailModel dataInfo, ErrorObserver favorObserver) {
        questionsService.follow(dataInfo.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favorObserver);
    }
}
