/*
 * Fills an expert header view from one expert model. The constructor keeps the root view and
 * resources, then looks up the avatar, name, fields and intro views once. setData depends on those
 * views, so it must run only after construction. Missing data falls back to defaults: a missing
 * avatar gives an empty image URI, a missing name gives a fixed default name, and missing fields
 * give empty text.
 */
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

public class PDetailHeadHolder {
    View parentView;
    SimpleDraweeView avatar;
    TextView nameView;
    TextView fieldsView;
    TextView introView;
    ExpertModel expertModel;
    Resources mResources;



    public PDetailHeadHolder(View itemView,Resources mResources) {
        parentView = itemView;
        this.mResources=mResources;
        injectViews();
    }

    public void injectViews() {
        avatar = (SimpleDraweeView) parentView.findViewById(R.id.mentor_pic);
        nameView = (TextView) parentView.findViewById(R.id.mentor_name);
        fieldsView = (TextView) parentView.findViewById(R.id.mentor_region);
        introView = (TextView) parentView.findViewById(R.id.mentor_info);
    }


    public void setData(ExpertModel data) {
        expertModel = data;
        if (expertModel.getAvatar() != null) {
            Uri uri = Uri.parse(expertModel.getAvatar());
            avatar.setImageURI(uri);
        }else{
            avatar.setImageURI(Uri.parse(""));
        }

        // TextUtils.isEmpty is true for both null and "", so either case shows the default name.
        if (!TextUtils.isEmpty(expertModel.nick)) {
            nameView.setText(expertModel.nick);
        }else{
            nameView.setText("佚名");
        }

        List<String> fields=expertModel.getFields();
        // A null list and an empty list both clear the fields text.
        if(fields!=null){
            StringBuffer fieldsText = new StringBuffer();
            int count = fields.size();
            if (count > 0) {

                // Commas go only between items, so ["a","b","c"] joins to "a,b,c" with no trailing
                // comma.
                for (int i = 0; i < count; i++) {
                    if (i != 0) {
                        fieldsText.append(",");
                    }
                    fieldsText.append(fields.get(i));
                }
                fieldsView.setText("认证领域：" + fieldsText.toString());
            }else{
                fieldsView.setText("");
            }
        }else{
            fieldsView.setText("");
        }

        // The answer count and fan count fill the two %d slots in that order, so 12 and 340 give
        // "… 12 ｜ … 340".
        String intro = String.format("回答 %d ｜ 粉丝 %d",
                expertModel.answerCount, expertModel.fans);
        introView.setText(intro);

    }
}
