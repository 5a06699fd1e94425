/*
 * Shows a bottom-anchored WeChat share sheet whose share data comes from the launch extras; the
 * user picks friend or moments, and the content is handed to ShareHelper. initShareInfo runs in
 * onCreate before any click, because it fills the title, link, description, image and fallback
 * launcher bitmap that postShare reads. A progress dialog is shown before the hand-off and
 * dismissed in onResume. On resume, a flag read and cleared through CacheHelper closes the
 * activity when it is true.
 */
package com.ixvira.ec.umengapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivityWithoutToolbar;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享活动，选择分享到微信好友或朋友圈，然后调用微信来分享。
 */
public class ShareActivity extends BaseActivityWithoutToolbar implements View.OnClickListener {

    /**
     * Title used whenever the app itself is shared.
     */
    static
    private String shareDescDefault = "一语即答";
    static
    private String shareDescToOne = "我正在使用\"一语即答\"，挺不错的应用，你也来试试吧，点击下载！";
    /***
     * 传递给这个activity的标题
     */
    public static final String KEY_SHARE_TITLE = "share_title";
    /***
     * 分享链接
     */
    public static final String KEY_SHARE_URL = "share_url";
    /***
     * 传递图片地址
     */
    public static final String KEY_SHARE_IMG_URL = "share_img";
    /***
     * 传递描述
     */
    public static final String KEY_SHARE_DESC = "share_desc";
    /***
     * 分享到朋友圈时是否合并标题和描述
     */
    public static final String KEY_NEED_MERGE = "share_merge";
    /***
     * 需要分享app 分享app的话就是用默认的信息
     */
    public static final String KEY_SHARE_APP = "share_app";
    /**
     * 分享类型 0是url 1是图片
     */
    public static final String KEY_SHARE_TYPE = "share_type";

    public static final String KEY_SHARE_TITLE_CIRCLE = "share_circle_title";
    /**
     * Link used for app shares; onClick never adds the WeChat marker to it.
     */
    public static final String SHARE_URL_DEFAULT = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixvira.ec";
    /***
     * 标题
     */
    public String title;
    /***
     * 描述
     */
    public String desc;
    /***
     * 连接
     */
    public String oUrl;
    /***
     * 朋友圈标题
     */
    public String circleTitle;
    /**
     * real url 真实连接
     */
    public String rUrl;
    private PreloadDialog preloadDialog;
    /***
     * 图片链接 ifts的地址
     */
    private String imgUrl;
    /**
     * Set when no image URL was passed or the app is shared, so the launcher bitmap stands in for
     * a URL image.
     */
    private boolean isUseAppIcon;
    /**
     * Starts true, so launching without extras shares the app; with extras it is read from
     * KEY_SHARE_APP and defaults to false.
     */
    private boolean isShareApp = true;
    /**
     * Only affects moments shares that carry no circleTitle.
     */
    private boolean isNeedMerge;
    private int shareType;
    private ShareHelper shareHelper;
    /**
     * Non-null only when the launcher icon is used; recycled in finish.
     */
    Bitmap bitmap;

