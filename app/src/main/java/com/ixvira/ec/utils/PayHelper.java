/*
 * Drives a WeChat app payment in three stages whose results are cached in fields: fetch order
 * parameters from the server, post them as XML to the configured pay order URL to get a prepay
 * order, then sign a PayReq and send it to WeChat. Because pay checks the cached fields first, a
 * repeated call on the same instance resumes at the first stage that has not finished.
 * wxOrderParams, partnerKey, wxOrder and response are shared between the stages; response is
 * written by PayAction on an io thread and read in wxOrder's onNext on the main thread.
 */
package com.ixvira.ec.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.qa.model.OrderModel;
import com.ixvira.ec.wxapi.WechatService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CollectionsUtils;
import com.ixvira.mb.commons.utils.EncryptUtil;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PayHelper {

    /**
     * Server-supplied order parameters with partner_key removed; PayAction sends them as the XML
     * request body.
     */
    public Map<String, Object> wxOrderParams = new HashMap<>();
    /**
     * Parsed XML reply from the pay order URL; when it is non-empty, pay skips straight to
     * signing.
     */
    private Map<String, String> wxOrder = new HashMap<>();
    /**
     * Signing key taken out of the server's parameters; calWxPay adds it as the last signing
     * entry.
     */
    public String partnerKey;
    private WechatService wxService;
    /**
     * Set by PayAction before wxOrder's onNext runs, since doOnNext finishes on the io thread
     * before the value is handed to the main thread.
     */
    private Response response;

    public PayHelper() {
        wxService = RetrofitHelper.instance().create(WechatService.class);
    }

    /**
     * Picks the stage from cached state: an existing prepay order is signed and sent, existing
     * parameters create a prepay order, and otherwise parameters are requested. The dialog only
     * has its message changed here and is not dismissed.
     */
    public void pay(OrderModel orderModel, final PreloadDialog dialog, final Activity mActivity) {

        if (!CollectionsUtils.isEmpty(wxOrder)) {
            calWxPay(mActivity);
        } else if (!CollectionsUtils.isEmpty(wxOrderParams)) {
            wxOrder(mActivity);
        } else {
            // A price of 0 falls back to the total fee: price 0 with totalFee 1500 sends 1500.
            int price = orderModel.getPrice() == 0 ? orderModel.getTotalFee() : orderModel.getPrice();
            wxService.wxOrderParams(orderModel.getTitle(), orderModel.getTradeSn(), price)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<Map<String, Object>>>() {
                        @Override
                        public void onNext(FFResponse<Map<String, Object>> response) {
                            if (response != null && response.status.equals("success")) {
                                if (dialog != null) dialog.setMessage("正在调起微信支付");
                                wxOrderParams = response.data;
                                // Removing the key keeps it out of the XML order body while
                                // keeping it for the signature.
                                partnerKey = (String) wxOrderParams.remove("partner_key");
                                wxOrder(mActivity);
                            } else {
                                ToastUtils.showShort(mActivity, "请求失败，请重试");
                            }
                        }
                    });
        }
    }

    /**
     * PayAction runs the HTTP post on the io thread before onNext sees the same params map; an
     * IOException there is rethrown as a RuntimeException into the observer's error path.
     */
    public void wxOrder(final Activity activity) {
        Observable.just(wxOrderParams)
                .subscribeOn(Schedulers.io()).doOnNext(new PayAction())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<Map<String, Object>>() {
                    @Override
                    public void onNext(Map<String, Object> wxOrderParams) {
                        // A successful reply is parsed into wxOrder and signing starts. Otherwise
                        // the response is closed and a toast shown, and wxOrderParams stays set,
                        // so a retried pay call repeats only this stage.
                        if (response != null && response.isSuccessful()) {
                            String xmlString;
                            try {
                                xmlString = response.body().string();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            wxOrder = XMLUtils.parseXML(xmlString);
                            calWxPay(activity);
                        } else {
                            if (response != null) response.close();
                            ToastUtils.showShort(activity, "生成微信订单失败");
                        }
                    }
                });
    }

    private void calWxPay(Activity activity) {
        // Without a prepay_id, the error description from the reply is shown and wxOrder is
        // cleared, so the next pay call goes back to the order stage using the cached parameters.
        if (wxOrder != null && !TextUtils.isEmpty(wxOrder.get("prepay_id"))) {
            PayReq req = new PayReq();
            req.appId = WXHelper.WX_APP_ID;
            req.prepayId = wxOrder.get("prepay_id");
            req.partnerId = wxOrder.get("mch_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = wxOrder.get("nonce_str");
            // Unix time in seconds, as required by the PayReq timeStamp field.
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
            // Keys are inserted in ascending order with key last, and LinkedHashMap keeps that
            // insertion order when the map is passed to genSign.
            LinkedHashMap<String, Object> signParams = new LinkedHashMap<>();
            signParams.put("appid", req.appId);
            signParams.put("noncestr", req.nonceStr);
            signParams.put("package", req.packageValue);
            signParams.put("partnerid", req.partnerId);
            signParams.put("prepayid", req.prepayId);
            signParams.put("timestamp", req.timeStamp);
            // 此处需要商家后台的签名密码
            signParams.put("key", partnerKey);
            // 建议服务器端生成签名，之后客户端直接用签名
            req.sign = EncryptUtil.genSign(signParams);
            WXHelper.createApi(activity).sendReq(req);
        } else {
            ToastUtils.showShort(activity, "调起支付错误：" + wxOrder.get("err_code_des"));
            wxOrder.clear();
        }
    }


    /**
     * Posts the parameter map as text/xml to appMeta.payOrderUrl with a blocking call, and stores
     * the Response in the outer field instead of returning it.
     */
    class PayAction implements Action1<Map<String, Object>> {

        @Override
        public void call(Map<String, Object> wxOrder) {
            OkHttpClient httpClient = new OkHttpClient();
            MediaType type = MediaType.parse("text/xml");
            RequestBody body = RequestBody.create(type, XMLUtils.getXmlString(wxOrder));
            Request request = new Request.Builder()
                    .url(ECApplication.instance.appMeta.payOrderUrl)
                    .post(body)
                    .build();
            try {
                response = httpClient.newCall(request).execute();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
