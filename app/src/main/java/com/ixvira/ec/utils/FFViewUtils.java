/*
 * View helpers for the app's screens: price, discount and audio-length labels for TextViews,
 * indicator dots appended to a LinearLayout, WebView setup and HTML loading, and handling of
 * custom-scheme links clicked inside WebViews. Prices arrive as integer cents. HTML fragments are
 * wrapped in a UTF-8 head and body before loading. reloadURL interprets URLs that begin with
 * URL_START and opens WXLoginActivity when a login link is clicked by a user who is not logged in.
 */
package com.ixvira.ec.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.math.BigDecimal;

public class FFViewUtils {

    public static final String TAG_PRICE = "¥";
    public static final String PRICE_BASE = "¥%s";
    private static final String AUDIO_MINUTES = "%s′%s秒";
    private static final String HTML_HEAD = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> </head><body>";
    private static final String HTML_END = "</body></html>";


    public static void setDiscount(TextView view, String discount) {
        view.setText(discount + "折");
    }

    public static void setPrice(TextView view, int price) {
        view.setText(buildPrice(price));
    }

    /**
     * The price is in cents and is rounded half-up to two places: 1999 gives "¥19.99", 5 gives
     * "¥0.05", and 100 gives "¥1.00", since setScale keeps two decimals.
     */
    public static String buildPrice(int price) {
        BigDecimal decimal = new BigDecimal(price / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.format(PRICE_BASE, decimal);
    }

    /**
     * audioLen is in seconds: 125 gives minutes 2 and sec 5, shown as "2′5秒", while 45 is shown as
     * "45″"; seconds are not zero-padded.
     */
    public static void setAudioLen(TextView view, int audioLen) {
        int minutes = audioLen / 60;
        int sec = audioLen % 60;
        if (minutes > 0) {
            view.setText(String.format(AUDIO_MINUTES, minutes, sec));
        } else {
            view.setText(audioLen + "″");
        }
    }

    /**
     * 添加圆点，设置大小为8x8dp
     *
     * @param pointGroup 圆点图片所在的根布局View
     * @param src        圆点图片
     * @param context    上下文
     * @param enableAble 该点的状态
     */
    public static void addPoint(LinearLayout pointGroup, int src, Context context, boolean enableAble) {
        Resources res = pointGroup.getResources();
        ImageView point = new ImageView(context);
        // Both sides are 8dp converted to pixels through dp2px, while leftMargin 10 is applied as
        // raw pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(res, 8), dp2px(res, 8));
        params.leftMargin = 10;
        point.setImageResource(src);
        point.setLayoutParams(params);
        pointGroup.addView(point);
        // The enabled flag marks which dot is active; fillPointGroup enables only the first one.
        point.setEnabled(enableAble);
    }

    /**
     * 添加圆点
     *
     * @param pointGroup 圆点图片所在的根布局View
     * @param src        圆点图片
     * @param context    上下文
     * @param enableAble 该点的状态
     * @param pointWpx   圆点图片的宽
     * @param pointHpx   圆点图片的高
     */
    public static void addPoint(LinearLayout pointGroup, int src, Context context, boolean enableAble, int pointWpx, int pointHpx) {
        ImageView point = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointWpx, pointHpx);
        // Unlike the 8dp overload, both the size and the 15 margin here are raw pixels.
        params.leftMargin = 15;
        point.setImageResource(src);
        point.setLayoutParams(params);
        pointGroup.addView(point);
        point.setEnabled(enableAble);
    }

    /**
     * 填充点布局
     *
     * @param pointGroup 圆点图片所在的根布局View
     * @param src        亮点
     * @param context    上下文
     * @param count      点的数量
     */
    public static void fillPointGroup(LinearLayout pointGroup, int src, Context context, int count) {
        // Appends count dots without clearing the layout, so a second call adds more; i == 0 makes
        // only the first dot enabled, and a count of 0 adds nothing.
        for (int i = 0; i < count; i++) {
            addPoint(pointGroup, src, context, i == 0);
        }
    }

    /**
     * dp转px
     *
     * @param res Resources类
     * @param dp  dp值
     */
    public static int dp2px(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }


    @SuppressLint("SetJavaScriptEnabled")
    public static void initHtmlDataWebView(WebView webView, final Dialog dialog) {
        // Replaces any WebViewClient already set; dialog may be null, in which case nothing is
        // dismissed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");

    }


    /**
     * 加载HTML数据
     *
     * @param htmlData HTML数据
     */
    public static void loadHtmlData(WebView webView, String htmlData) {
        StringBuilder html = new StringBuilder();
        if (TextUtils.isEmpty(htmlData)) {
            html.append(HTML_HEAD)
                    .append("<p>暂无</p>")
                    .append(HTML_END);
        } else {
            // Removes CR LF pairs and turns backslash-escaped quotes into plain quotes, so <p
            // class=\"a\"> becomes <p class="a">.
            htmlData = htmlData.replaceAll("\\r\\n", "").replaceAll("\\\\\"", "\"");
            // Only text that starts exactly with "<html>" is loaded as a full document; anything
            // else, including leading spaces or "<HTML>", is wrapped in HTML_HEAD and HTML_END.
            if (!htmlData.startsWith("<html>")) {
                html.append(HTML_HEAD)
                        .append(htmlData)
                        .append(HTML_END);
            } else {
                html.append(htmlData);
            }
        }
        webView.loadData(html.toString(), "text/html;charset=UTF-8", "UTF-8");
        html.setLength(0);
    }


    private static final String URL_START = "ruhang://ixvira.com/";

    /**
     * 点击URL跳转
     *
     * @return true ,false
     */
    public static boolean reloadURL(String url, BaseActivity activity) {
        boolean result = false;
        if (url != null && url.startsWith(URL_START)) {
            String data = url.substring(URL_START.length());
            String[] params = data.split("/");
            // A login link is handled whatever follows it, and it always returns true after
            // showing the toast or starting WXLoginActivity.
            if (params[0].equals("login")) {
                if (activity.getApplicationContext().userMeta.isLogin()) {
                    ToastUtils.showShort(activity, "已登录");
                } else {
                    activity.startActivity(WXLoginActivity.class);
                }
            } else {
                // A non-login link needs a second segment, which must parse as an int, and a first
                // segment of "article".
                if (params.length == 1) {
                    return result;
                }

                try {
                    Integer.parseInt(params[1]);
                } catch (NumberFormatException e) {
                    return result;
                }
                if (!params[0].equals("article")) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