    /**
     * Set by onClick to ShareHelper's friend or moments constant before postShare reads it.
     */
    private int mediaType;
    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_share_activity);

        pageName = "share";
        wxApi = WXHelper.createApi(this);
        this.getWindow().setGravity(Gravity.BOTTOM);
        preloadDialog = new PreloadDialog(this, true, "正在生成分享信息");
        initShareInfo();
        shareHelper = new ShareHelper(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_share_cancel).setOnClickListener(this);
        findViewById(R.id.rl_share_friendscircle).setOnClickListener(this);
        findViewById(R.id.rl_share_weixin).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the progress dialog that postShare left open before handing off to WeChat.
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }

        // The flag is read and cleared in one call, so a stored true closes this screen once and
        // does not carry over to a later share screen.
        if (CacheHelper.instance.getShareStatusAndRemove()) {
            finish();
        }

    }

    private void initShareInfo() {
        if (mExtras != null) {
            title = mExtras.getString(KEY_SHARE_TITLE, "");
            oUrl = mExtras.getString(KEY_SHARE_URL, "");
            desc = mExtras.getString(KEY_SHARE_DESC, "");
            imgUrl = mExtras.getString(KEY_SHARE_IMG_URL, "");
            isShareApp = mExtras.getBoolean(KEY_SHARE_APP, false);
            shareType = mExtras.getInt(KEY_SHARE_TYPE, ShareHelper.SHARE_TYPE_URL);
            if (TextUtils.isEmpty(imgUrl)) {
                isUseAppIcon = true;
            } else {
                // Only ifts:/ addresses are turned into a loadable URL by ImageHelper; any other
                // URL is kept as given.
                if (imgUrl.startsWith("ifts:/")) {
                    imgUrl = ImageHelper.calPicUrl(imgUrl);
                }
                isUseAppIcon = false;
            }
            isNeedMerge = mExtras.getBoolean(KEY_NEED_MERGE, false);
            circleTitle = mExtras.getString(KEY_SHARE_TITLE_CIRCLE);
        }
        // Sharing the app overrides any passed title, link, description and image, and forces the
        // launcher icon.
        if (isShareApp) {
            title = shareDescDefault;
            oUrl = SHARE_URL_DEFAULT;
            desc = shareDescToOne;
            imgUrl = "";
            isUseAppIcon = true;
        }
        if (isUseAppIcon) {
            // The bitmap is passed on to ShareHelper, which uses it only when imgUrl is empty.
            bitmap = BitmapFactory.decodeResource(mResources, R.mipmap.ic_launcher);
        }

        // rUrl starts as the plain link. onClick appends the WeChat marker to a non-app share's link.
        rUrl = oUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_share_weixin:
                mediaType = ShareHelper.MEDIA_TYPE_FRIEND;
                break;
            case R.id.rl_share_friendscircle:
                mediaType = ShareHelper.MEDIA_TYPE_CIRCLE;
                break;
            case R.id.rl_share_cancel:
                finish();
                return;
            default:
                return;
        }
        if (!isShareApp && !TextUtils.isEmpty(oUrl)) {
            // Rebuilt from oUrl on each click, so repeated taps never stack markers; for example
            // x?id=5 becomes x?id=5&isWx=1, and x becomes x?isWx=1.
            rUrl = oUrl + (oUrl.contains("?") ? "&" : "?") + "isWx=1";
        }

        postShare();
    }

    private void postShare() {

        // Without WeChat installed, a toast is shown, nothing is sent and the dialog stays hidden.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShort(mContext, "未安装微信客户端");
            return;
        } else {
            preloadDialog.show();
        }

        String titleSet;
        String descSet;
        if (mediaType == ShareHelper.MEDIA_TYPE_CIRCLE) {
            // Moments shares use one text for both title and description. A non-null circleTitle
            // wins even when empty; otherwise, with merging, title T and description D become T。D
            // for both.
            if (circleTitle != null) {
                titleSet = circleTitle;
                descSet = circleTitle;
            } else if (isNeedMerge) {
                titleSet = title + "。" + desc;
                descSet = titleSet;
            } else {
                titleSet = title;
                descSet = desc;
            }
        } else {
            // Friend shares always keep title and desc apart.
            titleSet = title;
            descSet = desc;
        }

        shareHelper.share(titleSet, descSet, rUrl, imgUrl, bitmap, mediaType);
    }


    /**
     * 获取图片压缩格式
     */
    public Bitmap.CompressFormat getFormat() {
        // App shares use PNG for the launcher icon; otherwise ImageHelper picks the format from
        // the image address.
        return isShareApp ? Bitmap.CompressFormat.PNG : ImageHelper.getCompressFormat(imgUrl);
    }

    @Override
    public void finish() {
        // The bitmap is recycled before finishing, and the dialog is dismissed first so its window
        // is not leaked past the activity.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }
        super.finish();
    }
}
