/*
 * A search header that inflates search_header and connects its EditText to history and search
 * callbacks, plus a popup that switches between two search types. Touching or focusing the field,
 * and every edit, push the cached history for the current nowSel to OnHistoryListener. An editor
 * action hides the keyboard, saves the trimmed query at the front of that history and fires
 * OnSearchListener. Picking a type in the popup changes nowSel, clears the input and notifies
 * TypeChangeListener. Because nowSel keys the history cache, each type keeps its own history list.
 */
package com.ixvira.ec.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.mb.commons.utils.CollectionsUtils;

import java.util.LinkedList;

public class SearchBanner extends LinearLayout implements View.OnClickListener {
	// 0: 问题, 1: 专家
	public int nowSel = 0;

	Context mContext;
	ImageView searchClear;
	EditText searchEdit;
	View typeView;
	PopupWindow popupWindow;
	View popView;
	CheckedTextView searchQue;
	CheckedTextView searchExpert;
	TextView choseTypeText;
	TypeChangeListener typeChangeListener;
	OnHistoryListener onHistoryListener;
	OnSearchListener onSearchListener;

	/**
	 * Handles only the clear icon; emptying the text fires afterTextChanged, which hides the icon
	 * again.
	 */
	View.OnClickListener searchBannerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_b_clear:
				searchEdit.setText("");
				break;
			}
		}
	};

	public SearchBanner(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SearchBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * All view fields are looked up here, so no other method works before it runs; the popup
	 * content is inflated with no parent and is only attached when showPopWindow builds the
	 * PopupWindow.
	 */
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.search_header, this, true);
		searchClear = (ImageView) findViewById(R.id.search_b_clear);
		// Starts hidden because the field starts empty; afterTextChanged toggles it from then on.
		searchClear.setVisibility(INVISIBLE);
		searchClear.setOnClickListener(searchBannerListener);
		searchEdit = (EditText) findViewById(R.id.search_b_input);
		



		typeView = findViewById(R.id.spinner_layout);
		typeView.setOnClickListener(this);
		choseTypeText = (TextView) findViewById(R.id.type_text);
		popView = inflate(mContext, R.layout.search_type, null);
		searchQue = (CheckedTextView) popView.findViewById(R.id.type_que);
		searchExpert = (CheckedTextView) popView.findViewById(R.id.type_expert);
		searchQue.setOnClickListener(this);
		searchExpert.setOnClickListener(this);
		addEditListener();
	}
	private void addEditListener(){
		searchEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					openHisList();
				}
				// Returning false leaves the touch unconsumed, so the EditText still moves the
				// cursor and takes focus, and gaining focus calls openHisList as well.
				return false;
			}
		});

		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == true) {
					openHisList();
				} else {
					if (onHistoryListener != null) {
						onHistoryListener.onHistoryClose();
					}
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs the search for any actionId, not just a search key; returning true marks
				// the action handled.
				closeHisAndStart();
				return true;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() { // 如果事件监听有冲突记得去掉！
			@Override // 输入文本之前的状态
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Sends the full list before each edit, so the listener has it before
				// onHistoryChange passes the new text.
				if (onHistoryListener != null) {
					onHistoryListener.onHistoryOpen(getHistory());
				}
			}

			@Override // 输入文本中的状态
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (onHistoryListener != null) {
					onHistoryListener.onHistoryChange(s);
				}
			}

			@Override // 输入文本之后的状态
			public void afterTextChanged(Editable s) {
				String val = s.toString();
				if(TextUtils.isEmpty(val)){
					searchClear.setVisibility(INVISIBLE);
				}else{
					searchClear.setVisibility(VISIBLE);
				}
			}
		});
	}
	/**
	 * Sends the full history first, then the trimmed text as keyword only when it is not empty;
	 * e.g. "  ab " sends the history and then "ab", while "   " sends only the history.
	 */
	private void openHisList(){
		if (onHistoryListener != null) {
			String txt = searchEdit.getText().toString().trim();
			onHistoryListener.onHistoryOpen(getHistory());

			if (!"".equals(txt)) {
				onHistoryListener.onHistoryChange(txt);
			}
		}
	}

	/**
	 * The keyboard is hidden even for a blank query; for empty or whitespace-only text nothing is
	 * saved, no search starts, and the history list is not closed.
	 */
	public void closeHisAndStart() {

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); // 隐藏键盘
		String text = getWords();
		if (text.length() >= 1) {
			if (onHistoryListener != null) {
				onHistoryListener.onHistoryClose();
			}
			saveSearchHistory(text);
			if (onSearchListener != null) {
				onSearchListener.onSearchStart(text);
			}
		}
	}

	public String getWords() {
		return searchEdit.getText().toString().trim();
	}

	/**
	 * Moves the word to the head: with history [b, a, c] and words "a", remove gives [b, c] and
	 * addFirst gives [a, b, c]; a new word is just prepended, and an empty history starts a fresh
	 * list. The list is stored under the current nowSel and returned.
	 */
	public LinkedList<String> saveSearchHistory(String words) {

		Log.e("error", "save " + words);
		LinkedList<String> history = getHistory();
		if (!CollectionsUtils.isEmpty(history)) {
			history.remove(words);
		}else{
			history = new LinkedList<>();
		}
		history.addFirst(words);
		UserUtils.cacheSearch(history,nowSel);		
		return history;
	}

	private LinkedList<String> getHistory() {
		return UserUtils.getSearch(nowSel);
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(ECApplication mContext) {
		this.mContext = mContext;
	}

	public OnHistoryListener getOnHistoryListener() {
		return onHistoryListener;
	}

	public void setOnHistoryListener(OnHistoryListener onHistoryListener) {
		this.onHistoryListener = onHistoryListener;
	}

	public OnSearchListener getOnSearchListener() {
		return onSearchListener;
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	/**
	 * Gaining focus opens the history through the focus listener, and clearing focus sends
	 * onHistoryClose.
	 */
	public void setEditFocus(boolean isFocus) {
		if (isFocus == true) {
			searchEdit.requestFocus();
		} else {
			searchEdit.clearFocus();
		}
	}

	/**
	 * Pushes the history and current keyword again without needing a touch or focus change.
	 */
	public void refresh() {
		openHisList();
	}

	/**
	 * 历史记录接口
	 */
	public interface OnHistoryListener {

		/**
		 * Sent when the field loses focus or a non-blank search starts.
		 */
		public void onHistoryClose();

		/**
		 * Gets the list for the current type on touch, focus gain, refresh and before every edit.
		 */
		public void onHistoryOpen(LinkedList<String> hisList);

		/**
		 * Gets the raw text after each edit, or the trimmed text from openHisList when it is not
		 * empty.
		 */
		public void onHistoryChange(CharSequence keyword);
	}

	/**
	 * 搜索接口
	 */
	public interface OnSearchListener {

		public void onSearchStart(String keyword);
	}

	/**
	 * 改变搜索类型接口
	 */
	interface TypeChangeListener {

		/**
		 * Called after either type item is clicked, even when the type stays the same.
		 */
		public void onTypeChange();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.spinner_layout:
			showPopWindow();
			break;
		case R.id.type_que:
			// Only a real change resets the checks, the label and the input; nowSel is set before
			// clear(), so the TextWatcher that clear() fires already reads the new type's history.
			if (nowSel != 0) {
				nowSel = 0;
				searchExpert.setChecked(false);
				searchQue.setChecked(true);
				choseTypeText.setText(R.string.search_que);
				searchEdit.getEditableText().clear();
			}
			// Dismissed whether or not the type changed.
			popupWindow.dismiss();
			typeChangeListener.onTypeChange();
			break;
		case R.id.type_expert:
			if (nowSel != 1) {
				nowSel = 1;
				searchQue.setChecked(false);
				choseTypeText.setText(R.string.search_expert);
				searchExpert.setChecked(true);
				searchEdit.getEditableText().clear();
			}
			popupWindow.dismiss();
			typeChangeListener.onTypeChange();
			break;
		}
	}

	/**
	 * Built once on first use at 110 by 200 dp and then reused; the last argument makes it
	 * focusable.
	 */
	private void showPopWindow() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popView, FFViewUtils.dp2px(getResources(), 110), FFViewUtils.dp2px(getResources(), 200), true);
		}
		// Avoids showing an already visible popup again; it drops down below the banner.
		if(!popupWindow.isShowing())
			popupWindow.showAsDropDown(this);
	}

}
