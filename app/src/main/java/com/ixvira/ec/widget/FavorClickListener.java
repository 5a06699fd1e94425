/*
 * Click handler that toggles whether the item tagged on a view is a favourite, showing a pulsing
 * animation while the server request runs. onClick checks login, reads the item from tag
 * R.string.tag_object and the icon from tag R.string.tag_view, falling back to the clicked view,
 * and asks checkInclude whether it is already saved. It then starts the animation and passes an
 * observer to the addDataToService or delDataFromService hook; that observer updates local data,
 * swaps the icon, stops the animation, shows a toast and calls onFavorEnd or onDelFavorEnd.
 * Subclasses must implement noLoginAdd and override the empty hooks.
 */
package com.ixvira.ec.widget;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.widget.ToastUtils;

public abstract class FavorClickListener<T> implements View.OnClickListener {

    protected ECApplication mContext;

    /**
     * These three flags are the only switches; when needAdd or needDel is false, that direction of
     * click does nothing.
     */
    private boolean             needLogin = true;
    private boolean             needAdd   = true;
    private boolean             needDel   = true;
    private int                 collResId;
    private int                 unCollResId;

    /**
     * Called instead of any request when login is required and the user is not logged in.
     */
    public abstract void noLoginAdd ();

    public FavorClickListener(ECApplication context, int collResId, int unCollId) {
        mContext = context;
        this.collResId = collResId;
        this.unCollResId = unCollId;
    }

    @Override
    public void onClick(View v) {
        if (mContext == null) {
            return;
        }
        boolean isLogin = true;
        if (needLogin) {
            // With needLogin false, users who are not logged in go straight to the toggle.
            if (mContext.userMeta == null || !mContext.userMeta.isLogin()) {
                isLogin = false;
            }
        }
        if (isLogin) {
            Object tagObject = v.getTag(R.string.tag_object);
            View changeView = (View) v.getTag(R.string.tag_view);
            if (changeView == null) {
                changeView = v;
            }
            if (tagObject != null) {
                // Unchecked cast; the tag must hold the listener's item type.
                T item = (T) tagObject;
                boolean contains = checkInclude(item);
                if (contains) {
                    if (needDel) {
                        v.clearAnimation();
                        addAnimation(changeView);
                        // changeView must be an ImageView, because the observers set its image on
                        // success.
                        startDelFavor(item, (ImageView) changeView);
                    }
                } else {
                    if (needAdd) {
                        v.clearAnimation();
                        addAnimation(changeView);
                        startAddFavor(item, (ImageView) changeView);
                    }
                }
            }
        } else {
            noLoginAdd();
        }
    }

    protected void addAnimation (View view) {
        // Grows from 10% to full size around the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // Pulses back and forth with no end, until goForEndFavor clears the animation.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        // Each pass takes 500 ms.
        animationSet.setDuration(500);
        view.startAnimation(animationSet);
    }

    protected void startAddFavor (final T dataInfo, final ImageView favorChangeView) {
        ErrorObserver favorObserver = new ErrorObserver<FFResponse<T>>() {

            @Override
            public void onCompleted () {
                super.onCompleted();
            }

            @Override
            public void onError (Throwable e) {
                super.onError(e);
                goForEndFavor("添加不成功", favorChangeView);
            }

            @Override
            public void onNext (FFResponse<T> response) {
                // Only the status "error" counts as failure; any other status is treated as
                // success.
                if ("error".equals(response.status)) {
                    goForEndFavor("不好意思," + response.error + ",添加失败", favorChangeView);
                } else {
                    addFavor(dataInfo);
                    favorChangeView.setImageResource(collResId);
                    goForEndFavor("操作成功", favorChangeView);
                }
            }
        };
        // Only this observer's onNext or onError stops the animation, so the hook has to pass the
        // response on to it.
        addDataToService(dataInfo, favorObserver);
    }

    protected void startDelFavor (final T dataInfo, final ImageView favorChangeView) {
        ErrorObserver favorObserver = new ErrorObserver<FFResponse<T>>() {

            @Override
            public void onCompleted () {
                super.onCompleted();
            }

            @Override
            public void onError (Throwable e) {
                super.onError(e);
                goForEndFavor("返回信息为空，取消不成功", favorChangeView);
            }

            @Override
            public void onNext (FFResponse<T> response) {
                if ("error".equals(response.status)) {
                    goForEndFavor("不好意思," + response.error + ",取消失败", favorChangeView);
                } else {
                    delFavor(dataInfo);
                    favorChangeView.setImageResource(unCollResId);
                    goForEndFavor("已取消", favorChangeView);
                }
            }
        };
        delDataFromService(dataInfo, favorObserver);
    }

    /**
     * 网络请求结束, 关闭绑定在view上的动画View
     * @param toastStr 结束时的提示信息
     * @param favorChangeView 显示转动动画的view
     */
    protected void goForEndFavor (String toastStr, View favorChangeView) {
        favorChangeView.clearAnimation();
        ToastUtils.showShort(mContext, toastStr);
        // The toast text picks the callback: only a successful add reaches onFavorEnd, while every
        // other outcome, failures of either request included, reaches onDelFavorEnd.
        if ("操作成功".equals(toastStr)) {
            onFavorEnd();
        } else {
            onDelFavorEnd();
        }
    }

    public void onFavorEnd () {
    }

    ;

    public void onDelFavorEnd () {
    }

    ;

    /*** 检查是否包含当前的存储数据 */
    public boolean checkInclude (T t) {
        // Unless overridden, every item counts as not saved, so each click is an add.
        return false;
    }

    ;

    /*** 需要添加（保存到本地）的数据结构 */
    protected void addFavor (T dataInfo) {

    }

    /*** 需要删除（本地的）的数据 */
    protected void delFavor (T dataInfo) {

    }

    ;

    /*** 需要将数据传回后台服务器进行收藏操作，操作结束后在回调保存到本地 */
    protected void addDataToService (T dataInfo, ErrorObserver delListener) {

    }

    ;

    protected void delDataFromService (T dataInfo, ErrorObserver delListener) {

    }

    ;

    public boolean isNeedLogin () {
        return needLogin;
    }

    public void setNeedLogin (boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setNeedAdd (boolean needAdd) {
        this.needAdd = needAdd;
    }

    public void setNeedDel (boolean needDel) {
        this.needDel = needDel;
    }
}
