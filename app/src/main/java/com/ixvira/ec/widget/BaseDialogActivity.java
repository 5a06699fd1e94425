/*
 * Plain Activity base for screens shown as dialogs. onCreate makes sure the screen size in appMeta
 * is filled and caches the intent extras. resetWidth anchors the window at the bottom end and
 * sizes it as fractions of that screen size.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixvira.ec.ECApplication;

public class BaseDialogActivity extends Activity {
	protected Bundle mExtras;
	protected ECApplication mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (ECApplication) getApplicationContext();
		if ( mContext.appMeta.width <= 0){
			mContext.appMeta.setPhoneSize(getWindowManager());
		}
		mExtras = getIntent().getExtras();
	}


	/**
	 * 设置对话框宽高
	 * @param widthRatio 宽度占屏幕宽度的比例，不大于0则不重设置
	 * @param heightRatio 高度占屏幕高度的比例，不大于0则不重设置
	 */
	protected void resetWidth(double widthRatio,double heightRatio) {
		Window window = getWindow();
		// Gravity is set before the attributes are read, so the setAttributes call below applies
		// it together with the new size.
		window.setGravity(Gravity.END|Gravity.BOTTOM);
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		if ( mContext.appMeta.width <= 0){
			mContext.appMeta.setPhoneSize(getWindowManager());
		}
		if ( widthRatio > 0 ) {
			p.width = (int) (mContext.appMeta.width*widthRatio);
		}
		if ( heightRatio > 0){
			p.height = (int) (mContext.appMeta.height * heightRatio);
		}
		window.setAttributes(p); // 设置生效
	}


}
