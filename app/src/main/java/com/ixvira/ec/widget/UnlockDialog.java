/*
 * An abstract dialog with the light_dialog style and the share_unlock layout that routes
 * unlock_btn clicks to the subclass's onClick.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixvira.ec.R;

public  abstract class UnlockDialog extends Dialog implements View.OnClickListener{
	private Activity mActivity;
	public UnlockDialog(Activity context) {
		super(context, R.style.light_dialog);
		mActivity = context;
		setContentView(R.layout.share_unlock);
		findViewById(R.id.unlock_btn).setOnClickListener(this);
	}

}
