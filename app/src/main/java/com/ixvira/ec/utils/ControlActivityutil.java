/*
 * Builds intents for a fixed step-by-step flow, in which each STEP_ constant is an index into
 * interViewFlows and the next screen's class is looked up by name through reflection. A second
 * helper builds an intent to any given activity carrying a module id and name under KEY_MODULE_ID
 * and KEY_MODULE_NAME.
 */
package com.ixvira.ec.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ControlActivityutil {
    // jobs
    public static final int STEP_JOBLIST = 0;
    public static final int STEP_INTRO = 1;
    public static final int STEP_STEPONE = 2;
    public static final int STEP_FILLFORM = 3;
    public static final int STEP_ANSWER = 4;
    public static final int STEP_REVIEW = 5;

    public static final String KEY_MODULE_ID = "modiule_id";
    public static final String KEY_MODULE_NAME = "modiule_name";

    static final String TAG = "PALACE";
    /**
     * Array positions must match the STEP_ constants, because getNextStepIntent opens the entry at
     * nowStep + 1.
     */
    static String[] interViewFlows = {
            "MainActivity", "com.ixvira.athena.widget.mine.IntroActivity",
            "com.ixvira.athena.widget.interview.StepOneActivity",
            "com.ixvira.athena.widget.interview.FillFormActivity",
            "com.ixvira.athena.widget.interview.AnswerActivity",
            "com.ixvira.athena.widget.interview.ReviewActivity"};

    int ACTIVITY_REQ_CODE_REG = 0x3002;//注册登录code

    /**
     * Example: STEP_FILLFORM (3) gives an intent for the class at index 4, AnswerActivity.
     * STEP_REVIEW (5) or higher, or a class that cannot be loaded, returns null, so callers must
     * check the result.
     */
    public static Intent getNextStepIntent(Context context, int nowStep, Bundle bundle) {
        if (nowStep < interViewFlows.length - 1) {
            try {
                Intent intent = new Intent(context, Class.forName(interViewFlows[nowStep + 1]));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                return intent;
            } catch (Exception e) {
                // A lookup failure is only logged under TAG, and the method then falls through to
                // return null.
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * The target activity reads the module id and name back from the extras under the KEY_MODULE_
     * constants.
     */
    public static Intent getGoToCoAdd(int mid, String mName, Context context, Class toActivity) {
        Intent intent = new Intent(context, toActivity);
        intent.putExtra(KEY_MODULE_ID, mid);
        intent.putExtra(KEY_MODULE_NAME, mName);
        return intent;
    }

}
