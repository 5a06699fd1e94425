/*
 * Offers a reward or a share for the expert of an answer, in a dialog that neither the back key
 * nor an outside touch closes. A reward button asks the reward endpoint for a WeChat order, keeps
 * its trade number in tradeSn and hands the order to PayHelper. The share button hands the expert
 * to ShareHelper. Both leave a progress dialog up while the user is away in WeChat. When the host
 * resumes it must call onHandleSuccess, which reads flags cached by the WeChat callbacks, reports
 * the share or the payment to the server and closes the dialog.
 */
package com.ixvira.ec.qa.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.service.AnswerService;
import com.ixvira.ec.umengapi.ShareHelper;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.PayHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.BaseDialog;
import com.ixvira.ec.wxapi.WechatService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.JSONUtils;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AnswerChooseTipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Question detail from the host. Its expertAnswer and that answer's expert are read by the
     * avatar, the reward, the share and both reports, so they must be non-null.
     */
    private QuestionDetailModel info;
    private SimpleDraweeView avatar;
    private PreloadDialog dialog;
    private WechatService wxService;
    private AnswerService answerService;
    /**
     * Trade number of the last order made by onReward, sent back by onHandleSuccess when a payment
     * flag is found. It stays null if no order was created.
     */
    private String tradeSn;

    public AnswerChooseTipsDialog(BaseActivity activity, QuestionDetailModel detailModel) {
        super(activity);
        info = detailModel;
        wxService = RetrofitHelper.instance().create(WechatService.class);
        answerService = RetrofitHelper.instance().create(AnswerService.class);
        setData();
    }

    private void setData() {
        ImageHelper.setImg(avatar, info.expertAnswer.expert.avatar);
    }

    @Override
    protected void init() {
        setContentView(R.layout.choose_tips_dialog);
        resetWidth(0.85, 0);
        findViewById(R.id.give_2_btn).setOnClickListener(this);
        findViewById(R.id.give_5_btn).setOnClickListener(this);
        findViewById(R.id.go_share_expert).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        avatar = (SimpleDraweeView) findViewById(R.id.expert_avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_2_btn:
                onReward(2);
                break;
            case R.id.give_5_btn:
                onReward(5);
                break;
            case R.id.go_share_expert:
                onShare();
                break;
            case R.id.cancel:
                onCancel();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Hook for the cancel button, called before the dialog dismisses itself. It is empty here so
     * subclasses can override it.
     */
    protected void onCancel() {
    }

    public void onReward(int reward) {
        // One progress dialog is created on first use and shared by reward and share taps.
        if (dialog == null) {
            dialog = new PreloadDialog(activity);
        }
        dialog.setMessage("正在生成微信订单...");
        dialog.show();
        if (wxService == null) {
            wxService =RetrofitHelper.instance().create(WechatService.class);
        }
        // The amount sent is the button value times 100, so the 2 button sends 200 and the 5
        // button sends 500.
        wxService.reward(info.expertAnswer.id, reward * 100).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<FFResponse<Map<String, Object>>>() {
            @Override
            public void onNext(FFResponse<Map<String, Object>> response) {
                // A null response or an "error" status ends here with a toast and no order.
                if (response == null || response.status.equals("error")) {
                    ToastUtils.showShort(activity, "请求服务器失败");
                    return;
                }
                PayHelper payHelper = new PayHelper();
                payHelper.wxOrderParams = response.data;
                // The trade number is read first, then partner_key is taken out of the map. The
                // rest of the map becomes the order parameters, and the key travels separately in
                // partnerKey.
                tradeSn = (String) response.data.get("out_trade_no");
                payHelper.partnerKey = (String) payHelper.wxOrderParams.remove("partner_key");
                payHelper.wxOrder(activity);
            }
        });
    }

    public void onShare() {
        if (dialog == null) {
            dialog = new PreloadDialog(activity);
        }
        dialog.setMessage("正在调起微信分享...");
        dialog.show();
        // The progress dialog stays up, and onHandleSuccess dismisses it when the host resumes.
        ShareHelper.shareExpert(activity, info.expertAnswer.expert);
    }

    /**
     * Closes the progress dialog, then checks the share flag before the pay flag, so at most one
     * report is sent per call. Each flag is cleared before its request, so a later resume does not
     * report it again. If neither flag is set, the dialog stays open for another choice.
     */
    public void onHandleSuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (CacheHelper.instance.isWxShareSuccess()) {
            CacheHelper.instance.removeShare();
            answerService.opShare(info.expertAnswer.id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<FFResponse<String>>() {
                @Override
                public void onNext(FFResponse<String> response) {
                    // The server's reply is only logged and changes nothing here.
                    Log.e("OP SHARE RES", JSONUtils.toString(response));
                }
            });
            dismiss();
        } else if (CacheHelper.instance.getPayStatus()) {
            CacheHelper.instance.removePay();
            wxService.clientStatus(tradeSn).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<String>>() {
                        @Override
                        public void onNext(FFResponse<String> response) {
                            Log.e("pay result", JSONUtils.toString(response));
                        }
                    });
            dismiss();
        }
    }

    /**
     * Returning false instead of the default handling keeps outside touches from cancelling the
     * dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * An empty body keeps the back key from closing the dialog.
     */
    @Override
    public void onBackPressed() {

    }

}
