/*
 * Binds one QuestionModel to a list row showing the asker, the question, its fee, listen count and
 * audio length. The constructor makes the holder the click listener for the whole row, and
 * injectViews looks up every view and does the same for the play area. setData then fills the
 * views and keeps the model in qaModel. The class is abstract and its onClick does nothing, so any
 * reaction to taps comes from subclasses.
 */
package com.ixvira.ec.qa.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.NumberUtils;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

public abstract class ExpertAnswerHolder extends RecyclerHolder<QuestionModel> implements View.OnClickListener {

    TextView titleView;
    TextView nameView;
    TextView tapView;
    TextView countView;
    TextView timeView;
    TextView audioLenView;
    SimpleDraweeView avatar;
    TextView feeView;
    public TextView answerFeeView;
    /**
     * Replaced on every setData call; public, so code outside the holder can read the item
     * currently bound to this row.
     */
    public QuestionModel qaModel;
    public View playLayout;
    public ImageView playAnimView;
    public int position;
    Resources mResources;

    public ExpertAnswerHolder(View itemView, Resources resources) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.mResources = resources;
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findViewById(R.id.answer_title);
        avatar = (SimpleDraweeView) findViewById(R.id.answer_head_pic);
        nameView = (TextView) findViewById(R.id.answer_user_name);
        tapView = (TextView) findViewById(R.id.answer_user_tap);
        countView = (TextView) findViewById(R.id.answer_listen_count);
        timeView = (TextView) findViewById(R.id.answer_create_time);
        audioLenView = (TextView) findViewById(R.id.play_len);
        playAnimView = (ImageView) findViewById(R.id.play_view);
        playLayout = findViewById(R.id.play_layout);
        feeView = (TextView) findViewById(R.id.quest_fee);
        answerFeeView = (TextView) findViewById(R.id.play_fee);
        playLayout.setOnClickListener(this);
    }

    /**
     * Receives clicks from both the whole row and the play area; the empty body means neither has
     * any effect unless a subclass overrides it.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setData(QuestionModel data) {
        this.qaModel = data;
        if (!TextUtils.isEmpty(qaModel.createTime)) {
            timeView.setText(qaModel.createTime);
        } else {
            timeView.setText("");
        }
        if (!TextUtils.isEmpty(qaModel.getTitle())) {
            titleView.setText(qaModel.getTitle());
        } else {
            titleView.setText("没有题目啊");
        }

        ImageHelper.setImg(avatar, qaModel.avatar);
        nameView.setText(TextUtils.isEmpty(qaModel.authorName) ? "即答用户" : qaModel.authorName);
        if (!TextUtils.isEmpty(qaModel.fieldName)) {
            tapView.setText("抛出了一个" + '"' + qaModel.fieldName + '"' + "问题");
        } else {
            tapView.setText("");
        }
        if (qaModel.listenCount > 0) {
            countView.setText(qaModel.listenCount + "人听过");
        } else {
            countView.setText("");
        }
        // A price of zero or less clears the fee; a positive price is formatted by NumberUtils and
        // inserted into the shape_fee resource string with String.format.
        if (qaModel.price > 0) {
            String fee = String.format(mResources.getString(R.string.shape_fee), NumberUtils.formatPrice(qaModel.price));
            feeView.setText(fee);
        } else{
            feeView.setText("");
        }
        FFViewUtils.setAudioLen(audioLenView, qaModel.audioLen);

    }
}
