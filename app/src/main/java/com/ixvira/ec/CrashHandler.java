/*
 * Replaces the process-wide default uncaught exception handler after init and keeps the previous
 * one. On a crash it logs the stack trace and shows a toast from a separate looper thread. It then
 * either passes the exception to the previous handler or, when there was none, waits and ends the
 * process.
 */
package com.ixvira.ec;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.ixvira.mb.commons.utils.StackTraceUtil;
import com.ixvira.mb.commons.widget.ToastUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Created once per process by getInstance, and the first Application passed in is the one
     * kept.
     */
    private static CrashHandler INSTANCE;  
    private Thread.UncaughtExceptionHandler mDefaultHandler;  
    private Application mContext;  

    private CrashHandler(Application context) {  
        mContext = context;
    }  

    public synchronized static CrashHandler getInstance(Application context) {  
        if (INSTANCE == null) {  
            INSTANCE = new CrashHandler(context);  
        }  
        return INSTANCE;  
    }
    
    public void init() {  
        // Saved before it is replaced so that crashes can still be forwarded to the system
        // handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        Thread.setDefaultUncaughtExceptionHandler(this);  
    } 
    
    @Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false on every path, so this branch depends only on whether a
		// previous handler was saved; the else branch runs only when there was none.
		if (!handleException(ex) && mDefaultHandler != null) {  
            //如果自定义的没有处理则让系统默认的异常处理器来处理  
			mDefaultHandler.uncaughtException(thread, ex);  
        } else {  
            try {  
                Thread.sleep(1500);  //如果处理了 则让程序继续运行1.5秒再退出程序 
            } catch (InterruptedException e) { 
            	
            }  
            android.os.Process.killProcess(android.os.Process.myPid());  
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Application.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(mContext.getPackageName());
            System.exit(1);  //返回一个错误代码，1表示非正常退出，0表示正常退出
        } 
	}
    
    /** 
     * 自定义错误处理,记录错误信息并提示用户
     */  
    private boolean handleException(Throwable ex) {  
        if (ex == null) {  
            return false;  
        }  
        
        final String exStr = StackTraceUtil.getStackTrace(ex);
        Log.e("ERROR", exStr);
        
        new Thread(){
        	@Override
        	public void run() {
        		// The toast is shown from a new thread that gets its own Looper, and loop() keeps
        		// that thread alive so the toast can be displayed.
        		Looper.prepare();  
    			ToastUtils.showShort(mContext, "程序出现异常，请重新启动");  
    			Looper.loop();
            }  
        }.start();  
          
        return false;//返回false 所以代码还是会继续通知系统默认的异常处理器处理异常,如果返回true,那么系统就不再处理了.  
    }  

}
