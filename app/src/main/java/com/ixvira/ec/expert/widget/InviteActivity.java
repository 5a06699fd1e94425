/*
 * Shows the user's invite reward summary and lets them share an invite link or open the list of
 * people they invited. onCreate builds the ExpertService client and calls init. init binds the
 * three text views, registers this activity as click listener, and requests the invite data on an
 * IO thread, with results delivered on the main thread. A successful response is kept in
 * inviteModel and rendered by setData. The share button reads that same field, so it does nothing
 * until the request has succeeded.
 */
package com.ixvira.ec.expert.widget;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.InviteModel;
import com.ixvira.ec.umengapi.ShareHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Base link for sharing; onClick appends the invite code directly after its trailing parameter
     * name.
     */
    static final String URL ="http://invite.example/welcome?inviteCode=";
    static final String TITLE="我已在「即答」上用知识和经验赚钱了，你也来吧！";
    /**
     * Stays null until the invite request succeeds, which is how onClick knows whether there is a
     * code to share.
     */
    private InviteModel inviteModel;
    private ExpertService expertService;
    private TextView inviteAmount;
    private TextView inviteNum;
    private TextView inviteTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_invite_activity);
        showBackInTitle();
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share made here is this screen's own: no later screen takes it.
        CacheHelper.instance.removeShare();
    }

    private void init() {
        inviteAmount = (TextView) findViewById(R.id.invite_amount);
        inviteNum = (TextView) findViewById(R.id.invite_num);
        inviteTips = (TextView) findViewById(R.id.invite_tips);
        inviteNum.setOnClickListener(this);
        findViewById(R.id.invite_btn).setOnClickListener(this);
        // The request runs on an IO thread and its result comes back on the main thread, since
        // onNext touches views.
        expertService.invite().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<FFResponse<InviteModel>>() {
            @Override
            public void onNext(FFResponse<InviteModel> response) {
                // A null response and an "error" status each end in a toast and leave inviteModel
                // unset.
                if (response == null) {
                    ToastUtils.showShort(mContext, "请求服务器出错");
                } else if ("error".equals(response.status)) {
                    ToastUtils.showShort(mContext, response.error);
                } else {
                    inviteModel = response.data;
                    setData();
                }
            }
        });
    }

    private void setData() {
        //已获得%s元奖励
        String amountText = String.valueOf(inviteModel.amount/100);
        SpannableString spannableString = new SpannableString(String.format("已获得%s元奖励",amountText));
        // The number starts at index 3, right after the three-character prefix, and end reaches
        // one past it to take in the currency character too; for "12" the span covers indices 3 to
        // 5, the text "12元".
        int end = 4 + amountText.length();
        int color=mResources.getColor(R.color.red_ff6600);
        spannableString.setSpan(new ForegroundColorSpan(color),3,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(mResources.getDimensionPixelSize(R.dimen.txt_24sp)),3,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteAmount.setText(spannableString);
        //成功邀请%s人
        inviteNum.setText(String.format("成功邀请%s人",inviteModel.num));
        SpannableString spannable = new SpannableString(inviteTips.getText());
        // Colors characters 4 through 9 of whatever tip text the layout supplies.
        spannable.setSpan(new ForegroundColorSpan(color),4,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteTips.setText(spannable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_num:
                startActivity(MineInviteActivity.class);
                break;
            case R.id.invite_btn:
                // Sharing is skipped silently while the invite data has not loaded.
                if(inviteModel!=null){
                    ShareHelper shareHelper=new ShareHelper(this);
                    shareHelper.share(TITLE,
                            String.format("记得输入我的邀请码：%s", inviteModel.inviteCode),
                            String.format("%s%s", URL, inviteModel.inviteCode),
                            null,
                            BitmapFactory.decodeResource(mResources,R.mipmap.ic_launcher),
                            0);
                }
                break;
        }
    }
}
