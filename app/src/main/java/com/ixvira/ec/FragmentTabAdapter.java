/*
 * Links a RadioGroup to an array of fragments shown in one container, matching each radio child's
 * position to the fragment at the same index. init puts the fragments in the container in one
 * transaction, leaves only the first visible and starts listening. Each later check hides the
 * current fragment, shows the chosen one and notifies the optional extra listener. With an empty
 * fragment array nothing is set up and currentTab stays -1.
 */
package com.ixvira.ec;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private Fragment[] fragments;
    private RadioGroup radioGroup;
    private FragmentActivity fragmentActivity;
    /**
     * Stays -1 until init runs with at least one fragment; from then on it holds a valid index
     * into fragments.
     */
    private int currentTab = -1;
    private FragmentManager manager;
    private int mainLayoutId;
    private String[] tags;
    /**
     * When false, init only hides fragments and does not add them, so they must already be in the
     * container.
     */
    private boolean canAdd;

    /**
     * @param fragmentActivity 所属的activity
     * @param fragmentArray 用于控制的fragment数组
     * @param radioGroup 底部的菜单按钮组
     */
    public FragmentTabAdapter(FragmentActivity fragmentActivity, Fragment[] fragmentArray, RadioGroup radioGroup, int mainLayoutId, String[] tags, boolean canAdd) {
        // Runs before init so that a null array has already been replaced by an empty one.
        setFragments(fragmentArray);
        this.radioGroup = radioGroup;
        this.fragmentActivity = fragmentActivity;
        this.mainLayoutId = mainLayoutId;
        this.tags = tags;
        this.canAdd = canAdd;
        init();
    }

    /**
     * 添加fragment并初始化点击事件
     */
    public void init() {

        manager = fragmentActivity.getSupportFragmentManager();
        int length = fragments.length;
        if (length >= 1) {
            boolean setTag = true;
            // Without tags the fragments are added untagged; with tags, tags[i] must exist for
            // every fragment.
            if (tags == null) setTag = false;
            FragmentTransaction ft = manager.beginTransaction();
            for (int i = 0; i < length; i++) {
                if (canAdd) {
                    if (!setTag) ft.add(mainLayoutId, fragments[i]);
                    else ft.add(mainLayoutId, fragments[i], tags[i]);
                }
                if (i != 0) ft.hide(fragments[i]);
            }
            //当前选中索引
            currentTab = 0;
            ft.commit();
            radioGroup.setOnCheckedChangeListener(this);
        }

    }

    public void doTransaction(int index, RadioGroup group, int checkedId) {
        // Selecting the tab that is already shown does nothing.
        if (index != currentTab) {
            Fragment fragment = fragments[index];
            FragmentTransaction ft = obtainFragmentTransaction(index);
            // hide and show do not pause or resume fragments, so those callbacks are called
            // directly on the outgoing and incoming fragment.
            fragments[currentTab].onPause();
            fragment.onResume();//切换fragment时调用的onResume
            ft.hide(fragments[currentTab]).show(fragment).commit();
            currentTab = index;
            if (onRgsExtraCheckedChangedListener != null) {
                onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, index);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A child's position, not its id, picks the fragment, so the group must have no checkable
        // child beyond the last fragment index. A checkedId of -1 from clearing the check matches
        // no child.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                doTransaction(i, group, checkedId);
            }
        }
    }

    /**
     * set the current tab index
     *
     * @param idx
     */
    private void showTab(int idx, FragmentTransaction trans) {
        currentTab = idx;
    }

    /**
     * 获取一个新的FragmentTransaction
     *
     * @param index 角标值
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        // Each switch begins and commits its own transaction on the activity's manager.
        return manager.beginTransaction();
    }

    /**
     * 获取当前显示的tab索引值
     *
     * @return int
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 获取当前正在显示的页面
     */
    public Fragment getCurrentFragment() {
        // Needs init to have selected a tab; while currentTab is -1 this index is out of range.
        return fragments[currentTab];
    }

    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }

    /**
     * 设置fragment数组，为null时使用空数组
     *
     * @param fragments
     */
    public void setFragments(Fragment[] fragments) {
        if (fragments != null) this.fragments = fragments;
        else this.fragments = new Fragment[0];
    }
}
