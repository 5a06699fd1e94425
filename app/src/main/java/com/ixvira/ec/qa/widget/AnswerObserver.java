/*
 * Feeds one page of answers from a paged request into a RefreshHelper list adapter. The helper's
 * loading state ends whether the request completes or fails.
 */
package com.ixvira.ec.qa.widget;

import com.ixvira.ec.qa.model.AnswerModel;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

public class AnswerObserver extends ErrorObserver<FFResponse<PageResponse<AnswerModel>>> {
    RefreshHelper refreshHelper;
    RefreshHelper.RecyclerAdapter<AnswerModel> adapter;

    public AnswerObserver(RefreshHelper refreshHelper, RefreshHelper.RecyclerAdapter<AnswerModel> adapter) {
        this.refreshHelper = refreshHelper;
        this.adapter = adapter;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        refreshHelper.endLoading();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        refreshHelper.endLoading();
    }

    @Override
    public void onNext(FFResponse<PageResponse<AnswerModel>> response) {
        // A null response or an "error" status adds nothing, and loading still ends in onCompleted
        // or onError.
        if (response != null && !"error".equals(response.status)) {
            PageResponse<AnswerModel> pageResponse = response.data;
            // A total of zero returns early, so totalPage and the adapter's data keep their
            // previous values.
            if (pageResponse.total == 0) {
                return;
            }
            adapter.totalPage = pageResponse.totalPage;
            // Each page is appended, so the adapter keeps the earlier pages.
            adapter.addData(pageResponse.result);
            adapter.notifyDataSetChanged();//添加数据后，刷新页面
        }
    }
}
