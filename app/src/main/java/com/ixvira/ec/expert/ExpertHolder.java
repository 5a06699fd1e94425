/*
 * Abstract RecyclerView holder that binds one ExpertModel to a list row and handles its follow
 * button. The constructor makes the row its own click target; subclasses supply onClick. When a
 * service is given, the constructor also attaches a ProFavorClickListener to the follow button.
 * After a follow or unfollow, the listener adjusts the fan count on the bound model and reports
 * the change through the ChangeListener. setData must run for each bind, because the follow
 * callback works on the model stored there.
 */
package com.ixvira.ec.expert;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

import java.util.List;

/**
 * Description:专家 <br/>
 */
public abstract class ExpertHolder extends RecyclerHolder<ExpertModel> implements View.OnClickListener{
  protected TextView titleView;
  protected SimpleDraweeView avatar;
  protected TextView nameView;
  protected TextView introView;
  protected ImageView favorBtn;
  protected View validView;
  protected ExpertModel expertModel;
  /**
   * May be null; every call site checks it first.
   */
  protected ChangeListener cListener;
  /**
   * Passed to updateAfterChange as updateType; set it with setItemPosition on every bind.
   */
  protected int itemPosition;
  protected ExpertService proService;
  protected ECApplication mContext;
  protected LinearLayout tagLay;

  public ExpertHolder(View itemView,ECApplication context, ExpertService proService) {
    super(itemView);
    itemView.setOnClickListener(this);
    mContext = context;
    this.proService = proService;
    // setControl reads favorBtn, so the views must already be resolved by the time the constructor
    // reaches this call.
    setControl();
  }

  public ChangeListener getChangeListener() {
    return cListener;
  }

  public void setChangeListener(ChangeListener changeListener) {
    this.cListener = changeListener;
  }



  @Override public void injectViews() {
    validView = findViewById(R.id.valid_img);
    titleView = (TextView) findViewById(R.id.mentor_title);
    avatar = (SimpleDraweeView) findViewById(R.id.mentor_pic);
    nameView = (TextView) findViewById(R.id.mentor_topic);
    introView = (TextView) findViewById(R.id.mentor_shortintro);
    tagLay = (LinearLayout)findViewById(R.id.tag_lay);
    favorBtn = (ImageView)findViewById(R.id.mentor_favor);
  }

  protected void setControl(){
    // With a null service no listener is attached, and tapping the follow button does nothing.
    if(proService != null)
    favorBtn.setOnClickListener(new ProFavorClickListener(mContext,
        R.mipmap.followed,R.mipmap.follow,
        proService){
      // Called after the followed flag has been flipped locally; it updates the model currently
      // bound to this holder.
      @Override public  void afterAddFavor(boolean isAdd) {
        super.afterAddFavor(isAdd);
        // adjust the fan count locally, never below zero
        int fans = expertModel.fans;
        if(isAdd){
          fans += 1;
        }else {
          // Only decrements when fans is at least 1: 5 unfollowed gives 4, while 0 unfollowed
          // stays 0.
          if(fans - 1 > -1){
            fans -= 1;
          }else {
            fans = 0;
          }
        }
        expertModel.setFans(fans);
        expertModel.setFollowed(isAdd);
        if(cListener != null ){
          // itemPosition is passed in the updateType slot, so the receiver can find the row to
          // refresh.
          cListener.updateAfterChange(expertModel,itemPosition);
        }
      }

      @Override public void noLoginAdd() {
        super.noLoginAdd();
        if(cListener != null ){
          cListener.noLogin();
        }
      }
    });
  }

  @Override public void setData( ExpertModel data ) {
    expertModel = data;
    // Both tags are overwritten on each bind, so a recycled row points at its new model rather
    // than the previous one.
    favorBtn.setTag(R.string.tag_object,expertModel);
    favorBtn.setTag(R.string.tag_view,favorBtn);


    if(expertModel.verified){
      validView.setVisibility(View.VISIBLE);
    }else{
      validView.setVisibility(View.GONE);
    }

    ImageHelper.setImg(avatar,expertModel.avatar);
    // Explicitly clears the title, since a recycled row would otherwise keep the text from its
    // previous expert.
    if(!TextUtils.isEmpty(expertModel.getTitle()))
    titleView.setText(expertModel.getTitle());
    else
      titleView.setText("");
    if(!TextUtils.isEmpty(expertModel.name))
      nameView.setText(expertModel.name);
    else
      nameView.setText("佚名");

    // Produces text such as "回答：3 粉丝：12" from answerCount and fans.
    StringBuffer sb = new StringBuffer();
    sb.append("回答：").append(expertModel.answerCount).append(" 粉丝：").append(expertModel.fans);
    introView.setText(sb.toString());

    if(expertModel.isFollowed()){
      favorBtn.setImageResource(R.mipmap.followed);
    }else{
      favorBtn.setImageResource(R.mipmap.follow);
    }

    List<String> fields = expertModel.fields;
    // Removes the previous binding's tags, then inflates one tag_item per field; a null list
    // leaves the row without tags.
    tagLay.removeAllViews();
    if(fields != null){
      int count = fields.size();
      for (int i = 0; i < count; i++) {
        // Inflating with a null root drops any layout params declared on the tag_item root.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tag_item,null);
        TextView tagName = (TextView)v.findViewById(R.id.tag_name);
        tagName.setText(fields.get(i));
        tagLay.addView(v);
      }
    }

  }


  public int getItemPosition() {
    return itemPosition;
  }

  public void setItemPosition(int itemPosition) {
    this.itemPosition = itemPosition;
  }
}
