/*
 * Binds one answered question to a row: title, answering expert's avatar, name, title, verified
 * star and stats, listen count and answer time. The holder listens for clicks on the whole row but
 * leaves onClick to subclasses, which read qaModel to act on the bound question.
 */
package com.ixvira.ec.qa.widget;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

public abstract class QuestionHolder extends RecyclerHolder<QuestionModel> implements View.OnClickListener {
    TextView titleView;
    SimpleDraweeView avatar;
    TextView nameView;
    ImageView starView;
    TextView tapView;
    TextView introView;
    TextView countView;
    TextView timeView;
    Resources mResources;
    /**
     * Replaced on every setData, so onClick always sees the question currently bound to this row.
     */
    public QuestionModel qaModel;

    public QuestionHolder(View v, Resources resources) {
        super(v);
        v.setOnClickListener(this);
        mResources = resources;
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findViewById(R.id.main_title);
        avatar = (SimpleDraweeView) findViewById(R.id.main_head_pic);
        nameView = (TextView) findViewById(R.id.main_user_name);
        starView = (ImageView) findViewById(R.id.main_user_star);
        tapView = (TextView) findViewById(R.id.main_user_tap);
        introView = (TextView) findViewById(R.id.main_user_intro);
        countView = (TextView) findViewById(R.id.main_listen_count);
        timeView = (TextView) findViewById(R.id.main_solve_time);
    }

    @Override
    public void setData(QuestionModel data) {
        this.qaModel = data;
        // The star shows only when an expert is present and verified.
        starView.setVisibility(data.expert != null && data.expert.verified ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(qaModel.answerTime)) {
            timeView.setText(qaModel.answerTime + "解决了问题");
        } else {
            timeView.setText("");
        }
        if (!TextUtils.isEmpty(qaModel.getTitle()))
            titleView.setText(qaModel.getTitle());
        else
            titleView.setText("");

        // With no expert, every expert view is reset, so a reused holder doesn't keep the previous
        // row's values.
        ExpertModel user = qaModel.expert;
        if (user != null) {
            ImageHelper.setImg(avatar, user.avatar);
            // A missing name falls back to the generic expert label.
            nameView.setText(TextUtils.isEmpty(user.name) ? "行家" : user.name);
            tapView.setText(TextUtils.isEmpty(user.title) ? "" : user.title);
            // Builds the intro: answerCount 5 and fans 0 gives only the answer part; both zero
            // leaves the intro empty.
            StringBuffer sb = new StringBuffer();
            if (user.answerCount > 0) {
                sb.append("共回答了" + user.answerCount + "个问题  ");
            }
            if (user.fans > 0) {
                sb.append("有" + user.fans + "人关注");
            }
            introView.setText(sb.toString());
        } else {
            tapView.setText("");
            introView.setText("");
            nameView.setText("行家");
            avatar.setImageURI(Uri.parse(""));
        }
        // Zero or negative listen counts show nothing.
        if (qaModel.listenCount > 0) {
            countView.setText(qaModel.listenCount + "人听过");
        } else {
            countView.setText("");
        }
        if (!TextUtils.isEmpty(qaModel.answerTime)) {
            timeView.setText(qaModel.answerTime + "解决了问题");
        } else {
            // A question with no answerTime shows the unsolved label.
            timeView.setText("问题未解决");
        }
    }
}
