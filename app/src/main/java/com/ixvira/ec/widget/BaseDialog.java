/*
 * Abstract dialog that is bound to an Activity and uses R.style.light_dialog. The constructor
 * calls the subclass's init at once, so init runs before any subclass field initializers or
 * constructor body. resetWidth sizes the window as fractions of the screen size cached in appMeta.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;

public abstract class BaseDialog extends Dialog {
	protected Activity activity;

	public BaseDialog(Activity ctx){
		super(ctx, R.style.light_dialog);
		this.activity = ctx;
		init();
	}

	/**
	 * 在这个方法中调用setContentView()设置对话框布局，并且在if语句中调用resetWidth设置对话框宽高
	 */
	protected abstract void init();

	/**
	 * 设置对话框宽高
	 * @param widthRatio 宽度占屏幕宽度的比例，不大于0则不重设置
	 * @param heightRatio 高度占屏幕高度的比例，不大于0则不重设置
	 */
	protected void resetWidth(double widthRatio,double heightRatio) {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		ECApplication mContext = (ECApplication) activity.getApplicationContext();
		// A width of 0 or less means appMeta has not measured the screen yet, so it is measured on
		// first need.
		if ( mContext.appMeta.width <= 0){
			mContext.appMeta.setPhoneSize(activity.getWindowManager());
		}
		if ( widthRatio > 0 ) {
			// For example, a 1080-pixel-wide screen with widthRatio 0.8 gives a width of 864; the
			// cast drops any fraction.
			p.width = (int) (mContext.appMeta.width*widthRatio);
		}
		if ( heightRatio > 0){
			p.height = (int) (mContext.appMeta.height * heightRatio);
		}
		window.setAttributes(p); // 设置生效

	}
}
