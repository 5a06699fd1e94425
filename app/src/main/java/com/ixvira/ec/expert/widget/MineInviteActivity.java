/*
 * Lists, page by page, the experts the current user has invited, with an empty-state message when
 * there are none, and opens an expert's detail screen on tap. The base refresh activity supplies
 * helper, adapter, refreshLayout and emptyView. initAdapter defines how each page is fetched
 * through ExpertService.invitePeoples and how rows are bound. onCreate wires an ExpertObserver to
 * the helper and adapter so that fetched pages and the empty view are handled there, and then asks
 * for the first page.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertObserver;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseRefreshActivity;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineInviteActivity extends BaseRefreshActivity<ExpertModel> {
    /**
     * Request code passed when launching the detail screen.
     */
    private static final int REQ_VIEW = 28675;

    private ExpertService expertService;
    private ExpertObserver expertObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service is assigned before super.onCreate so it is already set while the base class
        // runs its own setup.
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        super.onCreate(savedInstanceState);
        // The observer must exist before helper.loadNextPage below, because loadData subscribes
        // expertObserver for every page.
        expertObserver = new ExpertObserver(helper, adapter) {
            @Override
            public void showEmptyView() {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void hideEmptyView() {
                // Only swaps visibility when the empty view is showing, so repeated calls leave an
                // already visible list alone.
                if(emptyView.getVisibility()==View.VISIBLE){
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        setEmptyDesc("还没有邀请的行家~");
        helper.loadNextPage(true);
    }

    @Override
    protected void initAdapter() {
        adapter = new RefreshHelper.RecyclerAdapter<ExpertModel>(mLayoutInflater, R.layout.mine_invite_item) {
            @Override
            public void loadData() {
                // page is the adapter's current page value; each result goes to the shared
                // expertObserver.
                expertService.invitePeoples(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(expertObserver);
            }

            @Override
            public RecyclerHolder<ExpertModel> getHolder(View view) {
                return new InviteHolder(view);
            }
        };
    }

    class InviteHolder extends RecyclerHolder<ExpertModel> implements View.OnClickListener {
        protected View validView;
        protected TextView titleView;
        protected SimpleDraweeView avatar;
        protected TextView nameView;
        protected TextView introView;
        protected ExpertModel expertModel;

        public InviteHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the model most recently bound in setData, i.e. the row's current item.
            Intent intent = new Intent(mContext, ExpertDetailActivity.class);
            intent.putExtra("id", expertModel.userId);
            startActivityForResult(intent, REQ_VIEW);
        }

        @Override
        public void injectViews() {
            validView = findViewById(R.id.valid_img);
            titleView = (TextView) findViewById(R.id.mentor_title);
            avatar = (SimpleDraweeView) findViewById(R.id.mentor_pic);
            nameView = (TextView) findViewById(R.id.mentor_topic);
            introView = (TextView) findViewById(R.id.mentor_shortintro);
        }

        public void setData(ExpertModel data) {
            this.expertModel = data;
            // The badge is hidden explicitly rather than left as is, so a row never keeps a badge
            // from earlier data bound to the same holder.
            if (expertModel.verified) {
                validView.setVisibility(View.VISIBLE);
            } else {
                validView.setVisibility(View.GONE);
            }
            ImageHelper.setImg(avatar, expertModel.avatar);
            if (!TextUtils.isEmpty(expertModel.getTitle())) {
                titleView.setText(expertModel.getTitle());
            } else {
                // An empty title clears the view instead of keeping text from earlier data.
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(expertModel.name)) {
                nameView.setText(expertModel.name);
            } else {
                // Rows with no name show a fixed placeholder name.
                nameView.setText("佚名");
            }

            StringBuffer sb = new StringBuffer();
            // Builds a single line from the answer count and fan count, e.g. 3 answers and 10 fans
            // give "回答：3 粉丝：10".
            sb.append("回答：").append(expertModel.answerCount).append(" 粉丝：").append(expertModel.fans);
            introView.setText(sb.toString());
        }
    }
}
