/*
 * Sends WeChat shares through a Umeng ShareAction created with the activity. share picks friend or
 * moments by mediaType and attaches a title and target link. It adds an image taken from a URL, or
 * from a bitmap when the URL is empty, and then fires the share. shareImg, shareNormal and
 * shareExpert call share with some arguments fixed. The ImageAction classes fill a WeChat SDK
 * message instead: they build an 80-pixel thumbnail plus an image or webpage object, and
 * NetImageAction first loads its bitmap from the network.
 */
package com.ixvira.ec.umengapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.utils.ImageHelper;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import rx.functions.Action1;

/**
 * 微信分享的真正实现 要分享需要调用这个分享的实现类
 */
public class ShareHelper {
    /**
     * Created once per helper and reused by every share call made on it.
     */
    private ShareAction shareAction;

    private Activity mActivity;

    public final static int SHARE_TYPE_URL = 0;
    public final static int SHARE_TYPE_IMG = 1;

    public static final int MEDIA_TYPE_FRIEND = 0;
    public static final int MEDIA_TYPE_CIRCLE = 1;

    /**
     * Edge length in pixels of the square thumbnail built by ImageAction.
     */
    public static final int THUMB_SIZE = 80;

    public ShareHelper(Activity activity) {
        mActivity = activity;
        shareAction = new ShareAction(mActivity);
    }

    public void shareImg(Bitmap bitmap, String imgUrl, int mediaType) {
        // Title, text and link are null; with an empty imgUrl, the bitmap supplies the image.
        share(null, null, null, imgUrl, bitmap, mediaType);
    }

    public void shareNormal(String title, String desc, String link,
                            String imgUrl, int mediaType) {
        Log.e("SHARE", "SHARE ACTION");
        share(title, desc, link, imgUrl, null, mediaType);
    }

    public void share(String title, String desc, String link, String imageUrl,
                      Bitmap bitmap, int mediaType) {
        // The platform chosen here is set again below together with the text.
        this.shareAction.setPlatform(mediaType == MEDIA_TYPE_CIRCLE ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN).withTitle(title)
                .withTargetUrl(link);
        // An empty or null imageUrl falls back to the bitmap, which shareNormal always passes as
        // null.
        if (TextUtils.isEmpty(imageUrl)) {
            shareAction.withMedia(new UMImage(mActivity, bitmap));
        } else {
            shareAction.withMedia(new UMImage(mActivity, imageUrl));
        }
        // Moments shares send the title as the text; friend shares send the description.
        if (mediaType == MEDIA_TYPE_CIRCLE) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareAction.withText(title);
        } else {
            shareAction.withText(desc);
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }
        shareAction.share();
    }


    /***
     * 生成唯一标志
     */
    private static String buildTransaction(final String type) {
        // A null type yields just the current milliseconds; otherwise type is prefixed, as img
        // followed by the time.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }


    public static void shareExpert(Activity activity, ExpertModel info) {
        // Uses a fresh helper and always posts to moments, with the expert's avatar as the image
        // URL and shareUrl as the link.
        new ShareHelper(activity).shareNormal(info.name + "(" + info.title + "), 一分钟解决你的困惑", "我是" + info.name + "，我在即答等你来问，即答！即时知识求助社区，即刻解答生活困扰。",
                info.shareUrl, info.avatar, MEDIA_TYPE_CIRCLE);
    }

    class ImageAction implements Action1<WXMediaMessage> {
        int shareType;
        Bitmap bitmap;
        String url;
        Bitmap.CompressFormat bitmapFormat;

        public ImageAction(int shareType, Bitmap bitmap, String url, Bitmap.CompressFormat bitmapFormat) {
            this.shareType = shareType;
            this.bitmap = bitmap;
            this.url = url;
            this.bitmapFormat = bitmapFormat;
        }

        @Override
        public void call(WXMediaMessage msg) {
            // Scales the full bitmap to an 80 by 80 thumbnail and stores it at quality 100 in the
            // given format. Only the thumbnail is then recycled, and bitmap must be non-null at
            // this point.
            Bitmap thumbmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                    THUMB_SIZE, true);
            msg.thumbData = ImageHelper.toBytes(thumbmap, 100, bitmapFormat);
            thumbmap.recycle();

            // Any other shareType leaves mediaObject unset.
            switch (shareType) {
                case SHARE_TYPE_IMG:
                    msg.mediaObject = new WXImageObject(bitmap);
                    break;
                case SHARE_TYPE_URL:
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    msg.mediaObject = webpage;
                    break;
            }
        }
    }

    /**
     * 网络图片
     */
    class NetImageAction extends ImageAction {
        String imgUrl;

        public NetImageAction(int shareType, String imgUrl, String url, Bitmap.CompressFormat bitmapFormat) {
            super(shareType, null, url, bitmapFormat);
            this.imgUrl = imgUrl;
        }

        @Override
        public void call(WXMediaMessage msg) {
            // Replaces the null bitmap given to the parent constructor with one loaded from imgUrl
            // before the parent builds the message.
            bitmap = ImageHelper.getNetworkBitmap(imgUrl, mActivity);
            super.call(msg);
        }
    }
}
