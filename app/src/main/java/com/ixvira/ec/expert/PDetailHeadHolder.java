package com.ixvira.ec.expert;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;

import java.util.List;

/**
 * Binds one ExpertModel to the header views; the views are looked up once, at construction.
 */
public class PDetailHeadHolder {
    View parentView;
    SimpleDraweeView avatar;
    TextView nameView;
    TextView tapBiew;
    TextView introView;
    ExpertModel qaModel;
    Resources mResources;



    public PDetailHeadHolder(View itemView,Resources mResources) {
        parentView = itemView;
        this.mResources=mResources;
        injectViews();
    }

    public void injectViews() {
        avatar = (SimpleDraweeView) parentView.findViewById(R.id.mentor_pic);
        nameView = (TextView) parentView.findViewById(R.id.mentor_name);
        tapBiew = (TextView) parentView.findViewById(R.id.mentor_region);
        introView = (TextView) parentView.findViewById(R.id.mentor_info);
    }


    /**
     * data must not be null. Every branch sets each view, so no text or picture from an earlier
     * call remains.
     */
    public void setData(ExpertModel data) {
        qaModel = data;
        if (qaModel.getAvatar() != null) {
            Uri uri = Uri.parse(qaModel.getAvatar());
            avatar.setImageURI(uri);
        }else{
            avatar.setImageURI(Uri.parse(""));
        }

        if (!TextUtils.isEmpty(qaModel.nick)) {
            nameView.setText(qaModel.nick);
        }else{
            nameView.setText("佚名");
        }

        List<String> ss=qaModel.getFields();
        if(ss!=null){
            StringBuffer sbT = new StringBuffer();
            int count = ss.size();
            if (count > 0) {

                // Fields ["A", "B"] give "认证领域：A,B"; a null or empty list blanks the line.
                for (int i = 0; i < count; i++) {
                    if (i != 0) {
                        sbT.append(",");
                    }
                    sbT.append(ss.get(i));
                }
                tapBiew.setText("认证领域：" + sbT.toString());
            }else{
                tapBiew.setText("");
            }
        }else{
            tapBiew.setText("");
        }

        // answerCount and fans must be integral, or %d throws IllegalFormatConversionException.
        String intro = String.format("回答 %d ｜ 粉丝 %d",
                qaModel.answerCount, qaModel.fans);
        introView.setText(intro);

    }
}
