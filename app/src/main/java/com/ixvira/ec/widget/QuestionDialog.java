/*
 * Shows a dialog about the state of one of the user's questions, built from a QuestionPopModel.
 * The constructor sets the layout and fields, then init composes a styled message and wires the
 * two buttons. The status text is chosen from question.status; when a channel is present its name
 * is bolded, and the question name is colored. Pressing the go button opens either the question's
 * detail screen or the expert-choosing screen through startActivityForResult on the given
 * activity, then dismisses; any other clicked view just dismisses.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.user.model.QuestionPopModel;

public class QuestionDialog extends Dialog implements View.OnClickListener {
    QuestionPopModel question;
    Activity activity;
    public QuestionDialog(Activity activity, QuestionPopModel question){
        super(activity, R.style.light_dialog);
        // setContentView must run before init, because init looks up the views it fills.
        setContentView(R.layout.questiion_dialog);
        this.question=question;
        this.activity=activity;
        init();
    }
    private void init(){
        TextView tv=(TextView)findViewById(R.id.que_name);

        SpannableString ss;
        StringBuilder sb=new StringBuilder();
        String status="";
        // Status 0 counts as answered once answerCount is above zero. For any status other than 0,
        // 1 or 2, init returns before setting the text or the button listeners, so neither button
        // reacts.
        switch (question.status){
            case 0:
                if(question.answerCount>0){
                    status="已被行家回答！";

                }else {
                    status="行家正在努力回答，请先听听其他精彩回答。";
                }
                break;
            case 1:
                status="已被行家回答！";
                break;
            case 2:
                status="已过期，请重新提问。";
                break;
            default:
                return;
        }
        if(question.channel!=null){

            sb.append("您在").append(question.channel).append("提的问题").append(question.queName).append(status);
            ss = new SpannableString(sb.toString());
            // The offsets count the fixed text around the inserts: two fixed characters come
            // before the channel, and four fixed characters separate it from the question name.
            int begin=2;

            // Arguments are evaluated left to right, so the bold span starts at the old begin and
            // ends at begin plus the channel length, which begin then keeps; with a
            // three-character channel the bold covers 2 to 5 and the name color starts at 9.
            ss.setSpan(new StyleSpan(Typeface.BOLD), begin, begin+=question.channel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin+=4;
            ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_00cccc)), begin, begin+question.queName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
        }else{
            sb.append("您提的问题").append(question.queName).append(status);
            ss = new SpannableString(sb.toString());

            // Without a channel the name follows five fixed characters, so its color span starts
            // at 5.
            ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_00cccc)), 5, 5+question.queName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
        }



        findViewById(R.id.go_ques).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.go_ques){
            // Only status 1 opens the detail screen; status 0 with answers, expired questions and
            // the rest go to ChooseAnswerActivity. Both use REQ_QA_DETAIL, so the activity's
            // result handler sees one request code either way.
            if(question.status==1){
                Intent intent=new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("id",question.id);
                activity.startActivityForResult(intent, UserConstant.REQ_QA_DETAIL);
            }else{
                //转到待回答待选择行家
                Intent intent=new Intent(activity, ChooseAnswerActivity.class);
                intent.putExtra("id",question.id);
                activity.startActivityForResult(intent,UserConstant.REQ_QA_DETAIL);
            }
            dismiss();
        }else{
            dismiss();
        }
    }
}
