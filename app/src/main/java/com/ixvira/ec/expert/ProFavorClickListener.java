/*
 * Follow toggle for one expert, built on FavorClickListener with login required. checkInclude
 * reports the current followed state. addFavor and delFavor flip that flag locally and then call
 * the afterAddFavor hook, which ExpertHolder overrides. Both server methods send the same doFavor
 * request, so one call covers both follow and unfollow.
 */
package com.ixvira.ec.expert;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.widget.FavorClickListener;
import com.ixvira.mb.commons.http.ErrorObserver;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:关注专家 <br/>
 */
public class ProFavorClickListener extends FavorClickListener<ExpertModel> {
  ExpertService expertService;
  public ProFavorClickListener(ECApplication context,int collResId, int unCollId,ExpertService expertService) {
    super(context,collResId, unCollId);
    setNeedLogin(true);
    this.expertService = expertService;
  }

  @Override public boolean checkInclude( ExpertModel expert ) {
    return expert.isFollowed();
  }

  @Override protected void addFavor(ExpertModel dataInfo) {
    dataInfo.setFollowed(true);
    afterAddFavor(true);
  }

  /**
   * Empty hook, called with true after a follow and false after an unfollow.
   */
  public void afterAddFavor(boolean isAdd){

  }

  @Override public void noLoginAdd() {

  }

  @Override protected void delFavor(ExpertModel dataInfo) {
    dataInfo.setFollowed(false);
    afterAddFavor(false);
  }

  // users cannot follow themselves
  @Override
  protected void addDataToService(ExpertModel dataInfo,  ErrorObserver favorObserver){
    // When the expert is the signed-in user, nothing is subscribed, so favorObserver receives no
    // callback at all.
    if(mContext.userMeta.userId != dataInfo.userId)
    expertService.doFavor(dataInfo.getId())
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(favorObserver);
  }

  @Override
  protected void delDataFromService(ExpertModel dataInfo, ErrorObserver favorObserver){
    // Unfollow sends the same doFavor request as follow, with the same check against the signed-in
    // user.
    if(mContext.userMeta.userId != dataInfo.userId)
      expertService.doFavor(dataInfo.getId())
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(favorObserver);
  }
}
