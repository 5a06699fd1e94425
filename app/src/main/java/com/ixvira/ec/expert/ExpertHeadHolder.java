/*
 * Binds an ExpertModel to a header that already sits inside parentView. The constructor resolves
 * the small and big header containers, so setData can later reveal one of them and fill its
 * avatar, name, title, intro, fan count and verified badge. One of the small-header cases
 * downloads and blurs the avatar on an IO thread; the resulting bitmaps and the subscription are
 * kept in fields that onFinish releases. The intended order is constructor, setData, then onFinish
 * once the header is gone.
 */
package com.ixvira.ec.expert;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.utils.ImageBlur;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.mb.commons.http.ErrorObserver;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExpertHeadHolder {
  View parentView;
  private boolean showBig;
  public TextView introView;
  public View validView;
  private TextView fansView;
  ExpertModel expertModel;
  private ECApplication mContext;
  private View smallHeader;
  private View bigHeader;
  SimpleDraweeView avatar;
  TextView nameView;
  public TextView titleView;

  /**
   * Runs injectViews here, so parentView must already contain the header layout before setData is
   * called.
   */
  public ExpertHeadHolder(View parentView,ECApplication mContext, boolean showBig) {
    this.parentView = parentView;
    this.showBig = showBig;
    this.mContext = mContext;
    injectViews();
  }

  /**
   * introView and fansView may come back null when the layout lacks those ids; setData checks both
   * before use.
   */
  public void injectViews(){
    smallHeader = findViewById(R.id.expert_head_small);
    bigHeader = findViewById(R.id.expert_head_big);
    introView = (TextView) findViewById(R.id.mentor_info);

    fansView = (TextView) findViewById(R.id.fans_count);
  }

  /**
   * Drops a pending avatar load and recycles both bitmaps made by the blur step; call once the
   * header is no longer shown.
   */
  public void onFinish(){
    if (blurSubscription != null) {
      blurSubscription.unsubscribe();
    }
    ImageHelper.recycle(avatarBitmap);
    ImageHelper.recycle(sourceBitmap);
  }

  private View findViewById(int id){
    return parentView.findViewById(id);
  }

  public String fieldStr;
  private ImageView mentorHeadBg;

  /**
   * Picks the header from showBig and imgUrl. showBig false uses the small header with the avatar
   * only. showBig true with an imgUrl uses the big header showing imgUrl. showBig true with an
   * empty imgUrl falls back to the small header with a blurred background. Name, title, intro,
   * fans and badge are then filled the same way for every branch.
   */
  public void setData(ExpertModel expertModel){
    this.expertModel = expertModel;
    if(!showBig){
      smallHeader.setVisibility(View.VISIBLE);
      avatar = (SimpleDraweeView) smallHeader.findViewById(R.id.mentor_pic);
      nameView = (TextView) smallHeader.findViewById(R.id.mentor_name);
      titleView = (TextView) smallHeader.findViewById(R.id.mentor_region);
      // mentorHeadBg is not looked up on this path, so the small header gets no background image
      // here.
      ImageHelper.setImg(avatar,this.expertModel.avatar);
    }else if(!StringUtils.isEmpty(this.expertModel.imgUrl)){
      bigHeader.setVisibility(View.VISIBLE);
      avatar = (SimpleDraweeView) bigHeader.findViewById(R.id.mentor_pic);
      nameView = (TextView) bigHeader.findViewById(R.id.mentor_name);
      titleView = (TextView) bigHeader.findViewById(R.id.mentor_region);
      ImageHelper.setImg(avatar,this.expertModel.imgUrl);
      
    }else{
      smallHeader.setVisibility(View.VISIBLE);
      avatar = (SimpleDraweeView) smallHeader.findViewById(R.id.mentor_pic);
      nameView = (TextView) smallHeader.findViewById(R.id.mentor_name);
      titleView = (TextView) smallHeader.findViewById(R.id.mentor_region);
      mentorHeadBg = (ImageView) smallHeader.findViewById(R.id.expert_head_layout);
      // With no avatar there is nothing to blur, so the background becomes flat gray.
      if(TextUtils.isEmpty(this.expertModel.avatar)){
        mentorHeadBg.setBackgroundColor(mContext.getResources().getColor(R.color.gray_555566));
      }else{
        // load the avatar off the main thread and blur it for the header background
        blurSubscription = Observable.just(this.expertModel.avatar)
            .doOnNext(new Action1<String>() {
          // Runs on the IO thread because of subscribeOn; the two bitmaps it stores are read later
          // in onNext on the main thread and recycled in onFinish.
          @Override public void call(String url) {
            sourceBitmap =
                ImageHelper.getNetworkBitmap(url,
                    mContext);
            
            avatarBitmap =
                ImageBlur.doBlur(sourceBitmap,mContext,false);
          }
        })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ErrorObserver<String>() {
          // Receives the same URL string that Observable.just emitted, because doOnNext leaves the
          // item unchanged.
          @Override public void onNext( String s) {
            // Fresco loads the avatar from its address, s.
            Uri uri = Uri.parse(s);

            avatar.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri).build());
            // Drawing a recycled bitmap throws at draw time, so a bitmap that was already recycled
            // is not attached.
            if (!avatarBitmap.isRecycled()) {
              mentorHeadBg.setImageBitmap(avatarBitmap);
            }

          }
        });
      }
    }

    // Looked up from parentView rather than from the chosen header, so the first valid_img in the
    // whole tree is used.
    validView = findViewById(R.id.valid_img);
    if(!TextUtils.isEmpty(this.expertModel.name))
      nameView.setText(this.expertModel.name);
    else
      nameView.setText("佚名");
    titleView.setText(this.expertModel.title);
    // The intro is hidden rather than left blank when empty.
    if (introView != null){
      if(StringUtils.isEmpty(this.expertModel.intro))
      introView.setVisibility(View.GONE);
      else
      introView.setText(this.expertModel.intro);
    }

    if(fansView != null)
    fansView.setText(String.valueOf(this.expertModel.fans));
    if(this.expertModel.verified){
      validView.setVisibility(View.VISIBLE);
    }else{
      validView.setVisibility(View.GONE);
    }
  }

  /**
   * Set from the background thread in setData and recycled in onFinish.
   */
  public Bitmap avatarBitmap;
  public Bitmap sourceBitmap;
  private Subscription blurSubscription;
  
}
