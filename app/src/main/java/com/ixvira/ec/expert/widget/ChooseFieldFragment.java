/*
 * First step of the expert application: lays out every field from mContext.getFieldList() as a
 * checkable tag in four rows and tracks the checked ones in checkedField, keyed by field id.
 * Fields already on an existing expert record start checked. A touch listener blocks more than
 * five selections, and onCheckedChanged keeps the map and the next button in step. The next button
 * hands the map to ApplyInfoActivity.goNext.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixvira.ec.R;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.utils.CollectionsUtils;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.tagview.Tag;
import com.ixvira.mb.commons.widget.tagview.TagListView;
import com.ixvira.mb.commons.widget.tagview.TagView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择领域
 */
public class ChooseFieldFragment extends BaseFragment<ApplyInfoActivity> implements CompoundButton.OnCheckedChangeListener {

    LinearLayout view0, view1, view2, view3;
    /**
     * Maps field id to model; keying by id keeps a re-checked field from counting twice toward the
     * limit of five.
     */
    Map<Integer, FieldModel> checkedField;
    Button nextStepBtn;
    TagListView fieldListView;

    public ChooseFieldFragment() {
        checkedField = new HashMap<>();  //已选择的
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.apply_field_fragment, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init clears isFirstInit itself, so the tags are built once per fragment instance.
        if (isFirstInit) {
            init();
        }
    }

    @Override
    public void init() {
        isFirstInit = false;
        fieldListView = (TagListView) findViewById(R.id.tag_list);
        view0 = (LinearLayout) findViewById(R.id.field_layout0);
        view1 = (LinearLayout) findViewById(R.id.field_layout1);
        view2 = (LinearLayout) findViewById(R.id.field_layout2);
        view3 = (LinearLayout) findViewById(R.id.field_layout3);
        nextStepBtn = (Button) findViewById(R.id.next_step);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goNext(checkedField);
            }
        });
        view0.removeAllViews();
        view1.removeAllViews();
        view2.removeAllViews();
        List<FieldModel> fields = mContext.getFieldList();
        if (CollectionsUtils.isEmpty(fields)) {
        }
        initData(fields);
    }

    /**
     * 初始化标签 Tags
     */
    private void initData(List<FieldModel> fields) {
        for (int i = 0; i < fields.size(); i++) {
            FieldModel fieldModel = fields.get(i);
            Tag<FieldModel> tag = new Tag<>(fieldModel);
            tag.title = fieldModel.getName();
            tag.index = i;
            // Tags at indexes 3 to 7 use the blue layout and all others the orange one; for
            // example, index 2 is orange and index 5 is blue.
            if (i >= 3 && i <= 7) {
                tag.itemResId = R.layout.field_tag_blue;
            } else {
                tag.itemResId = R.layout.field_tag_orange;
            }
            buildTagView(tag, i);
        }
    }

    private void buildTagView(Tag<FieldModel> tag, int id) {
        LinearLayout parent;
        // Rows by index: 0–1 go in view0, 2–4 in view1, 5–6 in view2, and 7 and above in view3;
        // for example, index 4 lands in view1.
        switch (id) {
            case 0:
            case 1:
                parent = view0;
                break;
            case 2:
            case 3:
            case 4:
                parent = view1;
                break;
            case 5:
            case 6:
                parent = view2;
                break;
            default:
                parent = view3;
                break;
        }
        TagView view = (TagView) mLayoutInflater.inflate(tag.itemResId, parent, false);
        view.setText(tag.title);
        view.setTag(tag);
        // The listener is attached before setChecked, so a tag prechecked from the expert record
        // also runs onCheckedChanged and enables the next button.
        view.setOnCheckedChangeListener(this);
        view.setChecked(containsId(tag.data));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tag<FieldModel> tag = (Tag<FieldModel>) v.getTag();
                // On finger-up, returning true consumes the event so the tag does not toggle. This
                // happens only for an unchecked tag when five fields are already chosen, so
                // unchecking is always allowed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (checkedField.containsKey(tag.data.id)) {
                        return false;
                    } else if (checkedField.size() == 5) {
                        ToastUtils.showShort(mContext, "最多只能选择5个领域");
                        return true;
                    }
                }
                return false;
            }
        });
        parent.addView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Tag<FieldModel> tag = (Tag<FieldModel>) buttonView.getTag();
        if (isChecked) {
            checkedField.put(tag.data.id, tag.data);
            nextStepBtn.setEnabled(true);
        } else {
            checkedField.remove(tag.data.id);
            // The button is disabled only when the last selection is removed.
            if (checkedField.size() == 0) {
                nextStepBtn.setEnabled(false);
            }
        }
    }

    /**
     * Scans the expert's fieldList for a matching id. On a match it also records the field in
     * checkedField, storing the model from the full list rather than the expert's copy, so the map
     * already holds prechecked fields before their listener fires.
     */
    public boolean containsId(FieldModel fieldModel) {
        boolean contained = false;
        if (mContext.expert != null) {
            for (FieldModel expField : mContext.expert.fieldList) {
                if (expField.id == fieldModel.id) {
                    checkedField.put(expField.id, fieldModel);
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }

}
