/*
 * A bottom-anchored dialog activity lets the user pick a field from a two-level list on two wheels
 * and returns that field's name and id as the activity result. initDatas first takes the list held
 * by mContext. If that list yields no parents, goGetField fetches it over the network, saves it
 * back through mContext and builds the same arrays. makeNamesArray splits the flat list into
 * parentFields and the parallel childFields, which showDatas and onChanged read to fill the wheels
 * and to keep mCurrentField on the selected child. onClick returns mCurrentField on confirm, and
 * onDestroy cancels a pending request.
 */
package com.ixvira.ec.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.service.FieldService;
import com.ixvira.ec.widget.wheel.OnWheelChangedListener;
import com.ixvira.ec.widget.wheel.WheelView;
import com.ixvira.ec.widget.wheel.adapters.ArrayWheelAdapter;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CollectionsUtils;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FieldChooseDialog extends BaseDialogActivity implements OnWheelChangedListener,
        View.OnClickListener {

    /**
     * Extra keys under which onClick puts the chosen field's id and name in the result intent.
     */
    public static final String KEY_FIELD_ID = "fieldid";
    public static final String KEY_FIELD_NAME = "field_name";


    Button closeButton;

    Button confirmButton;

    private WheelView mParentWheel, mChildWheel;

    /**
     * These are parallel arrays: childFields[i] holds the children of parentFields[i], and is empty
     * (never null) when that parent has none.
     */
    FieldModel[] parentFields = new FieldModel[0];
    FieldModel[][] childFields = new FieldModel[0][];

    /**
     * Text colours for wheel rows by distance from the selected row: distance 1 takes the first, 2
     * the second, 3 the third, and the index wraps after that, so distance 4 takes the first
     * again.
     */
    int[] distanceColors = new int[]{
            R.color.gray_999999,
            R.color.gray_bbbbbb,
            R.color.gray_e8e8e8};

    /**
     * The field that confirm returns: the selected child, or the selected parent when it has no
     * children; null until showChild first runs.
     */
    private FieldModel mCurrentField;

    /** The pending field request, cancelled when the dialog is destroyed. */
    private Subscription fieldSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
        initDatas();
    }

    private void initDatas() {
        List<FieldModel> allNames = mContext.getFieldList();
        makeNamesArray(allNames);
        // An empty local list gives zero parents and so starts the network load, as does a list
        // holding only entries with pid 1 or more.
        if (parentFields.length < 1) {
            //网络获取区域
            goGetField();
        } else {
            showDatas();
        }

    }

    /**
     * Groups a flat list into parents (pid below 1) and children keyed by their pid, keeping list
     * order in both. Example: [A(id 1, pid 0), B(id 2, pid 1), C(id 3, pid 0)] gives parentFields
     * [A, C] and childFields [[B], []]. Children whose pid matches no parent stay in the map but
     * never reach the arrays.
     */
    private void makeNamesArray(List<FieldModel> allNames) {
        List<FieldModel> pList = new ArrayList<>();
        Map<Integer, List<FieldModel>> childMap = new HashMap<>();
        for (int i = 0; i < allNames.size(); i++) {
            FieldModel field = allNames.get(i);
            if (field.getPid() < 1) {
                pList.add(field);
                // A child met before its parent has already created this list, so it is kept
                // rather than replaced.
                if (childMap.get(field.getId()) == null) {
                    childMap.put(field.getId(), new ArrayList<FieldModel>());
                }
            } else {
                List<FieldModel> childList = childMap.get(field.getPid());
                if (childList == null) {
                    childList = new ArrayList<>();
                }
                childList.add(field);
                childMap.put(field.getPid(), childList);
            }
        }
        int pCount = pList.size();
        parentFields = new FieldModel[pCount];
        childFields = new FieldModel[pCount][];
        for (int i = 0; i < pCount; i++) {
            FieldModel parent = pList.get(i);
            parentFields[i] = parent;
            // Every parent was given a map entry above, so childL is never null here and each row
            // is at least empty.
            List<FieldModel> childL = childMap.get(parent.getId());
            childFields[i] = new FieldModel[childL.size()];
            for (int j = 0; j < childL.size(); j++) {
                childFields[i][j] = childL.get(j);
            }
        }
    }

    /**
     * Needs at least one parent, since showChild(0) reads childFields[0].
     */
    private void showDatas() {
        setWheelView(mParentWheel, parentFields);
        showChild(0);
    }

    /**
     * Called with the parent wheel's index, so the child wheel and mCurrentField always follow the
     * selected parent; with no children the wheel is hidden and the parent itself becomes the
     * choice.
     */
    private void showChild(int i) {
        if (childFields[i].length > 0) {
            mChildWheel.setVisibility(View.VISIBLE);
            setWheelView(mChildWheel, childFields[i]);
            mCurrentField = childFields[i][0];
            // The child wheel now holds a new parent's rows, so its position is reset to the first
            // one, matching mCurrentField.
            mChildWheel.setCurrentItem(0);
        } else {
            mCurrentField = parentFields[i];
            mChildWheel.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the list on an io thread and handles it on the main thread; the subscription is
     * kept so onDestroy can cancel it. An error, an "error" status or an empty list closes the
     * dialog, the first two with a toast.
     */
    private void goGetField() {
        final FieldService fieldService = RetrofitHelper.instance().create(FieldService
                .class);
        fieldSubscription = fieldService.getFieldList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<List<FieldModel>>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "获取区域失败失败");
                        finish();
                    }

                    @Override
                    public void onNext(FFResponse<List<FieldModel>> response) {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, "获取问区域失败，" + response.error);
                            finish();
                        } else {
                            List<FieldModel> fields = response.data;
                            if (!CollectionsUtils.isEmpty(fields)) {
                                // Saved through mContext so that a later initDatas finds the list
                                // locally and skips the request.
                                mContext.saveFieldList(response.data);
                                //保存到本地
                                try {
                                    makeNamesArray(fields);
                                    showDatas();
                                } catch (Exception e) {
                                    finish();
                                }

                            } else {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Initializes wheel views
     */
    private void initViews() {
        closeButton = (Button) findViewById(R.id.dialog_close);
        confirmButton = (Button) findViewById(R.id.dialog_sure);
        mParentWheel = (WheelView) findViewById(R.id.dialog_filed_0);
        mChildWheel = (WheelView) findViewById(R.id.dialog_filed_1);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Sets wheel adapter
     *
     * @param wheelView The wheel view
     * @param mDatas    The wheel mDatas
     */
    private void setWheelView(WheelView wheelView, FieldModel[] mDatas) {
        // changeAdapter later casts the wheel's adapter to MyWheelAdapter, so every wheel must be
        // set up through this method.
        wheelView.setViewAdapter(new MyWheelAdapter(this, mDatas));

        wheelView.addChangingListener(this);
        wheelView.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);
        wheelView.setWheelBackground(R.color.white);
        wheelView.setWheelForeground(R.drawable.im_dialog_fore);
        wheelView.setVisibleItems(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                finish();
                break;
            // The result carries UserConstant.RES_CHOOSE_FIELD as its code, so callers must test
            // for that code rather than RESULT_OK.
            case R.id.dialog_sure:
                // Nothing to return while the fields are still loading.
                if (mCurrentField == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra(KEY_FIELD_NAME, mCurrentField.getName());
                intent.putExtra(KEY_FIELD_ID, mCurrentField.getId());
                setResult(UserConstant.RES_CHOOSE_FIELD, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the request's callbacks from reaching a dialog that is already gone.
        if (fieldSubscription != null) {
            fieldSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * A parent change refreshes the child wheel and the choice; a child change reads the row of
     * the parent wheel's current item. Both then pass the new index to the wheel's adapter, so row
     * colours and sizes follow the selection.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mParentWheel) {
            showChild(newValue);
        } else if (wheel == mChildWheel) {
            mCurrentField = childFields[mParentWheel.getCurrentItem()][newValue];
        }
        changeAdapter(wheel, newValue);
    }

    public class MyWheelAdapter extends ArrayWheelAdapter<FieldModel> {
        int currentItem;

        public MyWheelAdapter(Context context, FieldModel[] items) {
            super(context, items);
        }

        public void setCurrentItem(int i) {
            currentItem = i;
            notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = null;
            // Indexes outside the items return null.
            if (index >= 0 && index < getItemsCount()) {
                if (cachedView == null) {
                    view = inflater
                            .inflate(R.layout.datedialog_item, parent, false);
                } else {
                    view = cachedView;
                }
                TextView textView = (TextView) view.findViewById(R.id.datedialog_text);
                if (textView != null) {
                    CharSequence text = getItemObject(index).getName();
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    // Size is 18 minus twice the distance. Example: distance 1 gives 16 with
                    // gray_999999, 2 gives 14 with gray_bbbbbb, 3 gives 12 with gray_e8e8e8, and 4
                    // gives 10 with gray_999999 again.
                    if (index != currentItem) {
                        int distance = Math.abs(index - currentItem);
                        int color = distanceColors[(distance - 1) % 3];
                        textView.setTextColor(mContext.getResources().getColor(color));
                        textView.setTextSize(18 - distance * 2);
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(
                                R.color.gray_404040));
                        textView.setTextSize(18);

                    }
                }
            }
            return view;
        }

    }

    /**
     * Updating currentItem makes the adapter redraw its rows around the new selection.
     */
    private void changeAdapter(WheelView wheelView, int newValue) {
        ((MyWheelAdapter) wheelView.getViewAdapter()).setCurrentItem(newValue);
    }

}
