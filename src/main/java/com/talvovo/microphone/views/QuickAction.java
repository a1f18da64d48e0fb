package com.talvovo.microphone.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltania.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup shown on an anchor view. It holds either a list of action items (title and icon, the
 * item view's id is its action id) or a content view with controls.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mItems;
	private final List<View> mItemViews = new ArrayList<View>();
	private OnActionItemClickListener mItemClickListener;
	private boolean mNeedUpdate;

	public QuickAction(Context context) {
		mContext = context;

		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(mItems);

		mWindow = new PopupWindow(context);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFAFAFA));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(scroller);
	}

	/**
	 * A click on the item reports its position and action id, then dismisses the popup.
	 */
	public void addActionItem(final int actionId, String title, int icon) {
		final int pos = mItemViews.size();
		View item = LayoutInflater.from(mContext).inflate(R.layout.tools_qa_item, mItems, false);
		item.setId(actionId);
		((TextView) item.findViewById(R.id.qa_item_title)).setText(title);
		((ImageView) item.findViewById(R.id.qa_item_icon)).setImageResource(icon);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});

		mItems.addView(item);
		mItemViews.add(item);
	}

	public int getActionItemCount() {
		return mItemViews.size();
	}

	public int getActionId(int pos) {
		return mItemViews.get(pos).getId();
	}

	public void setActionItemIcon(int pos, int icon) {
		((ImageView) mItemViews.get(pos).findViewById(R.id.qa_item_icon)).setImageResource(icon);
	}

	/**
	 * Replaces the item list with the given controls.
	 */
	public void setContentView(View content) {
		mWindow.setContentView(content);
	}

	public View getContentView() {
		return mWindow.getContentView();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Drops below the anchor, or above it where there is no room below.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	/**
	 * True when the owner marked the popup to be refreshed before its next showing.
	 */
	public boolean updateNeeded() {
		return mNeedUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		mNeedUpdate = needUpdate;
	}
}
