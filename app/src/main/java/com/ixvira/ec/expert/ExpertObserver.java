/*
 * Observer for one page of expert results. It appends a non-empty page to the adapter and marks
 * the list as having data; a total of 0 clears the adapter instead. The refresh loading state is
 * ended whether the stream completes or fails. The two empty-view hooks do nothing here and are
 * left for subclasses to override.
 */
package com.ixvira.ec.expert;

import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

public class ExpertObserver extends ErrorObserver<FFResponse<PageResponse<ExpertModel>>> {
  RefreshHelper refreshHelper;
  RefreshHelper.RecyclerAdapter<ExpertModel> adapter;

  public ExpertObserver(RefreshHelper refreshHelper,
      RefreshHelper.RecyclerAdapter<ExpertModel> adapter) {
    this.refreshHelper = refreshHelper;
    this.adapter = adapter;
  }

  /**
   * Ends loading on both completion and error, so the loading indicator stops either way;
   * refreshHelper may be null.
   */
  @Override public void onCompleted() {
    super.onCompleted();
    if (refreshHelper != null) {
      refreshHelper.endLoading();
    }
  }

  @Override public void onError(Throwable e) {
    super.onError(e);
    if (refreshHelper != null) {
      refreshHelper.endLoading();
    }
  }

  /**
   * A total of 0 clears the adapter and shows the empty view; otherwise the page is appended and
   * totalPage recorded.
   */
  @Override public void onNext(FFResponse<PageResponse<ExpertModel>> response) {
    PageResponse pageResponse = response.data;
    if (pageResponse.total == 0) {
      adapter.clear();
      showEmptyView();
    } else {

      adapter.totalPage = pageResponse.totalPage;
      adapter.addData(pageResponse.result);
      adapter.notifyDataSetChanged();
      hideEmptyView();

    }
  }
  
  /**
   * No-op hook; a subclass overrides it together with showEmptyView to switch the visible view.
   */
  protected void hideEmptyView(){}
  
  public void showEmptyView(){
  }

}
