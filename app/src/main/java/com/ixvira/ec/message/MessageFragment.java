/*
 * Shows the user's messages as expandable groups from MessageAdapter, with each group expanded as
 * it is created. Loading runs through adapter.loadNext(true), started by pull-to-refresh, by
 * tapping the empty view, or when the fragment is shown again for a logged-in user; the adapter's
 * onStart and complete hooks show and dismiss a preload dialog. Tapping a message marks it read on
 * the server, in the cached count and on the app badge, then opens the coupon screen or whatever
 * screen MessageHelper maps its type to. readAll does that marking for every message at once.
 */
package com.ixvira.ec.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.model.MessageModel;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.service.MessageService;
import com.ixvira.ec.user.widget.CouponActivity;
import com.ixvira.ec.user.widget.MessageAdapter;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.BadgeUtil;
import com.ixvira.mb.commons.widget.PreloadDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseFragment<MainActivity> implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableListView listView;
    private MessageAdapter adapter;
    private PreloadDialog dialog;
    private MessageService messageService;
    private View emptyView;
    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    public MessageFragment() {
        // The service is created in the constructor so it exists before init builds the adapter
        // that takes it.
        messageService = RetrofitHelper.instance().create(MessageService.class);
    }

    @Override
    public void init() {
        // Falls back to the hosting activity when BaseFragment has not set mActivity yet; the cast
        // expects the host to be a MainActivity.
        if (mActivity == null) {
            mActivity = (MainActivity) getActivity();
            mLayoutInflater = mActivity.getLayoutInflater();
        }
        dialog = new PreloadDialog(mActivity,false);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        listView = (ExpandableListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_layout);
        initAdapter();
        listView.setAdapter(adapter);
        emptyView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.loadNext(true);
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                MessageModel messageModel = adapter.getChild(groupPosition,childPosition);
                // readStatus 0 means unread. The count and badge drop right away, without waiting
                // for the server reply: with 3 unread, tapping one leaves 2 and sets the badge to
                // 2, and tapping the last one resets it.
                if(messageModel.readStatus == 0){
                    messageService.readMessage(messageModel.id).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorObserver<FFResponse<String>>(){
                                @Override
                                public void onNext(FFResponse<String> response) {}
                            });
                    int msgCount = UserUtils.minusMessage();
                    // Setting readStatus here also keeps MessageHelper.onMsgItemClick from sending
                    // a second readMessage for the same message.
                    messageModel.readStatus = 1;
                    if(msgCount == 0) BadgeUtil.resetBadgeCount(mContext);
                    else BadgeUtil.setBadgeCount(mContext,msgCount);
                }

                // Coupon messages open the coupon list directly, since MessageHelper.getMsgIntent
                // has no case for that type and would return null.
                if (messageModel.msgType == MessageHelper.TYPE_COUPON) {
                    startActivity(CouponActivity.class);
                } else {
                    MessageHelper.onMsgItemClick(mActivity,messageModel,messageService);
                }
                // Redraws the list so the tapped row shows as read.
                adapter.notifyDataSetChanged();
                // Returning false tells the ExpandableListView the click was not consumed.
                return false;
            }
        });
    }

    private void initAdapter() {
        adapter = new MessageAdapter(messageService,getResources(),mActivity){

            @Override
            protected void showOrHideList(boolean show) {
                if(show) {
                    emptyView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onGroupCreate(int pos) {
                // Expands each group without animation as the adapter creates it, so no group
                // starts collapsed.
                listView.expandGroup(pos,false);
            }

            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void complete() {
                // The refresh spinner is stopped only inside this branch, when the preload dialog
                // is still showing.
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CHOOSE_ANSWER is what MessageHelper uses for new-answer messages. On OK, the
        // question detail opens with the returned id, or 0 if no id came back.
        if (requestCode ==  UserConstant.REQ_CHOOSE_ANSWER && resultCode == Activity.RESULT_OK) {
            Intent msgIntent = new Intent(mContext,QuestionDetailActivity.class);
            msgIntent.putExtra("id",data.getLongExtra("id",0));
            startActivityForResult(msgIntent, UserConstant.REQ_QA_DETAIL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.message_fragment, container, false);
        return mView;
    }

    public void refreshData() {
        // Without a login no request is made and only the empty view is shown; tapping it calls
        // refreshData again.
        if(mContext.userMeta.isLogin()) {
            dialog.show();
            adapter.loadNext(true);
        } else{
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible, but not while isFirstInit is set.
        if(!hidden && !isFirstInit) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.empty_layout) refreshData();
    }

    /**
     * The server call's reply is ignored; the adapter flag, cached count and badge are cleared at
     * once whatever its outcome.
     */
    public void readAll() {
        messageService.readAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>(){
                    @Override
                    public void onNext(FFResponse<String> response) {}
                });
        adapter.readAll = true;
        adapter.notifyDataSetChanged();
        UserUtils.cacheMessageCount(0);
        BadgeUtil.resetBadgeCount(mContext);
    }
}
