/*
 * Receives WeChat payment callbacks: the app's IWXAPI parses each incoming intent, at creation and
 * in onNewIntent, and calls onResp, which shows the outcome, records a successful payment in
 * CacheHelper and closes the activity.
 */
package com.ixvira.ec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvira.ec.ECApplication;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
    
    private IWXAPI api;
	private ECApplication mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		api = WXHelper.createApi(this);
        		
		api.handleIntent(getIntent(), this);
		mContext = (ECApplication) getApplicationContext();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Set first so that getIntent returns this newer intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		PayResp response = (PayResp) resp;
		// 5: 微信支付回调
		if(resp.getType() == 5){

    		// 0 shows success and records the payment status; -2 shows as cancelled; every other
    		// code shows as failure.
    		switch (response.errCode) {
			case -2:
				ToastUtils.showShort(this, "支付取消");
				break;
			case 0:
				ToastUtils.showShort(this, "支付成功");
				CacheHelper.instance.savePayStatus();
				break;
			default:
				ToastUtils.showShort(this, "支付失败");
				break;
			}
    		// Only results of type 5 close the activity; any other response leaves it open.
    		finish();
    	}	
		
	}
	
}
