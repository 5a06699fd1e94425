/*
 * Bottom-anchored dialog activity offering two wheels, the next ORDER_DAYS dates and half-hour
 * slots from 08:00 to 23:30, and returning the chosen pair to the caller. initViews must run
 * before initDatas, which writes to the mentor text view and the wheels. Every wheel shares one
 * listener that records the current date or time and moves the highlight in MyWheelAdapter.
 * Confirming returns both strings under result code UserConstant.RES_CHOOSE_DATE; closing returns
 * nothing. MyWheelAdapter is also used by CityChooseActivity.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.utils.UnitUtils;
import com.ixvira.ec.widget.wheel.OnWheelChangedListener;
import com.ixvira.ec.widget.wheel.WheelView;
import com.ixvira.ec.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;

public class DateChooseDialog extends Activity implements View.OnClickListener {

    public static final String KEY_CHOOSE_DATE = "choose_date";
    public static final String KEY_CHOOSE_TIME = "choose_time";
    /**
     * Optional extra; when empty the mentor line is hidden instead of showing "导师时间：".
     */
    public static final String KEY_MENTOR_TIME = "mentor_time";

    Button              closeButton, confirmButton;
    TextView            mentorTxt;
    private WheelView          mDateWheel, mTimeWheel;
    /**
     * Number of dates offered, and also the threshold at which getWeekString switches to "再下".
     */
    final int           ORDER_DAYS = 15;
    Activity            mContext;
    /**
     * 32 half-hour slots; index 0 is the initial selection.
     */
    String[]            timeS      = { "08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00",
            "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00",
            "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00", "22:30", "23:00", "23:30" };
    String[]            dateS      = new String[ORDER_DAYS];

    private String mCurrentDate;
    private String mCurrentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height, docked at the bottom by the gravity set just above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        initDatas();
    }

    private void initDatas () {
        String s = getIntent().getStringExtra(KEY_MENTOR_TIME);
        if (!TextUtils.isEmpty(s)) {
            mentorTxt.setText("导师时间：" + s);
        } else {
            mentorTxt.setVisibility(View.GONE);
        }
        Calendar calendar = Calendar.getInstance();
        dateS = new String[ORDER_DAYS];
        // Today's weekday (Sunday 1 to Saturday 7), read once before the calendar is advanced.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < ORDER_DAYS; i++) {
            // Advances one day before formatting, so dateS[0] is tomorrow; the default lenient
            // Calendar rolls an overflowing DATE into the next month.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            // Example: on a Wednesday dayOfWeek is 4; i = 0 is Thursday, labelled "(本周四)", and i =
            // 4 is Monday with 4 + 4 = 8, labelled "(下周一)".
            dateS[i] = (UnitUtils.ConverToString(calendar.getTime(), "yyyy-MM-dd") + getDateRelationString(dayOfWeek, i));
        }
        setWheelView(mDateWheel, dateS);
        setWheelView(mTimeWheel, timeS);

        // Matches the rows both wheels show first, so confirming without scrolling still returns
        // values.
        mCurrentTime = timeS[0];
        mCurrentDate = dateS[0];
    }

    private void initViews () {
        closeButton = (Button) findViewById(R.id.dialog_close);
        confirmButton = (Button) findViewById(R.id.dialog_sure);
        mDateWheel = (WheelView) findViewById(R.id.dialog_date);
        mTimeWheel = (WheelView) findViewById(R.id.dialog_time);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        mentorTxt = (TextView) findViewById(R.id.dialog_mentortime);
    }

    /**
     * 设置轮子的字符串源, 滚轮默认显示5条
     * @param wheelView 需要设置字符串源的滚轮
     * @param mDatas 字符串源数组
     */
    private void setWheelView(final WheelView wheelView, String[] mDatas) {
        MyWheelAdapter<String> wheelAdapter = new MyWheelAdapter<String>(this, mDatas);
        wheelView.setViewAdapter(wheelAdapter);
        // Each wheel passed in gets the shared listener that keeps mCurrentDate and mCurrentTime
        // in step.
        wheelView.addChangingListener(onWheelChangedListener);
        wheelView.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);
        wheelView.setWheelBackground(R.color.white);
        wheelView.setWheelForeground(R.drawable.im_dialog_fore);
        wheelView.setVisibleItems(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_close:
            // No result is set here, so the caller receives RESULT_CANCELED.
            finish();
            break;
        case R.id.dialog_sure:
            Intent intent = new Intent();
            intent.putExtra(KEY_CHOOSE_DATE, mCurrentDate);
            intent.putExtra(KEY_CHOOSE_TIME, mCurrentTime);
            // A custom result code rather than RESULT_OK, which the caller has to check for.
            setResult(UserConstant.RES_CHOOSE_DATE, intent);
            finish();
            break;
        default:
            break;
        }
    }

    OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            changeAdapter(wheel, newValue);
        }
    };

    private void changeAdapter (WheelView wheelView, int newValue) {
        // Any wheel other than the time wheel is treated as the date wheel.
        if (wheelView == mTimeWheel) {
            mCurrentTime = timeS[newValue];
        } else {
            mCurrentDate = dateS[newValue];
        }

        MyWheelAdapter<String> wheelAdapter = (MyWheelAdapter<String>) wheelView.getViewAdapter();
        wheelAdapter.setCurrentItem(newValue);
    }

    /**
     * Index 0 is Sunday, which lines up with (dayOfWeek + i) % 7 because i = 0 is already
     * tomorrow; for example, Saturday (7) plus 0 gives 0, Sunday.
     */
    public String[] weekName = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    /**
     * allNum up to 7 gives "本", 8 to 14 gives "下", and from 15 (ORDER_DAYS) on gives "再下": the
     * Monday of next week is 8.
     */
    private String getWeekString(int allNum, int realWeek) {
        String weekPrefix = "本";
        if (allNum >= ORDER_DAYS) {
            weekPrefix = "再下";
        } else if (allNum > 7) {
            weekPrefix = "下";
        }
        return weekPrefix + weekName[realWeek];
    }

    public String getDateRelationString(int dayOfWeek, int i) {
        // Example: today Friday (6), i = 9 gives 15 % 7 = 1, Monday, and allNum 15 reaches
        // ORDER_DAYS, so the label is "(再下周一)".
        int realWeek = (dayOfWeek + i) % 7;
        return "(" + getWeekString(dayOfWeek + i, realWeek) + ")";
    }

    /**
     * Array adapter that draws the item at currentItem in 20sp black and the rest in 15sp gray.
     * currentItem starts at 0 to match the wheel's first item.
     */
    public static class MyWheelAdapter<T> extends ArrayWheelAdapter {

        Context mContext;
        /**
         * Row drawn in the larger black style; changed only through setCurrentItem.
         */
        int currentItem;

        public MyWheelAdapter(Context context, Object[] items) {
            super(context, items);
            mContext = context;
        }

        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            // Forces the wheel to redraw rows so the style moves to the new row.
            notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = null;
            // Indices outside the items yield null rather than a view.
            if (index >= 0 && index < getItemsCount()) {
                if (cachedView == null) {
                    // A recycled row is restyled below, so a row that was highlighted returns to
                    // gray.
                    cachedView = inflater.inflate(R.layout.datedialog_item, parent, false);
                }
                TextView textView = (TextView) cachedView.findViewById(R.id.datedialog_text);
                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);
                    if (index != currentItem) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.gray_999999));
                        textView.setTextSize(15);
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(R.color.black));
                        textView.setTextSize(20);
                    }
                }
                view = cachedView;
            }
            return view;
        }
    }
}
