/*
 * Binds one question still awaiting an answer to a row: the asker's avatar, name, field, counts of
 * answers heard and questions asked, and creation time. Row clicks go to onClick, supplied by
 * subclasses, which read qaModel.
 */
package com.ixvira.ec.qa.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

public abstract class WaitAnswerHolder extends RecyclerHolder<QuestionModel> implements View.OnClickListener {
    TextView titleView;
    SimpleDraweeView avatar;
    TextView nameView;
    TextView tapView;
    TextView listenView;
    TextView askView;
    TextView timeView;
    Resources mResources;
    /**
     * Updated on each setData, so clicks act on the currently bound question.
     */
    public QuestionModel qaModel;

    public WaitAnswerHolder(View v, Resources resources) {
        super(v);
        v.setOnClickListener(this);
        mResources = resources;
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findViewById(R.id.main_title);
        avatar = (SimpleDraweeView) findViewById(R.id.main_head_pic);
        nameView = (TextView) findViewById(R.id.main_user_name);
        tapView = (TextView) findViewById(R.id.main_user_tap);
        listenView = (TextView) findViewById(R.id.listen_count);
        askView = (TextView) findViewById(R.id.ask_count);
        timeView = (TextView) findViewById(R.id.main_create_time);
    }

    @Override
    public void setData(QuestionModel data) {
        this.qaModel = data;
        ImageHelper.setImg(avatar, qaModel.avatar);
        // An empty title gets a fixed placeholder.
        if (!TextUtils.isEmpty(qaModel.getTitle()))
            titleView.setText(qaModel.getTitle());
        else
            titleView.setText("没有题目啊");
        // A missing author name falls back to the generic user label.
        nameView.setText(TextUtils.isEmpty(qaModel.authorName) ? "即答用户" : qaModel.authorName);
        if (!TextUtils.isEmpty(qaModel.fieldName)) {
            // The field name is quoted inside the sentence; a field named X reads 抛出了一个"X"问题.
            tapView.setText(String.format("抛出了一个\"%s\"问题", qaModel.fieldName));
        } else{
            tapView.setText("");
        }
        // Both counts are formatted with %s; an authorLstCount of 3 reads 听过3个答案.
        listenView.setText(String.format("听过%s个答案", qaModel.authorLstCount));
        askView.setText(String.format("抛出%s个问题", qaModel.authorAskCount));
        // The creation time is shown exactly as the model holds it.
        timeView.setText(qaModel.createTime);
    }
}
