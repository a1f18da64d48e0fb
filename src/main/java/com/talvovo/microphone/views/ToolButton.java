package com.talvovo.microphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltania.livemicrophone.R;

/**
 * A tool button of the main screen: an icon over a title and a content text (the tool's value).
 * The title may come from android:text in the layout.
 */
public class ToolButton extends LinearLayout {

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mContent;

	public ToolButton(Context context) {
		super(context);
		init(context, null);
	}

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.tools_button, this, true);
		mIcon = findViewById(R.id.tool_icon);
		mTitle = findViewById(R.id.tool_title);
		mContent = findViewById(R.id.tool_content);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolButton);
			mTitle.setText(a.getText(R.styleable.ToolButton_android_text));
			a.recycle();
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setContent(int resId) {
		mContent.setText(resId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	/**
	 * Keeps the content on one line, cut where given.
	 */
	public void setContentEllipsize(TextUtils.TruncateAt where) {
		mContent.setSingleLine(true);
		mContent.setEllipsize(where);
	}
}
