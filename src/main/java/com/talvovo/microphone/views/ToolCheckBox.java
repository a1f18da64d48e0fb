package com.talvovo.microphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A tool button with an on/off state, shown through state_checked. A click does not change it:
 * the owner sets it from the tool's value.
 */
public class ToolCheckBox extends ToolButton implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;

	public ToolCheckBox(Context context) {
		super(context);
	}

	public ToolCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
