/*
 * Observer for one page of question results that appends each page to a recycler adapter and ends
 * the loading state of its RefreshHelper. onNext stores the reported totalPage and adds the page's
 * results, while onCompleted and onError both call endLoading so the loading indicator stops on
 * either outcome.
 */
package com.ixvira.ec.widget;

import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

public class FavorObserver extends ErrorObserver<FFResponse<PageResponse<QuestionModel>>> {

    RefreshHelper mRefreshHelper;
    RefreshHelper.RecyclerAdapter<QuestionModel> mAdapter;

    public FavorObserver(RefreshHelper refreshHelper, RefreshHelper.RecyclerAdapter<QuestionModel> adapter) {
        mRefreshHelper = refreshHelper;
        mAdapter = adapter;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // endLoading runs here and in onError, so loading ends whether or not the request
        // succeeded.
        mRefreshHelper.endLoading();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        mRefreshHelper.endLoading();
    }

    @Override
    public void onNext(FFResponse<PageResponse<QuestionModel>> response) {
        PageResponse<QuestionModel> data = response.data;
        // An error (no data) or an empty result leaves the adapter and totalPage untouched.
        if (data == null || data.total == 0) {
            return;
        }
        // Saved before the rows are added, so the adapter knows the page count once it refreshes.
        mAdapter.totalPage = data.totalPage;
        mAdapter.addData(data.result);
        mAdapter.notifyDataSetChanged();
    }
}
