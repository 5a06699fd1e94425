/*
 * Base for the app's activities. onCreate caches the application cast to ECApplication, the
 * resources, the inflater and the intent extras, and registers the activity with AppManager.
 * finish drops that registration again. Two startActivity overloads build an explicit Intent from
 * a class, one of them for a result, and getTopActivity reads the class name of the front activity
 * of the running task.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.ixvira.ec.AppManager;
import com.ixvira.ec.ECApplication;

import java.util.List;

public class BaseActivityWithoutToolbar extends AppCompatActivity {
	protected ECApplication mContext;
	protected Resources mResources;
	protected LayoutInflater mLayoutInflater;
	protected Bundle mExtras;
	protected static final String PAGE_TYPE = "activity";
	protected static final int BACK_STYLE_BASE = 0;
	protected static final int BACK_STYLE_MENTOR = 1;
	protected boolean isDestroy;
	protected String pageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		mContext = getApplicationContext();
		mResources = getResources();
		mLayoutInflater = getLayoutInflater();
		mExtras = getIntent().getExtras();
		AppManager.getAppManager().addActivity(this);
	}

	public void startActivity(Class<? extends Activity> actClass){
		startActivity(new Intent(this, actClass));
	}

	public void startActivity(Class<?> actClass, int reqCode){
		startActivityForResult(new Intent(this, actClass) , reqCode);
	}

	/**
	 * 获取栈顶的Activity
	 */
	protected String getTopActivity(Activity context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one task is requested, so element 0 is the most recent task and topActivity is its
		// front activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if(runningTaskInfos != null){
			return (runningTaskInfos.get(0).topActivity).getClassName();
		}else {
			return null;
		}

	}

	@Override
	public ECApplication getApplicationContext() {
		// Narrowing the return type lets subclasses call ECApplication members, such as
		// getTmpPath, without a cast. It throws ClassCastException if the application is of
		// another type.
		return (ECApplication) super.getApplicationContext();
	}

	@Override
	public void finish() {
		super.finish();
		// This undoes the addActivity call made in onCreate.
		AppManager.getAppManager().remove(this);
	}
}
