/*
 * Receives one page of questions from a paged request, appends its results to the adapter and
 * records the total page count. Completion and error both end the helper's loading state. A
 * response with no data or a zero total clears the adapter and calls the showEmptyView hook.
 */
package com.ixvira.ec.qa.widget;

import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

public class QuestionObserver extends ErrorObserver<FFResponse<PageResponse<QuestionModel>>> {
    /**
     * Package-visible, so the fragment's anonymous subclasses read adapter directly.
     */
    RefreshHelper refreshHelper;
    RefreshHelper.RecyclerAdapter<QuestionModel> adapter;

    public QuestionObserver(RefreshHelper refreshHelper, RefreshHelper.RecyclerAdapter<QuestionModel> adapter) {
        this.refreshHelper = refreshHelper;
        this.adapter = adapter;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // Runs on both completion and error, so loading ends whichever way the request finishes.
        refreshHelper.endLoading();

    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        refreshHelper.endLoading();
    }

    @Override
    public void onNext(FFResponse<PageResponse<QuestionModel>> questionModelFFResponse) {
        PageResponse<QuestionModel> pageResponse = questionModelFFResponse.data;
        // Null data or a zero total clears the whole adapter instead of appending.
        if (pageResponse != null && pageResponse.total != 0) {
            if (adapter.page == 1) {
                hideEmptyView();
            }
            // Stored so the footers can compare page with totalPage.
            adapter.totalPage = pageResponse.totalPage;
            adapter.addData(pageResponse.result);
            adapter.notifyDataSetChanged();
        } else {
            adapter.clear();
            showEmptyView();
        }
    }

    /**
     * Both hooks have empty bodies here.
     */
    public void hideEmptyView() {
    }

    public void showEmptyView() {
    }
}
