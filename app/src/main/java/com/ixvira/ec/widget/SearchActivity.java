/*
 * Runs a search screen with two modes chosen by searchBanner.nowSel: 0 searches questions and any
 * other value searches experts. While the field is edited, a history panel lists the stored
 * searches for the current mode and filters them as the user types. Submitting a keyword or
 * tapping a history row hides that panel, shows the matching SwipeRefreshLayout and asks its
 * RefreshHelper to load. Each load calls the adapter's loadData, which queries the service with
 * the current page and keywords and hands the result to the matching observer on the main thread.
 * History is read, stored and cleared per mode through UserUtils.
 */
package com.ixvira.ec.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertHolder;
import com.ixvira.ec.expert.ExpertObserver;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.qa.widget.QuestionObserver;
import com.ixvira.ec.qa.widget.WaitAnswerHolder;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import java.util.LinkedList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivityWithoutToolbar implements View.OnClickListener {


    private SearchBanner searchBanner;
    SearchAutoAdapter autoAdapter;
    ListView autoList;
    View autoListLay;

    private SwipeRefreshLayout queSwipe;
    private SwipeRefreshLayout expertSwipe;
    private RecyclerView queRecycler;
    private View autoTitle;
    private RecyclerView expertRecycler;

    private View searchNo;
    private RefreshHelper.RecyclerAdapter<QuestionModel> queAdapter;
    private RefreshHelper.RecyclerAdapter<ExpertModel> expertAdapter;
    private RefreshHelper queHelper;
    private RefreshHelper expertHelper;
    private QuestionService questionService;
    private ExpertService expertService;
    private ExpertObserver expertObserver;
    private QuestionObserver queObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        questionService= RetrofitHelper.instance().create(QuestionService.class);
        expertService= RetrofitHelper.instance().create(ExpertService.class);
        // A maxMatch of -1 lets the history filter return every match instead of a fixed number.
        autoAdapter=new SearchAutoAdapter(mContext,-1) {
            @Override
            protected void deletePost(int pos) {
                // Removes by displayed position, then the same words from the full history (a no-op
                // when no filter is active, as mObjects is then mOriginalValues and entries are
                // unique); the full history is what is stored.
                mOriginalValues.remove(mObjects.remove(pos));
                // After the row is gone, the whole remaining history, not just the filtered view,
                // is written back under the current mode.
                notifyDataSetChanged();
                //save to local
                UserUtils.cacheSearch(mOriginalValues,searchBanner.nowSel);
            }
        };
        // initView runs before initAdapter, yet its search callbacks read queHelper and
        // expertHelper, which only initAdapter assigns; those callbacks depend on initAdapter
        // having run before any search starts.
        initView();
        initAdapter();
    }
    private void initView(){
        queSwipe=(SwipeRefreshLayout) this.findViewById(R.id.swipe_layout);
        expertSwipe=(SwipeRefreshLayout) this.findViewById(R.id.swipe_layout1);
        autoListLay=this.findViewById(R.id.auto_listview_lay);
        queRecycler=(RecyclerView)this.findViewById(R.id.swipe_list);
        autoList=(ListView)this.findViewById(R.id.auto_listview);
        autoTitle=this.findViewById(R.id.auto_listview_title);
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        this.findViewById(R.id.auto_clearhis).setOnClickListener(this);
        searchNo=this.findViewById(R.id.search_no);
        queRecycler.setLayoutManager(new LinearLayoutManager(this));

        searchBanner=(SearchBanner)this.findViewById(R.id.search_banner);
        searchBanner.typeChangeListener = new SearchBanner.TypeChangeListener(){
            @Override
            public void onTypeChange() {
                //load history search
                autoAdapter.clearData();
                // initSearchHistory only swaps the displayed list when the stored history is
                // non-empty, so clearing first keeps the previous mode's words from staying on
                // screen.
                autoAdapter.initSearchHistory(UserUtils.getSearch(searchBanner.nowSel));
            }
        };
        expertRecycler=(RecyclerView)this.findViewById(R.id.swipe_list1);
        expertRecycler.setLayoutManager(new LinearLayoutManager(this));
        autoList.setAdapter(autoAdapter);
        searchBanner.setOnSearchListener(new SearchBanner.OnSearchListener() {
            @Override
            public void onSearchStart(String keyword) {
                // Only the current mode's result list is shown and the other is hidden;
                // loadNextPage(true) on that mode's helper starts the query.
                autoListLay.setVisibility(View.GONE);
                if(searchBanner.nowSel==0){
                    queSwipe.setVisibility(View.VISIBLE);
                    expertSwipe.setVisibility(View.GONE);
                    queHelper.loadNextPage(true);
                }else{
                    expertHelper.loadNextPage(true);
                    expertSwipe.setVisibility(View.VISIBLE);
                    queSwipe.setVisibility(View.GONE);
                }
            }
        });
        searchBanner.setOnHistoryListener(new SearchBanner.OnHistoryListener() {
            @Override
            public void onHistoryOpen( LinkedList<String> historyList) {
                // Opening history hides the empty-result view and the current mode's results, so
                // only the history panel is visible.
                searchNo.setVisibility(View.GONE);
                autoListLay.setVisibility(View.VISIBLE);//show history ,key word search or no content
                if(searchBanner.nowSel==0){
                    queSwipe.setVisibility(View.GONE);
                }else {
                    expertSwipe.setVisibility(View.GONE);
                }
                // With no stored words the adapter is not reloaded, and the empty-history view
                // takes the place of the clear button.
                if(historyList!=null&&historyList.size()>=1){//show history list ,clear button
                    autoAdapter.initSearchHistory(historyList);
                    autoListLay.findViewById(R.id.auto_clearhis).setVisibility(View.VISIBLE);
                    autoListLay.findViewById(R.id.auto_listview_nosearch).setVisibility(View.GONE);
                }else{//show no content
                    autoListLay.findViewById(R.id.auto_clearhis).setVisibility(View.GONE);
                    autoListLay.findViewById(R.id.auto_listview_nosearch).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHistoryClose() {
                //do nothing
            }

            @Override
            public void onHistoryChange(CharSequence string) {
                // While text is typed the list shows matches rather than the full history, so the
                // title and clear button are hidden; an empty field brings them back and
                // performFiltering restores the full list.
                if(string.length()>0){
                    autoTitle.setVisibility(View.GONE);
                    autoListLay.findViewById(R.id.auto_clearhis).setVisibility(View.GONE);
                }else{
                    autoTitle.setVisibility(View.VISIBLE);
                    autoListLay.findViewById(R.id.auto_clearhis).setVisibility(View.VISIBLE);
                }
                autoAdapter.performFiltering(string);
            }
        });
        searchBanner.setEditFocus(true);
        autoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the adapter's displayed list, which may be the filtered one,
                // so getItem returns the word the user actually tapped.
                String words=autoAdapter.getItem(i);
                Log.e("CLICK","item click "+i+words);
                // The tapped word goes into the field with the cursor at its end, then the panel
                // is hidden and the current mode's search starts, just as for a submitted keyword.
                searchBanner.searchEdit.setText(words);
                searchBanner.searchEdit.setSelection(words.length());
                autoListLay.setVisibility(View.GONE);
                if(searchBanner.nowSel==0){
                    queHelper.loadNextPage(true);
                    queSwipe.setVisibility(View.VISIBLE);
                    expertSwipe.setVisibility(View.GONE);
                }else{
                    expertHelper.loadNextPage(true);
                    queSwipe.setVisibility(View.GONE);
                    expertSwipe.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void initAdapter(){
        queAdapter=new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater,R.layout.question_wait_item) {
            @Override
            public void loadData() {
                // page comes from the RefreshHelper adapter; the request runs on an IO thread and
                // queObserver receives the result on the main thread, where it works with
                // queAdapter and queHelper.
                questionService.query(page, searchBanner.getWords()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(queObserver);
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View itemView) {
                // Each row opens QuestionDetailActivity with the bound question's id.
                return new WaitAnswerHolder(itemView,SearchActivity.this.mResources) {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(SearchActivity.this.mContext, QuestionDetailActivity.class);
                        intent.putExtra("id",qaModel.id);
                        startActivity(intent);
                    }
                };
            }
        };

        expertAdapter= new RefreshHelper.RecyclerAdapter<ExpertModel>(mLayoutInflater,R.layout.expert_item) {

            @Override
            public void loadData() {
                        // Follows the question flow, but the keywords go to expertService.list and
                        // the results to expertObserver.
                        expertService.list(page, searchBanner.getWords(), 0).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(expertObserver);
            }
            @Override
            public RecyclerHolder<ExpertModel> getHolder(View itemView) {

                return new ExpertHolder(itemView, SearchActivity.this.mContext,expertService){
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, ExpertDetailActivity.class);
                        // The expert detail screen gets the expert's userId as its id extra.
                        intent.putExtra("id",expertModel.userId);
                        startActivity(intent);
                    }
                };
            }
        };
        // The footer override shows a no-records text when loading ends with an empty adapter, so
        // an empty search result is visible rather than a blank list.
        queHelper= new RefreshHelper.Builder(queRecycler,queAdapter)
                .setRefreshLayout(queSwipe).setLoadingFooter(new LoadingFooterView(this,queRecycler){
                    @Override
                    public void endLoading() {
                        super.endLoading();
                        if(queAdapter.getData().size()==0){
                            setNoMoreText("暂无记录");
                        }
                    }
                }).build();
        // The observer is built after the helper because it takes the helper; loadData reads
        // queObserver only when called, so the adapter can refer to it before it is assigned.
        queObserver=new QuestionObserver(queHelper,queAdapter);
        expertHelper=new RefreshHelper.Builder(expertRecycler,expertAdapter)
                .setRefreshLayout(expertSwipe).setLoadingFooter(new LoadingFooterView(this,expertRecycler){
                    @Override
                    public void endLoading() {
                        super.endLoading();
                        if(expertAdapter.getData().size()==0){
                            setNoMoreText("暂无记录");
                        }
                    }
                }).build();
        expertObserver=new ExpertObserver(expertHelper,expertAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.auto_clearhis:
                // Clearing removes both the stored words for the current mode and the words the
                // adapter shows.
                UserUtils.clearCache(searchBanner.nowSel);
                autoAdapter.clearData();
                break;
            case R.id.back_btn:this.finish();
                break;
        }
    }
}
