/*
 * Receives WeChat callbacks for sharing and login. Each incoming intent, at creation and in
 * onNewIntent, goes both to the app's own IWXAPI, which calls onReq or onResp here, and to the
 * Umeng WeChat handler. onResp turns share results into toasts and records a successful share,
 * stores the code from a successful login, and then closes the activity.
 */
package com.ixvira.ec.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.BaseActivityWithoutToolbar;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

public class WXEntryActivity extends BaseActivityWithoutToolbar implements IWXAPIEventHandler {

    private IWXAPI api;

    protected UMWXHandler mWxHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXHelper.createApi(this);
        
        // Parses the launching intent and calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
        //友盟回调处理
        UMShareAPI shareApi = UMShareAPI.get(getApplicationContext());
        // The handler is fetched and set up with the WeChat platform config before it parses the
        // intent; onNewIntent repeats the same steps.
        mWxHandler = (UMWXHandler) shareApi.getHandler(SHARE_MEDIA.WEIXIN);
        mWxHandler.onCreate(getApplicationContext(), PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
        mWxHandler.getWXApi().handleIntent(getIntent(), mWxHandler.getWXEventHandler());
     }

    @Override
    public void onReq(BaseReq req) {
        // No request type is handled; every request falls to default.
        switch (req.getType()) {
        
        default:
            break;
        }
    }
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest callback intent.
		setIntent(intent);
		this.api.handleIntent(intent, this);
		 //友盟回调处理
        UMShareAPI shareApi = UMShareAPI.get(getApplicationContext());
        mWxHandler = (UMWXHandler) shareApi.getHandler(SHARE_MEDIA.WEIXIN);
        mWxHandler.onCreate(getApplicationContext(), PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
        mWxHandler.getWXApi().handleIntent(intent, mWxHandler.getWXEventHandler());
	}
    @Override
    public void onResp(BaseResp resp) {

    	// Compares exact classes rather than using instanceof, so a subclass of either response
    	// type matches no branch and only finish runs.
    	Class<? extends BaseResp> clazz = resp.getClass();
    	if(clazz.equals(SendMessageToWX.Resp.class)){
    		SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
    		switch (response.errCode) {
			// Success shows a toast and records the share in CacheHelper; -2 shows as cancelled;
			// any other code shows the SDK's error string.
			case 0:
				ToastUtils.showShort(this, "分享成功");
				CacheHelper.instance.saveShareStatus();
				break;
			case -2:
				ToastUtils.showShort(this, "操作取消");
				break;
			default:
				ToastUtils.showShort(this, "授权出错，"+response.errStr);
				break;
			}
    		
    	}else if(clazz.equals(SendAuth.Resp.class)){
    		SendAuth.Resp response = (SendAuth.Resp) resp;
    		switch (resp.errCode) {
    		case 0:
				// Only stores the authorization code in CacheHelper; no toast is shown on success.
				CacheHelper.instance.saveWxAuth(response.code);	
    		break;
    		case -2:
	    	 	ToastUtils.showShort(this, "操作取消");
    			break;
    		// A denied login shows its numeric code, while unlisted codes show a generic
    		// unknown-error string.
    		case BaseResp.ErrCode.ERR_AUTH_DENIED:
    			ToastUtils.showShort(this, "授权出错，错误代码："+resp.errCode);
    			break;
    		default:
        			ToastUtils.showShort(this, "授权出错，"+getString(R.string.err_code_unknown));
    			break;
    		}
    	}
    	// Reached for every response, so the activity closes after any callback.
    	finish();
    }

}
