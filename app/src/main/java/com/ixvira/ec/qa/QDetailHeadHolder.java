/*
 * Fills the header of a question detail screen from a QuestionDetailModel. The constructor finds
 * the detail_head container, injectViews looks up the child views inside it, and setData writes
 * the texts, price and follow button. injectViews must run before setData or setOnFollowClick,
 * because the view fields stay null until then. setData also passes the model's images to a fresh
 * QuestionImageHelper, which onBack later checks for an open enlarged image.
 */
package com.ixvira.ec.qa;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivityWithoutToolbar;

public class QDetailHeadHolder {

    TextView titleView;

    public SimpleDraweeView avatar;

    TextView nameView;

    TextView tapView;

    TextView listenCount;

    TextView askCount;

    TextView timeView;

    TextView feeView;

    View parentView;

    Resources mResources;

    public ImageView followBtn;

    QuestionDetailModel qaModel;

    BaseActivityWithoutToolbar mActivity;

    private QuestionImageHelper questionImageHelper;

    public QDetailHeadHolder(BaseActivityWithoutToolbar activity , Resources resources) {
        mActivity = activity;
        parentView = mActivity.findViewById(R.id.detail_head);
        mResources = resources;
    }

    public void injectViews(){
        titleView = (TextView) parentView.findViewById(R.id.main_title);

        avatar = (SimpleDraweeView) parentView.findViewById(R.id.main_head_pic);

        nameView = (TextView) parentView.findViewById(R.id.main_user_name);

        tapView = (TextView) parentView.findViewById(R.id.main_user_tap);

        listenCount = (TextView) parentView.findViewById(R.id.author_listen_count);

        askCount = (TextView) parentView.findViewById(R.id.author_ask_count);

        timeView = (TextView) parentView.findViewById(R.id.main_create_time);

        feeView = (TextView) parentView.findViewById(R.id.quest_fee);

        followBtn = (ImageView) parentView.findViewById(R.id.question_follow);
    }

    /**
     * An empty or null title or author name falls back to fixed placeholder text. A missing create
     * time clears the time view rather than leaving an older value in it.
     */
    public void setData(final QuestionDetailModel data , int userId) {
        qaModel = data;
        questionImageHelper = new QuestionImageHelper(mActivity , data.images);
        questionImageHelper.init();
        ImageHelper.setImg(avatar , qaModel.avatar);

        titleView.setText(TextUtils.isEmpty(qaModel.title) ? "没有题目啊~" : qaModel.title);

        nameView.setText(TextUtils.isEmpty(qaModel.authorName) ? "佚名" : qaModel.authorName);

        listenCount.setText(String.format("听过%s个答案" , qaModel.authorLstCount));

        askCount.setText(String.format("抛出%s个问题" , qaModel.authorAskCount));

        if (TextUtils.isEmpty(qaModel.fieldName)){
            tapView.setText("抛出了一个问题");
        }else {
            tapView.setText(String.format("抛出了一个\"%s\"问题" , qaModel.fieldName));
        }

        if (!TextUtils.isEmpty(qaModel.createTime)) {
            timeView.setText(qaModel.createTime);
        } else {
            timeView.setText("");
        }

        FFViewUtils.setPrice(feeView , qaModel.price);

        // The follow button is hidden when the viewer is the question's author. Otherwise its icon
        // reflects data.followed, and the model is stored as a tag under R.string.tag_object so
        // the click listener can read it.
        if (userId == data.authorId) {
            followBtn.setVisibility(View.GONE);
        }else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setImageResource(data.followed ? R.mipmap.follow_0 : R.mipmap.follow_1);
            followBtn.setTag(R.string.tag_object, data);
        }
    }

    public void setOnFollowClick(View.OnClickListener onClickListener){
        followBtn.setOnClickListener(onClickListener);
    }

    /**
     * Returns false after closing an open enlarged image, so the back press is consumed. A return
     * of true means the caller may go on with its default back handling.
     */
    public boolean onBack(){
        boolean flag = true;
        if (questionImageHelper != null && questionImageHelper.showBig){
            flag = false;
        }
        if (!flag){
            questionImageHelper.hideViewPager();
        }
        return flag;
    }
}
