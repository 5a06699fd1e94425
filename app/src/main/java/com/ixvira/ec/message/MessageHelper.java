/*
 * Turns a message, from the message list or from a push, into the screen it refers to.
 * getMsgIntent maps each msgType code to an activity and an id parsed from extMsg, returning null
 * for types it does not handle or for states where nothing should open; the goActivityFromMsg
 * overloads start that intent from the application, an activity or a fragment. The onMsgItemClick
 * overloads first mark an unread message read on the server and locally. goMainActivity brings the
 * app forward from a push through the splash or main screen, tagged with ACTION_PUSH.
 */
package com.ixvira.ec.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.SplashActivity;
import com.ixvira.ec.UMengPushHandler;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.model.MessageModel;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.service.MessageService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.utils.CacheHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageHelper {

    /**
     * Values of MessageModel.msgType. The activity launcher, and the fragment launcher for all but
     * new answers, also pass them as request codes.
     */
    public static final int TYPE_NEW_ANSWER = 0;
    public static final int TYPE_QUE_EXPIRE = 1;
    public static final int TYPE_QUE_FOLLOW_ANS = 2;
    public static final int TYPE_REFUND = 3;
    public static final int TYPE_EXP_FOLLOW_ANS = 4;
    public static final int TYPE_QUE_NEW = 5;
    public static final int TYPE_FIELD_NEW = 6;
    public static final int TYPE_ANSWER_CHOOSE = 7;
    public static final int TYPE_INCOME = 8;
    public static final int TYPE_ANSWER_LISTEN = 9;
    public static final int TYPE_INVITE_OTHER = 10;
    public static final int TYPE_TAKE_CASH = 11;
    public static final int TYPE_BE_EXPERT = 12;
    public static final int TYPE_COUPON = 13;
    public static final int TYPE_COUPON_EXPIRE = 14;
    public static final int TYPE_EXPERT_REFUSE = 15;
    public static final int TYPE_ANSWER_UNCHOOOSE = 16;
    public static final int TYPE_ANSWER_REWRAD = 17;
    public static final int TYPE_ANSWER_SHARE = 18;
    public static final int TYPE_CHOOSE_FIELD = 19;
    public static final int TYPE_REFUSE_ANSWER = 20;
    public static final int TYPE_QUE_EXPIRE_EXPERT = 21;
    public static final int TYPE_QUE_EXPIRE_UNCHOOSE = 22;
    public static final int TYPE_EXPIRE_FIELD = 23;

    /**
     * Action set by goMainActivity on the intent it starts, so the receiving screen can tell the
     * start came from a push.
     */
    public static final String ACTION_PUSH = "com.ixvira.ec.PUSH_MSG";

    public static void goActivityFromMsg(ECApplication mContext){
        // Logs whether a pending push message is stored.
        Log.e("MSG", String.valueOf(ECApplication.pushMsg == null));
        // The stored push is cleared only after its intent starts, so a push whose type maps to no
        // screen stays in ECApplication.pushMsg.
        if(ECApplication.pushMsg != null){
            Intent intent = getMsgIntent(mContext, ECApplication.pushMsg);
            if(intent != null){
                // Starting an activity from the application context, outside any activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ECApplication.pushMsg = null;
            }

        }
    }

    public static void onMsgItemClick(BaseActivity activity,MessageModel messageModel,MessageService service) {
        // The read request is sent without waiting for a reply, and readStatus is set to 1 at
        // once, so a message already marked read is not sent again.
        if(messageModel.readStatus == 0){
            service.readMessage(messageModel.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
            messageModel.readStatus = 1;
        }
        goActivityFromMsg(activity,messageModel);
    }

    public static void onMsgItemClick(BaseFragment fragment,MessageModel messageModel,MessageService service) {
        if(messageModel.readStatus == 0){
            service.readMessage(messageModel.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
            messageModel.readStatus = 1;
        }
        goActivityFromMsg(fragment,messageModel);
    }


    public static void goActivityFromMsg(BaseActivity activity,MessageModel messageModel){
        if(messageModel!=null){
            Intent intent = getMsgIntent(activity.getApplicationContext(),messageModel);
            if(intent!=null) {
                // The message type is the request code, so for example a TYPE_QUE_NEW message
                // comes back to the activity's onActivityResult with code 5.
                activity.startActivityForResult(intent, messageModel.msgType);
            }
        }
    }

    public static void goActivityFromMsg(BaseFragment fragment,MessageModel messageModel){
        if(messageModel!=null){

            // From a fragment, a new answer always opens the choose screen with REQ_CHOOSE_ANSWER,
            // which MessageFragment turns into the question detail on RESULT_OK. extMsg must hold a
            // numeric id, or Integer.valueOf throws.
            if(messageModel.msgType == TYPE_NEW_ANSWER) {
                Intent intent = new Intent(fragment.getActivity().getApplicationContext(),ChooseAnswerActivity.class);
                intent.putExtra("id", Integer.valueOf(messageModel.extMsg));
                fragment.startActivityForResult(intent, UserConstant.REQ_CHOOSE_ANSWER);

            } else {
                // The application context is cast to ECApplication, as getMsgIntent requires.
                Intent intent = getMsgIntent((ECApplication)fragment.getActivity().getApplicationContext(),messageModel);
                if (intent != null) {
                    fragment.startActivityForResult(intent, messageModel.msgType);
                }
            }
        }
    }

    /**
     * Besides building the intent, the TYPE_BE_EXPERT case updates the cached expert state. Every
     * case that parses extMsg throws NumberFormatException when it is null or not a decimal
     * number; only TYPE_INVITE_OTHER checks for null first. The types with no case here (refund,
     * income, listen, cash, coupon and coupon expiry) return null.
     */
    public static Intent getMsgIntent(ECApplication mContext, MessageModel messageModel){
        Intent intent = new Intent();
        switch (messageModel.msgType) {
            case TYPE_BE_EXPERT:
                // When the expert profile is already loaded its status is set to 1 and cached;
                // otherwise only the user meta is flagged as expert and saved.
                if (mContext.expert != null) {
                    mContext.expert.status = 1;
                    UserUtils.cacheExpert(mContext.expert);
                } else {
                    mContext.userMeta.expert = true;
                    CacheHelper.instance.saveUserMeta(mContext.userMeta);
                }
                intent.setClass(mContext, ExpertCenterActivity.class);
                break;
            case TYPE_INVITE_OTHER:
                if (messageModel.extMsg == null) {
                    return null;
                }
                intent.setClass(mContext, ExpertDetailActivity.class);
                // This case puts an int id, while the question cases put a long.
                intent.putExtra("id", Integer.parseInt(messageModel.extMsg));
                break;
            case TYPE_ANSWER_CHOOSE:
            case TYPE_QUE_FOLLOW_ANS:
                intent.setClass(mContext, QuestionDetailActivity.class);
                intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                break;
            case TYPE_NEW_ANSWER:
                // The asker, whose user id matches the message's, goes to choose an answer; anyone
                // else sees the question detail.
                if(mContext.userMeta.userId == messageModel.userId) {
                    intent.setClass(mContext,ChooseAnswerActivity.class);
                    intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                } else {
                    intent.setClass(mContext, QuestionDetailActivity.class);
                    intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                }
                break;
            case TYPE_QUE_EXPIRE:
            case TYPE_QUE_EXPIRE_UNCHOOSE:
                intent.setClass(mContext, ChooseAnswerActivity.class);
                intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                break;
            case TYPE_FIELD_NEW:
            case TYPE_QUE_NEW:
            case TYPE_QUE_EXPIRE_EXPERT:
                intent.setClass(mContext, ExpertAnswerActivity.class);
                intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                break;
            case TYPE_REFUSE_ANSWER:
            case TYPE_CHOOSE_FIELD:
            case TYPE_ANSWER_SHARE:
            case TYPE_ANSWER_REWRAD:
            case TYPE_ANSWER_UNCHOOOSE:
            case TYPE_EXP_FOLLOW_ANS:
            case TYPE_EXPIRE_FIELD:
                intent.setClass(mContext, QuestionDetailActivity.class);
                intent.putExtra("id", Long.parseLong(messageModel.extMsg));
                break;
            case  TYPE_EXPERT_REFUSE:
                // A refusal opens the application form unless the loaded expert status is already
                // 1, in which case nothing opens.
                if (mContext.expert!= null && mContext.expert.status == 1){
                    return null;
                }else {
                    intent.setClass(mContext, ApplyInfoActivity.class);
                }
                break;

            default:
                return  null;
        }

        return intent;
    }

    public static void goMainActivity() {
        // Uses the context stored by UMengPushHandler rather than a screen's context.
        Context context = UMengPushHandler.pushContext;
        Intent i = new Intent();
        // When the application instance is gone or the app is not running, the intent targets
        // SplashActivity; otherwise it targets MainActivity.
        if (ECApplication.instance == null || !UserUtils.isAppRunning()) {
            i.setClass(context, SplashActivity.class);
        }else {
            i.setClass(context, MainActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP removes screens above an existing MainActivity and hands it
        // the intent through onNewIntent instead of creating another; NEW_TASK lets the start work
        // from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(ACTION_PUSH);
        context.startActivity(i);
    }
}
