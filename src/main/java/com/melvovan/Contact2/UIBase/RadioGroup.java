/*
 * Keeps at most one CompoundButton child checked, reads and sets the choice by tag, and reports
 * taps by button index.
 */
package com.melvovan.Contact2.UIBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of choices (RadioButton, CheckBox or any CompoundButton) held as direct children, each
 * carrying its value in android:tag. At most one child is checked; a tap checks it exclusively.
 */
public class RadioGroup extends LinearLayout {

	private RadioGroupCallBack _callBack;

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present at inflation get a listener; buttons added later are not tracked.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton) {
				// This is a click listener, not a check listener, so SetCheckForTag and checkOnly
				// never fire the callback.
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs after the button's own toggle, so tapping a checked CheckBox leaves
						// it checked.
						checkOnly(v);
						if (_callBack != null)
							_callBack.OnCheckedChange(indexOfButton(v));
					}
				});
			}
		}
	}

	//勾選 tag 相同的子項, 其餘取消 (沒有相同 tag 時全部取消)
	public void SetCheckForTag(String tag) {
		View found = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton && child.getTag() != null
					&& child.getTag().toString().equals(tag)) {
				found = child;
				break;
			}
		}
		// With no match, found is null and every button is unchecked.
		checkOnly(found);
	}

	//回傳已勾選子項的 tag, 沒有時回傳 "-1"
	public String GetSelectTag() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton && ((CompoundButton) child).isChecked())
				return child.getTag() == null ? "-1" : child.getTag().toString();
		}
		return "-1";
	}

	//全部鎖定 (不可點選)
	public void LockAll() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setEnabled(false);
	}

	//全部解除鎖定
	public void UnlockAll() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setEnabled(true);
	}

	//使用者點選子項時通知
	public void SetOnCheckedChange(RadioGroupCallBack callBack) {
		_callBack = callBack;
	}

	public interface RadioGroupCallBack {
		//childIndex: 被點選的選項在選項 (CompoundButton 子項) 中的序號, 從 0 起算
		void OnCheckedChange(int childIndex);
	}

	private void checkOnly(View selected) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton)
				((CompoundButton) child).setChecked(child == selected);
		}
	}

	/**
	 * Counts only CompoundButtons: for the children TextView, RadioButton, RadioButton, tapping
	 * the second radio gives 1.
	 */
	private int indexOfButton(View button) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == button)
				return index;
			if (child instanceof CompoundButton)
				index++;
		}
		return -1;
	}
}
