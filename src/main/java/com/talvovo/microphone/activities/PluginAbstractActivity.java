package com.talvovo.microphone.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.raltania.livemicrophone.R;

/**
 * Base of the plug-in edit activities. Leaving by back or finish() saves; the Cancel option
 * finishes without saving.
 */
public abstract class PluginAbstractActivity extends Activity {
	/** Options menu id of Cancel. */
	static final int MENU_CANCEL = Menu.FIRST;

	private boolean mIsCanceled = false;

	/**
	 * @return true once the user chose Cancel
	 */
	protected boolean isCanceled() {
		return mIsCanceled;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, R.string.plugin_cancel)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (MENU_CANCEL == item.getItemId()) {
			mIsCanceled = true;
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
